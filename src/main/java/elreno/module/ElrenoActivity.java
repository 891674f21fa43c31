/*
 * Base activity that turns launch data into arguments, hosts the subclass layout and drives
 * progress indicators and an audio player. onCreate merges the intent extras with deep link query
 * parameters, passes them to parseExtras and keeps the non-empty string values as the argument
 * map. It then wraps the subclass layout in a shared layout that also holds the dock container.
 * Between onStart and onStop it listens for local "showPlayer" and "hidePlayer" broadcasts and may
 * bind the radio service, whose state callbacks show or remove the docked player. The full screen
 * and docked player fragments are found by tag and swapped in fragment transactions. Progress
 * requests use the inline bar when the layout has one, otherwise a dialog that waits until the
 * activity is visible.
 */
package elreno.module;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.TaskStackBuilder;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.appbar.AppBarLayout;
import com.sportinginnovations.elreno.core.R;
import com.sportinginnovations.elreno.fan360.account.Account;
import com.sportinginnovations.elreno.fan360.config.MainElrenoConfig;
import com.sportinginnovations.elreno.fan360.config.viewDescriptor.EpisodeDescriptor;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.text.StringEscapeUtils;

import elreno.ElrenoConfig;
import elreno.domain.ElrenoGACategory;
import elreno.java8.ElrenoCollectors;
import elreno.manager.AccountManager;
import elreno.manager.AuthenticationManager;
import elreno.manager.FirebaseAnalyticsManager;
import elreno.module.audio.RadioBroadcastReceiver;
import elreno.module.audio.RadioPlayerFragment;
import elreno.module.images.ElrenoImageLoadingListener;
import elreno.module.main.ElrenoLogger;
import elreno.module.media.view.RadioService;
import elreno.providers.ElrenoConfigProvider;
import elreno.util.ActionBarHelper;
import elreno.util.ActivityLifecycleManager;
import elreno.view.AbstractAssetImageView;
import elreno.view.CustomProgressDialogFragment;
import elreno.view.SwipeDismissTouchListener;
import elreno.view.ElrenoProgressBarImpl;
import elreno.view.dock.DockedAudioPlayerFragment;

/**
 * Base activity that parses the intent and deep link extras, hosts the content layout,
 * shows progress indicators and manages the full screen and docked audio player.
 */
public abstract class ElrenoActivity extends BaseElrenoActivity implements ServiceConnection, RadioService.OnRadioServiceStateChangedListener {

    //region private constants and variables
    /**
     * Data from the bundle / intent wrapped into a Map object
     */
    private Map<String, String> mArgMap;
    /**
     * Action bar object
     */
    private Toolbar mToolbar;
    /**
     * Inline progress bar, if the layout has one
     */
    private ElrenoProgressBarImpl mProgressBar;
    /**
     * Progress dialog used when the layout has no progress bar
     */
    private CustomProgressDialogFragment mProgressDialog;
    /**
     * Did someone call through to parseExtras()?
     */
    private boolean mParseExtrasCalled;
    /**
     * Was progress requested while the activity was not visible?
     */
    private boolean mPendingProgress;
    /**
     * Used in onActivityResult to show debug Toast message if wallet push fails
     */
    public static final int SAVE_LOYALTY = 1251;
    /**
     * Transient data storage of data sent to onActivityResult
     */
    private Intent mDataResult;
    /**
     * Request code whose result is passed on as this activity's result
     */
    public static final int ELRENO_INTERNAL_REQUEST = 46826;
    /**
     * Incapsulates all logic relating to audio player
     */
    private RadioService mRadioService;
    /**
     * Set as soon as bindService is called, whether or not a connection follows, so that onStop
     * knows it must unbind.
     */
    private boolean mRadioServiceBound;
    /**
     * Container layout for the docked audio player
     */
    private FrameLayout mDockedPlayerContainer;
    /**
     * Key under which the signed in account is saved in and restored from the instance state.
     */
    private static final String ACCOUNT_KEY = "account";
    /**
     * Argument key read by initializeActivityTitleFromDeepLinkKey.
     */
    private static final String GENERIC_PAGE_TITLE = "title";
    /**
     * Fragment tags used to find the docked and the full screen player, so each is added at most
     * once through these methods.
     */
    private static final String DOCKED_FRAGMENT = "docked_frag";
    public static final String FULL_SCREEN_FRAGMENT = "full_screen_frag";
    /**
     * Only set between onStart and onStop; it routes the broadcasts to showPlayer and
     * hideAudioPlayer.
     */
    private RadioBroadcastReceiver mRadioBroadcastReceiver;

    //endregion

    //region public methods

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The relaunch below runs only for a fresh start from a link URI while a user is
        // authenticated but no account is loaded. The launch activity is started with the same
        // URI, and the rest of onCreate still runs for this instance.
        trace(this.getClass().getSimpleName() + ".onCreate");
        if (AuthenticationManager.getInstance().isAuthenticated(this) && AccountManager.getInstance().getAccount() == null && getIntent().getData() != null && savedInstanceState == null) {
            finish();
            Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
            intent.setData(getIntent().getData());
            startActivity(intent);
        }
        // With no extras a fresh Bundle is used, so deep link parsing and parseExtras always get a
        // non-null Bundle.
        Bundle args = getIntent().getExtras();
        if (args == null) {
            args = new Bundle();
        }
        // Deep link values are added last, so a query parameter replaces an intent extra with the
        // same key.
        args.putAll(parseDeepLinkExtras());
        // Subclasses override parseExtras and must call super; the flag set there is checked just
        // below, and missing it throws.
        parseExtras(args);
        if (!mParseExtrasCalled) {
            throw new IllegalStateException("Activity " + getClass().toString() + " did not call through to super.parseExtras()");
        }
        // The map is built before super.onCreate, so getArgumentMap is ready during the rest of
        // creation. For "?title=Hi&live=true", title stays "Hi" but live was stored as a boolean
        // and is left out.
        mArgMap = convertBundleToMap(args);
        super.onCreate(savedInstanceState);
        // A zero resource ID means the subclass sets its own content view, so the dock container
        // stays null.
        if (getContentResourceID() != 0) {
            // only move activity to the elreno layout if the content resource id has been defined
            setContentView(R.layout.elreno_activity);
            mDockedPlayerContainer = findViewById(R.id.dockedAudioPlayerContainer);
            mDockedPlayerContainer.setOnClickListener(this::showPlayerFromDock);
            // The subclass layout is inflated into the shared layout's content area and attached
            // at once.
            getLayoutInflater().inflate(getContentResourceID(), findViewById(R.id.viewContainer), true);
        }

        // Sets the platform's private menu key flag on the ViewConfiguration to false, so the
        // action bar acts as if there is no hardware menu key; any reflection failure is ignored.
        try {
            ViewConfiguration config = ViewConfiguration.get(this);
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if (menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        } catch (Exception ignored) {
        }

        // The toolbar may come from the shared layout or the subclass layout; when neither has
        // one, no support action bar is set.
        mToolbar = findViewById(R.id.defaultToolbar);
        if(mToolbar != null) {
            mToolbar.setTitle(" ");
            setSupportActionBar(mToolbar);
        }

    }

    /**
     * Only the new intent is checked for an episode; getIntent() still returns the intent that
     * started the activity.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        showPlayerFromNotification(intent);
    }

    /**
     * Returns null when getContentResourceID() is zero, since the shared layout is then not used.
     */
    public View getDockedView() {
        return mDockedPlayerContainer;
    }

    /**
     * The extra is removed after use, so later calls from onPostResume do not open the player
     * again for the same intent.
     */
    private void showPlayerFromNotification(Intent intent) {
        if (intent.getExtras() != null) {
            // show the player if notification was pressed
            EpisodeDescriptor episode = intent.getExtras().getParcelable("episodeExtra");
            if (episode != null) {
                intent.removeExtra("episodeExtra");
                showPlayer(episode);
            }
        }
    }

    /**
     * Called on every resume. The loading listener is replaced each time, so the view event is
     * sent once per completed load.
     */
    private void loadSponsorLogo() {
        AbstractAssetImageView content = findViewById(R.id.sponsorHeaderLogo);
        if (content != null) {
            if(!showSponsorLogo()) {
                content.setVisibility(View.GONE);
            } else {
                content.setVisibility(View.VISIBLE);
                content.removeDefaultImage();
                content.setImageLoadingListener(new ElrenoImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        reportGlobalSponsorViewed();
                    }
                });
                String sponsorLogo = ElrenoConfigProvider.getInstance(this).getMainConfig().globalAssetUrl;
                // if the same URL is already shown the image will not re-render so report the metric event manually
                if (!content.hasImage() || (content.getLoadedImageUri() == null || !content.getLoadedImageUri().toString().equals(sponsorLogo))) {
                    content.loadExternalAsset(sponsorLogo);
                } else {
                    reportGlobalSponsorViewed();
                }
            }
        }
    }

    /**
     * Metadata entries are copied into a Bundle; when the config or its metadata is null the event
     * is sent with a null Bundle.
     */
    private void reportGlobalSponsorViewed() {
        MainElrenoConfig mainConfig = ElrenoConfigProvider.getInstance(this).getMainConfig();
        Bundle sponsorMetadata = null;
        if (mainConfig != null && mainConfig.globalAssetMetadata != null) {
            sponsorMetadata = mainConfig.globalAssetMetadata
                    .entrySet()
                    .stream()
                    .collect(ElrenoCollectors.ofBundle(Map.Entry::getKey, Map.Entry::getValue));
        }
        FirebaseAnalyticsManager.getInstance(this).sendFirebaseEvent(getString(R.string.firebase_view_global_sponsor), sponsorMetadata);
    }

    /**
     * Helper method can be overridden to disable showing of global sponsor logo in the action bar
     */
    public boolean showSponsorLogo() {
        // Returns true only when a main config exists and its global asset URL is non-empty.
        MainElrenoConfig config = ElrenoConfigProvider.getInstance(this).getMainConfig();
        return config != null && !TextUtils.isEmpty(config.globalAssetUrl);
    }

    /**
     * An empty name, the default, makes onResume skip setting the current screen.
     */
    public String getGAScreenName() {
        return "";
    }


    /**
     * Keeps only entries whose value is a non-empty String. Bundle keys are unique, so toMap never
     * meets a duplicate key.
     */
    private Map<String, String> convertBundleToMap(Bundle extras) {
        return extras.keySet()
                .stream()
                .filter(key -> extras.get(key) != null)
                .filter(key -> extras.get(key) instanceof String)
                .filter(key -> !TextUtils.isEmpty(extras.getString(key)))
                .collect(Collectors.toMap(key -> key, extras::getString));
    }

    /**
     * Each query parameter whose value parses as true, ignoring case, is stored as boolean true.
     * Other non-empty values are stored as strings, so "false" is kept as the string "false" and
     * "a=" is dropped. For a repeated key only the first value is read.
     */
    private Bundle parseDeepLinkExtras() {
        Bundle extras = new Bundle();
        if (getIntent() != null && getIntent().getData() != null) {
            // HTML entities are unescaped before parsing, so a link containing "a=1&amp;b=2"
            // yields both a and b as query parameters.
            Uri incomingUri = Uri.parse(StringEscapeUtils.unescapeHtml4(String.valueOf(getIntent().getData())));
            for (String replacementKey : incomingUri.getQueryParameterNames()) {
                String replacementValue = incomingUri.getQueryParameter(replacementKey);
                if (Boolean.valueOf(replacementValue)) {
                    extras.putBoolean(replacementKey, true);
                } else if (!TextUtils.isEmpty(replacementValue)) {
                    extras.putString(replacementKey, replacementValue);
                }
            }
        }
        return extras;
    }

    /**
     * Null until onCreate has built it.
     */
    public Map<String, String> getArgumentMap() {
        return mArgMap;
    }

    /**
     * Called from onCreate before super.onCreate, so subclass code here runs before the base class
     * creation steps.
     */
    public void parseExtras(Bundle extras) {
        mParseExtrasCalled = true;
    }

    /**
     * Final so subclasses cannot replace the shared layout; they give their layout through
     * getContentResourceID instead.
     */
    @Override
    public final void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
    }


    /**
     * A new receiver is registered on each start and removed in onStop. The service is bound here
     * only when it is already running; otherwise showPlayer binds it.
     */
    @Override
    public void onStart() {
        super.onStart();
        mRadioBroadcastReceiver = new RadioBroadcastReceiver(this::showPlayer, this::hideAudioPlayer);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("hidePlayer");
        intentFilter.addAction("showPlayer");
        LocalBroadcastManager.getInstance(this).registerReceiver(mRadioBroadcastReceiver, intentFilter);
        if (RadioService.SERVICE_RUNNING) {
            bindRadioService();
        }
    }

    /**
     * BIND_AUTO_CREATE creates the service if needed. The connection is reported to
     * onServiceConnected, which listens for state changes and may show the dock.
     */
    private void bindRadioService() {
        Intent intent = new Intent(this, RadioService.class);
        bindService(intent, this, BIND_AUTO_CREATE);
        mRadioServiceBound = true;
    }

    /**
     * Runs every step even if some state was never set, so a stop without a matching start leaves
     * nothing registered.
     */
    @Override
    protected void onStop() {
        super.onStop();
        // mRadioService is set only in onServiceConnected. The listener is removed before the
        // reference is cleared, so onStateChanged never sees a null service. The binding is
        // released even when no connection was delivered.
        if (mRadioService != null) {
            mRadioService.removeOnRadioServiceStateChangedListener(this);
            mRadioService = null;
        }
        if (mRadioServiceBound) {
            unbindService(this);
            mRadioServiceBound = false;
        }
        if (mRadioBroadcastReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mRadioBroadcastReceiver);
            mRadioBroadcastReceiver = null;
        }
        if (mDockedPlayerContainer != null) {
            mDockedPlayerContainer.setOnTouchListener(null);
        }
    }

    /**
     * Reports the current screen, loads the global sponsor logo and tints the overscroll glow.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!TextUtils.isEmpty(getGAScreenName())) {
            FirebaseAnalyticsManager.getInstance(this).setFirebaseCurrentScreen(this, getGAScreenName());
        }
        loadSponsorLogo();
        brandOverscroll();
    }

    /**
     * Progress requested while the activity was hidden is shown now that it is visible. The start
     * intent is checked for an episode on each resume.
     */
    @Override
    protected void onPostResume() {
        super.onPostResume();
        if (mPendingProgress) {
            showProgress();
        }
        showPlayerFromNotification(getIntent());
    }

    /**
     * The platform glow drawable is looked up by name. If it is missing, the identifier is 0 and
     * getDrawable throws NotFoundException, which is ignored, so the glow keeps its default color.
     */
    private void brandOverscroll() {
        int glowDrawableId = getResources().getIdentifier("overscroll_glow", "drawable", "android");
        try {
            Drawable androidGlow = getResources().getDrawable(glowDrawableId);
            if (androidGlow != null) {
                androidGlow.setColorFilter(ElrenoConfig.callToActionColor(this), PorterDuff.Mode.SRC_ATOP);
            }
        } catch (Resources.NotFoundException e) {
            // swallowed
        }
    }

    /**
     * The progress view exists only after the content view is set. Without one, mProgressBar stays
     * null and every progress request uses the dialog.
     */
    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        View progressView = findViewById(R.id.progressIndicator);
        if (progressView != null) {
            mProgressBar = new ElrenoProgressBarImpl(progressView);
        }

        // Without a toolbar there is no support action bar, so the Up button is not enabled.
        if (getSupportActionBar() == null) return;

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * An added full screen player is closed first; hideAudioPlayer moves it to the dock while
     * audio plays. Only without it does back act normally.
     */
    @Override
    public void onBackPressed() {
        Fragment fullscreenAudioPlayer = getSupportFragmentManager().findFragmentByTag(FULL_SCREEN_FRAGMENT);
        if (fullscreenAudioPlayer != null && fullscreenAudioPlayer.isAdded()) {
            hideAudioPlayer();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * For a launch from outside the app, the parent activities are started so Up leads back into
     * the app. Then, depending on elrenoIsStarted(), back is handled as usual or the activity
     * finishes. Returns true so the event counts as handled.
     */
    @Override
    public boolean onSupportNavigateUp() {
        if (!fromApp()) {
            if (getSupportParentActivityIntent() != null) {
                // this is a deep link from outside of the app; re-create the back stack
                overridePendingTransition(0, 0);
                TaskStackBuilder.create(this).addParentStack(this).startActivities();
            }
        }

        if (elrenoIsStarted()) {
            onBackPressed();
        } else {
            finish();
        }

        return true;
    }

    /**
     * An explicit "cameFromApp" extra wins. Without it, an intent with no data URI counts as from
     * the app. A link with a URI and no extra gives false.
     */
    private boolean fromApp() {
        boolean fromApp;
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("cameFromApp")) {
            fromApp = getIntent().getBooleanExtra("cameFromApp", false);
        } else {
            fromApp = getIntent().getData() == null;
        }
        return fromApp;
    }

    /**
     * Helper method for calling the {@link #startActivity(Intent)} method on this and then directly
     * calling {@link #overridePendingTransition(int, int)} with no animations
     */
    public void startActivityNoAnimation(Intent intent) {
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    /**
     * Hides the progress bar
     */
    public void hideProgress() {
        // Clearing the pending flag keeps onPostResume from showing progress that was hidden in
        // the meantime. The dialog object is kept, so showDialogProgress can show it again.
        mPendingProgress = false;
        if (mProgressBar != null) {
            mProgressBar.hide();
        }
        // dismiss allowing state loss when the dialog is not resumed
        if (mProgressDialog != null && mProgressDialog.getFragmentManager() != null) {
            if (mProgressDialog.isResumed()) {
                mProgressDialog.dismiss();
            } else {
                mProgressDialog.dismissAllowingStateLoss();
            }
        }
    }

    /**
     * Immediately shows the progress bar
     */
    public void showProgress() {
        // Shows the inline bar at once, or falls back to the dialog, which may be deferred.
        if (mProgressBar != null) {
            mProgressBar.show();
        } else {
            showDialogProgress();
        }
    }

    /**
     * Shows the progress bar with a delay, or the progress dialog if the layout has no
     * progress bar.
     */
    public void showProgressDelay() {
        // The delay only applies to the inline bar; the dialog fallback behaves as in
        // showProgress.
        if (mProgressBar != null) {
            mProgressBar.showWithDelay();
        } else {
            showDialogProgress();
        }
    }

    /**
     * When the activity is hidden, the dialog is dropped and the request is marked pending.
     * onPostResume then calls showProgress, which makes a new dialog through showDialogProgress.
     */
    private void showDialogProgressInternal() {
        if (ActivityLifecycleManager.getInstance().isActivityVisible()) {
            mPendingProgress = false;
            // Pending transactions run first, so a show that is already pending is not repeated.
            getSupportFragmentManager().executePendingTransactions();
            if (!mProgressDialog.isAdded()) {
                mProgressDialog.show(getSupportFragmentManager(), "progress");
            }
        } else {
            mPendingProgress = true;
            mProgressDialog = null;
        }
    }

    /**
     * Does nothing while finishing or after the state is saved, because showing a dialog fragment
     * then would commit after the state was saved. In that case the request is not marked pending
     * either.
     */
    public void showDialogProgress() {
        if (!isFinishing() && !getSupportFragmentManager().isStateSaved()) {
            if (mProgressDialog == null) {
                mProgressDialog = new CustomProgressDialogFragment();
                showDialogProgressInternal();
            } else if (!mProgressDialog.isAdded()) {
                showDialogProgressInternal();
            }
        }
    }

    //endregion

    private void showPlayer(EpisodeDescriptor episode) {
        // Only while the activity is at least started, and only if no full screen player is added
        // yet. The full screen fragment covers the whole content view, and the dock, if added, is
        // removed in the same transaction. Binding makes sure state callbacks reach this activity.
        if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            if (getSupportFragmentManager().findFragmentByTag(FULL_SCREEN_FRAGMENT) == null) {
                RadioPlayerFragment newFragment = RadioPlayerFragment.newInstance(episode);
                Fragment existingFragment = getSupportFragmentManager().findFragmentByTag(DOCKED_FRAGMENT);
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                        .add(android.R.id.content, newFragment, FULL_SCREEN_FRAGMENT);
                if (existingFragment != null && existingFragment.isAdded()) {
                    transaction = transaction.remove(existingFragment);
                    mDockedPlayerContainer.setOnTouchListener(null);
                }
                transaction.commit();
                bindRadioService();
            }
        }
    }

    /**
     * While audio plays and the service has an episode, the full screen player is swapped for the
     * dock. If playing but no episode is known, nothing changes. Otherwise the full screen player
     * is removed.
     */
    private void hideAudioPlayer() {
        if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            if (mRadioService != null && mRadioService.isPlaying()) {
                EpisodeDescriptor episode = mRadioService.getCurrentEpisode();
                if (episode != null) {
                    showDock(episode, true);
                }
            } else {
                Fragment fragment = getSupportFragmentManager().findFragmentByTag(FULL_SCREEN_FRAGMENT);
                if (fragment != null && fragment.isAdded()) {
                    getSupportFragmentManager().beginTransaction().remove(fragment).commit();
                }
            }
        }
    }

    /**
     * Does nothing until the service is connected and has a current episode.
     */
    private void showPlayerFromDock(@SuppressWarnings("unused") View view) {
        // when user presses dock show player
        if (mRadioService != null && mRadioService.getCurrentEpisode() != null) {
            showPlayer(mRadioService.getCurrentEpisode());
        }
    }

    /**
     * Abstract method for returning the layout used by the content of this activity.
     */
    public abstract int getContentResourceID();


    /**
     * Hides the keyboard if it's currently displayed
     */
    public void hideKeyboard() {
        // Uses the content view's window token; if there is no content view, the keyboard is left
        // as it is.
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        View v = findViewById(android.R.id.content);
        if (v != null) {
            inputMethodManager.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
        }
    }

    /**
     * Only an authenticated session saves the account.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // keep the signed in account so it can be restored
        if (AuthenticationManager.getInstance().isAuthenticated(this)) {
            outState.putParcelable(ACCOUNT_KEY, AccountManager.getInstance().getAccount());
        }
    }

    /**
     * The saved account is reapplied only if the session is still authenticated when the state is
     * restored.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            Account account = savedInstanceState.getParcelable(ACCOUNT_KEY);
            if (account != null && AuthenticationManager.getInstance().isAuthenticated(this)) {
                AccountManager.getInstance().reinitializeElrenoFromAccount(this, account);
            }
        }
    }

    /**
     * SAVE_LOYALTY results are handled here and not passed to super. All other request codes go
     * through the merge below and then to super.onActivityResult.
     */
    @Override
    protected void onActivityResult(int request, int result, Intent data) {
        if (request == SAVE_LOYALTY) {
            // result for save loyalty
            if (result == RESULT_OK) {
                // successfully saved new loyalty card
                FirebaseAnalyticsManager.getInstance(this).sendGAEvent(this, R.string.ga_add_loyalty_to_wallet_successful, ElrenoGACategory.LOYALTY, null);
            } else if (result == 2) {
                // failure
                if (data != null) {
                    // an error occurred during saving of a loyalty card
                    String errorMessage = data.getStringExtra("extra_api_error_message");
                    ElrenoLogger.showDebugMessage(this, String.format(getResources().getString(R.string.wallet_error), errorMessage));
                    FirebaseAnalyticsManager.getInstance(this).sendGAEvent(this, R.string.ga_add_loyalty_to_wallet_failure, ElrenoGACategory.LOYALTY, errorMessage);
                }
            }
        } else {
            // Results from several requests are merged into one Intent, with later extras
            // overwriting keys from earlier ones. The merged Intent becomes this activity's result
            // only for ELRENO_INTERNAL_REQUEST, which is 46826.
            if (mDataResult == null) {
                // The first Intent received is kept and later extras are copied into it, so it is
                // changed in place and never cleared. For results {a:1} then {a:2, b:3}, it ends
                // as {a:2, b:3}.
                mDataResult = data;
            } else if (data != null && data.getExtras() != null) {
                mDataResult.putExtras(data.getExtras());
            }

            if (request == ELRENO_INTERNAL_REQUEST) {
                setResult(result, mDataResult);
            }

            super.onActivityResult(request, result, data);
        }
    }

    /**
     * Sets the activity title from the "title" argument, falling back to the given default title.
     */
    protected void initializeActivityTitleFromDeepLinkKey(String defaultTitle) {
        // Falls back to defaultTitle when the argument map has no "title" key. An empty "title="
        // in a link was dropped when the map was built, so it also uses the default.
        if (!initializeActivityTitleFromDeepLinkKey()) {
            ActionBarHelper.setTitle(this, defaultTitle);
        }
    }

    /**
     * Returns whether a title was found and set; it needs getArgumentMap, so it only works after
     * onCreate.
     */
    protected boolean initializeActivityTitleFromDeepLinkKey() {
        String mapTitle = getArgumentMap().get(GENERIC_PAGE_TITLE);
        if (mapTitle != null) {
            ActionBarHelper.setTitle(this, mapTitle);
            return true;
        }
        return false;
    }

    /**
     * May be null when neither layout has a toolbar with the default ID.
     */
    public Toolbar getToolbar() {
        return mToolbar;
    }

    /**
     * Nothing happens without a toolbar. Removing the app bar's outline provider removes its
     * shadow. When the view uses the scrolling behavior, its top overlap is set to the theme's
     * action bar size in pixels. For example, 56dp at density 3 gives 168.
     */
    public void withTransparentToolbar(View view, boolean withGradient) {
        Toolbar toolbarView = getToolbar();
        if (toolbarView != null) {
            if (withGradient) {
                toolbarView.setBackgroundResource(R.drawable.action_bar_gradient);
            } else {
                toolbarView.setBackgroundColor(Color.TRANSPARENT);
            }

            // ensure the activity's appbar does not have a shadow
            AppBarLayout appBarLayout = findViewById(R.id.app_bar);
            if (appBarLayout != null) {
                appBarLayout.setOutlineProvider(null);
            }

            if (view != null) {
                // let the scrolling behavior overlap the content by the toolbar height
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                if (layoutParams instanceof CoordinatorLayout.LayoutParams) {
                    CoordinatorLayout.Behavior behavior = ((CoordinatorLayout.LayoutParams) layoutParams).getBehavior();
                    if (behavior instanceof AppBarLayout.ScrollingViewBehavior) {
                        TypedValue tv = new TypedValue();
                        getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true);
                        DisplayMetrics metrics = new DisplayMetrics();
                        getWindowManager().getDefaultDisplay().getMetrics(metrics);
                        float toolbarHeight = tv.getDimension(metrics);
                        ((AppBarLayout.ScrollingViewBehavior) behavior).setOverlayTop((int) toolbarHeight);
                    }
                }
            }
        }
    }


    //region service related methods

    private void showDock(EpisodeDescriptor episode, boolean needsCreate) {
        // needsCreate is true only from hideAudioPlayer; service callbacks pass false. With false
        // and a full screen player present, only the container is made visible and the fragments
        // stay as they are.
        if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED) && mDockedPlayerContainer != null) {
            mDockedPlayerContainer.setVisibility(View.VISIBLE);
            Fragment fullscreenAudioPlayer = getSupportFragmentManager().findFragmentByTag(FULL_SCREEN_FRAGMENT);
            if (fullscreenAudioPlayer == null || needsCreate) {
                // A new dock is added, and when replacing the player the full screen fragment is
                // removed in the same transaction. An existing dock keeps its fragment, gets the
                // new episode, and any added full screen player is removed.
                DockedAudioPlayerFragment dock = (DockedAudioPlayerFragment) getSupportFragmentManager().findFragmentByTag(DOCKED_FRAGMENT);
                if (dock == null) {
                    DockedAudioPlayerFragment newDock = DockedAudioPlayerFragment.Companion.newInstance(episode);
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                            .add(mDockedPlayerContainer.getId(), newDock, DOCKED_FRAGMENT);
                    if (needsCreate && fullscreenAudioPlayer != null) {
                        transaction.remove(fullscreenAudioPlayer);
                    }
                    transaction.commit();

                } else {
                    if (fullscreenAudioPlayer != null && fullscreenAudioPlayer.isAdded()) {
                        getSupportFragmentManager().beginTransaction().remove(fullscreenAudioPlayer).commit();
                    }
                    dock.updateEpisode(episode);
                }

                // The swipe listener is set again each time this branch runs. A dismiss is allowed
                // only while the service is connected, the activity is started and audio is not
                // playing.
                mDockedPlayerContainer.setOnTouchListener(new SwipeDismissTouchListener(mDockedPlayerContainer, null, new SwipeDismissTouchListener.DismissCallbacks() {

                    @Override
                    public boolean canDismiss(Object token) {
                        if (mRadioService != null && getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                            return !mRadioService.isPlaying();
                        }
                        return false;
                    }

                    @Override
                    public void onDismiss(View view, Object token) {
                        mDockedPlayerContainer.setVisibility(View.GONE);
                        hideDock();
                    }
                }));
            }
        }
    }

    /**
     * Removes an added dock and its swipe listener. The container's visibility is changed only by
     * a swipe dismiss.
     */
    private void hideDock() {
        if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            DockedAudioPlayerFragment dock = (DockedAudioPlayerFragment) getSupportFragmentManager().findFragmentByTag(DOCKED_FRAGMENT);
            if (dock != null && dock.isAdded()) {
                getSupportFragmentManager().beginTransaction().remove(dock).commit();
                mDockedPlayerContainer.setOnTouchListener(null);
            }
        }
    }

    /**
     * Binders of other types are ignored. When audio is already playing, the dock is shown without
     * replacing an open full screen player.
     */
    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        if (iBinder instanceof RadioService.RadioBinder) {
            mRadioService = ((RadioService.RadioBinder) iBinder).getService();
            if (mRadioService != null) {
                mRadioService.addOnRadioServiceStateChangedListener(this);
                if (mRadioService.isPlaying()) {
                    EpisodeDescriptor podcast = mRadioService.getCurrentEpisode();
                    if (podcast != null) {
                        showDock(podcast, false);
                    }
                }
            }
        }
    }

    /**
     * Called when the service's process goes away. Only the listener and reference are cleared;
     * the binding flag stays, so onStop still unbinds.
     */
    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        if (mRadioService != null) {
            mRadioService.removeOnRadioServiceStateChangedListener(this);
            mRadioService = null;
        }
    }

    /**
     * PLAYING shows or updates the dock, STOPPED removes it, and other states are ignored. The
     * service is read here without a null check; onStop removes this listener before the reference
     * is cleared.
     */
    @Override
    public void onStateChanged(RadioService.RadioServiceState radioState) {
        if (radioState == RadioService.RadioServiceState.PLAYING) {
            if (mRadioService.isPlaying() && mRadioService.getCurrentEpisode() != null) {
                showDock(mRadioService.getCurrentEpisode(), false);
            }
        } else if (radioState == RadioService.RadioServiceState.STOPPED) {
            hideDock();
        }
    }

    //endregion
    protected void trace(String message) {
        // Debug log under the shared log tag; onCreate uses it to record which subclass is
        // created.
        Log.d(ElrenoConfig.FAN_360_LOG_TAG, message);
    }
}
