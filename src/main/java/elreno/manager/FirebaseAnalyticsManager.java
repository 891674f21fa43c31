package elreno.manager;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.StringRes;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.sportinginnovations.elreno.fan360.config.viewDescriptor.ViewType;

import java.util.Map;

import elreno.domain.ElrenoGACategory;
import elreno.java8.ElrenoCollectors;

/**
 * Sends the app's analytics events and screen names to Firebase Analytics. Google Analytics style
 * events (action, category, label or value) become an event named by the action whose parameters
 * hold the rest.
 */
public class FirebaseAnalyticsManager {

    private static final String PARAM_CATEGORY = "category";
    private static final String PARAM_LABEL = "label";
    private static final String PARAM_VALUE = "value";
    private static final String PARAM_VIEW_TYPE = "view_type";

    private static FirebaseAnalyticsManager sInstance;

    private final FirebaseAnalytics mFirebaseAnalytics;

    private FirebaseAnalyticsManager(Context context) {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    public static synchronized FirebaseAnalyticsManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FirebaseAnalyticsManager(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * @param params the event's parameters, or null for none
     */
    public void sendFirebaseEvent(String name, Bundle params) {
        mFirebaseAnalytics.logEvent(name, params);
    }

    public void setFirebaseCurrentScreen(Activity activity, String screenName) {
        mFirebaseAnalytics.setCurrentScreen(activity, screenName, null);
    }

    /**
     * A null label sends the event without one.
     */
    public void sendGAEvent(Context context, @StringRes int action, ElrenoGACategory category, String label) {
        sendGAEvent(context.getString(action), category.getReadableValue(), label);
    }

    public void sendGAEvent(Context context, @StringRes int action, ElrenoGACategory category, long value) {
        Bundle params = new Bundle();
        params.putString(PARAM_CATEGORY, category.getReadableValue());
        params.putLong(PARAM_VALUE, value);
        mFirebaseAnalytics.logEvent(context.getString(action), params);
    }

    public void sendGAEvent(String action, String category, String label) {
        Bundle params = new Bundle();
        params.putString(PARAM_CATEGORY, category);
        if (label != null) {
            params.putString(PARAM_LABEL, label);
        }
        mFirebaseAnalytics.logEvent(action, params);
    }

    /**
     * Sends the event with the given parameters plus the type of the described view it is about.
     */
    public void sendDescriptorFirebaseEvent(String name, ViewType viewType, Bundle params) {
        Bundle event = params == null ? new Bundle() : new Bundle(params);
        event.putString(PARAM_VIEW_TYPE, viewType.name());
        mFirebaseAnalytics.logEvent(name, event);
    }

    public void sendDescriptorFirebaseEvent(Context context, @StringRes int name, ViewType viewType, Map<String, String> params) {
        Bundle bundle = params.entrySet().stream()
                .collect(ElrenoCollectors.ofBundle(Map.Entry::getKey, Map.Entry::getValue));
        sendDescriptorFirebaseEvent(context.getString(name), viewType, bundle);
    }
}
