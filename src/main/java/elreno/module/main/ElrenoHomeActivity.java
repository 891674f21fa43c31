package elreno.module.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.sportinginnovations.elreno.core.R;

import elreno.manager.AccountManager;
import elreno.module.ModuleActivity;
import elreno.module.event.ViewDescriptorPageFragment;
import elreno.util.ActionBarHelper;
import elreno.util.ElrenoNavigator;

/**
 * The launcher: shows the organisation's page of described views, "home" unless a
 * pages?key=K&title=T deep link names another.
 */
public class ElrenoHomeActivity extends ModuleActivity {
    private static final String ARG_KEY = "key";
    private static final String DEFAULT_PAGE_KEY = "home";
    private static final String HOME_HOST = "home";
    private static final String PAGES_HOST = "pages";

    @Override
    public int getContentResourceID() {
        return R.layout.home_activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // As the launcher, it loads the signed-in fan's account before a deep link needs it.
        AccountManager.getInstance().loadAccount(this);
        super.onCreate(savedInstanceState);
        initializeActivityTitleFromDeepLinkKey(getString(R.string.home_title));
        if (savedInstanceState == null) {
            String key = getArgumentMap().get(ARG_KEY);
            showPage(key != null ? key : DEFAULT_PAGE_KEY);
            // A deep link restarted through the launch intent (see ElrenoActivity.onCreate) goes on
            // to its own screen now that the account is loaded.
            Uri data = getIntent().getData();
            if (data != null && !HOME_HOST.equals(data.getHost()) && !PAGES_HOST.equals(data.getHost())) {
                ElrenoNavigator.navigateInternally(this, new Intent(Intent.ACTION_VIEW, data));
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Brought forward by the home intent: show the home page again.
        if (intent.getData() != null) {
            setIntent(intent);
            ActionBarHelper.setTitle(this, getString(R.string.home_title));
            showPage(DEFAULT_PAGE_KEY);
        }
    }

    private void showPage(String key) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.homeFragmentContainer, ViewDescriptorPageFragment.newInstance(key))
                .commit();
    }
}
