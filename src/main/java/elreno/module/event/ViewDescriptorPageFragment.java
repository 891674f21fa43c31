/*
 * Builds the Retrofit request for one organisation page of described views. newInstance puts the
 * page key in the fragment's arguments, which the framework keeps when the fragment is recreated,
 * and generateCall reads the key each time it is called.
 */
package elreno.module.event;

import android.content.Context;
import android.os.Bundle;

import com.sportinginnovations.elreno.fan360.config.ViewDescriptorConfig;

import elreno.service.retrofit.RetrofitOrganizationService;
import elreno.service.retrofit.provider.RetrofitFan360ServiceProvider;
import retrofit2.Call;

/**
 * Shows the organisation's page of described views whose key is the "key" argument ("home" when
 * none is given).
 */
public class ViewDescriptorPageFragment extends ViewDescriptorRecyclerFragment {
    public static final String KEY = "key";
    private static final String DEFAULT_KEY = "home";

    public static ViewDescriptorPageFragment newInstance(String pageKey) {
        Bundle arguments = new Bundle();
        arguments.putString(KEY, pageKey);

        ViewDescriptorPageFragment fragment = new ViewDescriptorPageFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    protected Call<ViewDescriptorConfig> generateCall() {
        Context context = requireContext();
        // Bundle.getString with a default also returns the default for a stored null, so
        // newInstance(null) falls back to "home" as well.
        String key = (getArguments() != null) ? getArguments().getString(KEY, DEFAULT_KEY) : DEFAULT_KEY;

        // The call is returned without being executed.
        return RetrofitFan360ServiceProvider.getRetrofitServiceForClass(context, RetrofitOrganizationService.class)
                .getPage(RetrofitFan360ServiceProvider.getOrganizationId(context), key);
    }
}
