package elreno.service.retrofit.provider;

import android.content.Context;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.sportinginnovations.elreno.core.R;
import com.sportinginnovations.elreno.fan360.config.viewDescriptor.ViewDescriptor;
import com.sportinginnovations.elreno.fan360.config.viewDescriptor.ViewType;

import java.io.IOException;

import elreno.setting.ElrenoSettings;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Makes the Retrofit services of the Fan360 server at the address ElrenoSettings holds, sending
 * its headers.
 */
public final class RetrofitFan360ServiceProvider {
    private static final String AUTH_HEADER = "X-Fan360-Auth";
    private static final String API_VERSION_HEADER = "X-Api-Version";
    private static Retrofit sRetrofit;

    private RetrofitFan360ServiceProvider() {
    }

    /**
     * @return the service, or null when the stored server address is not a valid URL
     */
    public static synchronized <T> T getRetrofitServiceForClass(Context context, Class<T> serviceClass) {
        final Context appContext = context.getApplicationContext();
        String baseUrl = ElrenoSettings.INSTANCE.getFan360CoreURL(appContext);
        try {
            if (sRetrofit == null || !sRetrofit.baseUrl().toString().equals(baseUrl)) {
                OkHttpClient.Builder client = new OkHttpClient.Builder().addInterceptor(chain -> {
                    Request.Builder request = chain.request().newBuilder();
                    String auth = ElrenoSettings.INSTANCE.getFan360CoreAuthHeader(appContext);
                    String apiVersion = ElrenoSettings.INSTANCE.getFan360ApiVersionHeader(appContext);
                    if (!TextUtils.isEmpty(auth)) {
                        request.header(AUTH_HEADER, auth);
                    }
                    if (!TextUtils.isEmpty(apiVersion)) {
                        request.header(API_VERSION_HEADER, apiVersion);
                    }
                    return chain.proceed(request.build());
                });
                if (ElrenoSettings.INSTANCE.getUseHttpLogging(appContext)) {
                    client.addInterceptor(new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BODY));
                }
                Gson gson = new GsonBuilder().registerTypeAdapterFactory(new ViewDescriptorTypeAdapterFactory()).create();
                sRetrofit = new Retrofit.Builder()
                        .baseUrl(baseUrl)
                        .client(client.build())
                        // callbacks run on the main thread, as the screens that enqueue calls expect
                        .callbackExecutor(ContextCompat.getMainExecutor(appContext))
                        .addConverterFactory(GsonConverterFactory.create(gson))
                        .build();
            }
        } catch (IllegalArgumentException | NullPointerException e) {
            return null;
        }
        return sRetrofit.create(serviceClass);
    }

    /**
     * @return the stored organisation, or the app's own when none is stored
     */
    public static String getOrganizationId(Context context) {
        if (ElrenoSettings.INSTANCE.hasDefaultOrg(context)) {
            return ElrenoSettings.INSTANCE.getDefaultOrg(context);
        }
        return context.getString(R.string.default_org_id);
    }

    /**
     * Reads a ViewDescriptor into the descriptor class of its "type".
     */
    private static class ViewDescriptorTypeAdapterFactory implements TypeAdapterFactory {
        @Override
        @SuppressWarnings("unchecked")
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
            if (type.getRawType() != ViewDescriptor.class) {
                return null;
            }
            TypeAdapterFactory self = this;
            return (TypeAdapter<T>) new TypeAdapter<ViewDescriptor>() {
                @Override
                public void write(JsonWriter out, ViewDescriptor value) throws IOException {
                    Class<? extends ViewDescriptor> valueClass = value == null ? ViewDescriptor.class : value.getClass();
                    ((TypeAdapter<ViewDescriptor>) gson.getDelegateAdapter(self, TypeToken.get(valueClass))).write(out, value);
                }

                @Override
                public ViewDescriptor read(JsonReader in) throws IOException {
                    JsonElement json = gson.getAdapter(JsonElement.class).read(in);
                    if (json == null || !json.isJsonObject()) {
                        return null;
                    }
                    JsonObject object = json.getAsJsonObject();
                    ViewType viewType = gson.fromJson(object.get("type"), ViewType.class);
                    Class<? extends ViewDescriptor> descriptorClass = viewType == null ? ViewDescriptor.class : viewType.descriptorClass;
                    return gson.getDelegateAdapter(self, TypeToken.get(descriptorClass)).fromJsonTree(object);
                }
            };
        }
    }
}
