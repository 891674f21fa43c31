package elreno.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.sportinginnovations.elreno.fan360.config.viewDescriptor.DescriptorMetadata;
import com.sportinginnovations.elreno.fan360.config.viewDescriptor.DescriptorMetadataType;
import com.sportinginnovations.elreno.fan360.config.viewDescriptor.NavigableDescriptor;

import java.util.List;

import elreno.ElrenoConfig;
import elreno.manager.AuthenticationManager;
import elreno.manager.FirebaseAnalyticsManager;
import elreno.module.ElrenoActivity;
import elreno.module.audio.RadioBroadcastReceiver;
import elreno.module.auth.LogInSignInLandingActivity;

public class ElrenoNavigator {

    public static final String FROM_APP = "cameFromApp";

    /**
     * Validates that the URL is not empty and is parseable.
     */
    public static boolean isValidInternalNavigation(String url) {
        if (!TextUtils.isEmpty(url)) {
            try {
                Uri.parse(url);
                return true;
            } catch (Exception e) {
                // Not a Uri
            }
        }
        return false;
    }

    /**
     * @param context    Context needed for validation and intent creation
     * @param descriptor NavigableDescriptor containing data for intent creation
     * @return Intent built based on the passed data.  NULL if data supplied was not able to create an Intent.
     */
    public static Intent generateAuthenticatedIntent(Context context, NavigableDescriptor descriptor) {
        Intent intent = generateIntent(context, descriptor);
        if (intent != null) {
            // Only internal URLs get the authenticated scheme and login check. Every other
            // navigation type is returned exactly as generateIntent built it.
            if (descriptor.navigationType != null) {
                switch (descriptor.navigationType) {
                    case INTERNAL_URL:
                        return getAuthenticatedIntent(context, intent);
                    default:
                        break;
                }
            }
        }
        return intent;
    }

    /**
     * Builds an intent for the descriptor's navigation type.
     *
     * @param context    Context only needed for building a sub set of intents.
     * @param descriptor The NavigatableDescriptor model to derive data from for intent creation
     * @return Intent built based on the passed data.  NULL if data supplied was not able to create an Intent.
     */
    public static Intent generateIntent(Context context, NavigableDescriptor descriptor) {
        // The result stays null when the descriptor or its navigation type is null, or when the
        // type has no case below.
        Intent intent = null;
        if (descriptor != null && descriptor.navigationType != null) {
            switch (descriptor.navigationType) {
                case INTERNAL_URL:
                    // This edits the descriptor in place. The replacement text no longer contains
                    // "membershipCard?", so running it again on the same descriptor leaves the
                    // value unchanged.
                    descriptor.navigationValue = descriptor.navigationValue.replace("membershipCard?", "pages?key=LOYALTY&title=Membership&");
                    intent = generateInternalNavigationIntent(context, descriptor.navigationValue);
                    break;
                case EXTERNAL_URL:
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(descriptor.navigationValue));
                    // NEW_TASK lets these intents start from a non-Activity context, such as an
                    // application context.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    break;
                case EMAIL_URL:
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(descriptor.navigationValue));
                    break;
                case PHONE_URL:
                    intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse(descriptor.navigationValue));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    break;
                case SMS_URL:
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(descriptor.navigationValue));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    break;
                case EXTERNAL_DEEP_LINK:
                    intent = getExternalDeepLinkIntent(descriptor, context);
                    break;
                case PLAY_EPISODE:
                    intent = generatePlayEpisodeIntent(descriptor.navigationValue);
                    break;
            }
        }
        return intent;
    }

    /**
     * @param context context
     * @param url     url
     * @return OnClickListener that can be set on a view
     */
    public static View.OnClickListener generateInternalNavigation(final Context context, final String url) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = generateInternalNavigationIntent(context, url);
                navigateInternally(context, intent);
            }
        };
    }

    public static void navigateInternally(Context context, Intent intent) {
        try {
            // forwarded-result intents are started normally, others for a result
            Intent authenticatedIntent = getAuthenticatedIntent(context, intent);
            // Requesting a result and forwarding one cannot be combined on Android, so
            // FLAG_ACTIVITY_FORWARD_RESULT intents must go through startActivity.
            if (context instanceof Activity && (intent.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != Intent.FLAG_ACTIVITY_FORWARD_RESULT) {
                ((Activity) context).startActivityForResult(authenticatedIntent, ElrenoActivity.ELRENO_INTERNAL_REQUEST);
            } else {
                context.startActivity(authenticatedIntent);
            }
        } catch (ActivityNotFoundException e) {
            // If no activity handles the link, the user is sent to the home page instead.
            context.startActivity(getHomeIntent(context));
        }
    }

    /**
     * @param context context to create the intent under
     * @param url     url to use for the intent
     * @return an Intent that can be used within the app
     */
    public static Intent generateInternalNavigationIntent(Context context, String url) {
        // Setup our intent
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        // The FROM_APP flag is set only while one of the app's activities is visible, so links
        // opened from outside the app do not carry it.
        if (ActivityLifecycleManager.getInstance().isActivityVisible()) {
            intent.putExtra(FROM_APP, true);
        }
        return updateIntentTargetToCurrentApp(context, intent);
    }

    public static Intent generatePlayEpisodeIntent(String episodeUri) {
        return RadioBroadcastReceiver.buildShowPlayerIntent(Uri.parse(episodeUri));
    }

    public static Intent updateIntentTargetToCurrentApp(Context context, Intent intent) {
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> resolvedActivityList = pm.queryIntentActivities(intent, 0);
        // Every activity from this app's own package makes the intent explicit. When several
        // match, the last one listed wins. When none match, the intent stays implicit.
        for (ResolveInfo resolveInfo : resolvedActivityList) {
            if (resolveInfo.activityInfo.packageName.equals(context.getPackageName())) {
                intent.setPackage(resolveInfo.activityInfo.packageName);
                intent.setComponent(new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name));
            }
        }
        return intent;
    }

    /**
     * @param context Context this is being called from
     * @return An intent pointing to the home page of the given application.
     */
    public static Intent getHomeIntent(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Home uses the authenticated scheme. SINGLE_TOP with CLEAR_TOP brings an existing home
        // screen forward and finishes the activities above it, instead of stacking a new copy.
        intent.setData(Uri.parse(ElrenoConfig.getAuthenticatedDeepLinkScheme() + "://home"));
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return updateIntentTargetToCurrentApp(context, intent);
    }

    /**
     * @param path path to append to the standard scheme (page - view-page-details)
     * @return The fully qualified path to the page passed in.
     */
    public static String getDeepLinkForPath(String path) {
        // This uses the base scheme, not the "-auth" one. For example, a path of "page" gives
        // "<base scheme>://page".
        return ElrenoConfig.getBaseDeepLinkScheme() + "://" + path;
    }

    /**
     * Returns a login intent when the target requires authentication and the user is not
     * authenticated; otherwise a copy of the intent with its scheme switched to the "-auth" variant.
     */
    public static Intent getAuthenticatedIntent(Context context, Intent intent) {
        final Uri uri = intent.getData();
        // Only a "true" value (any case) of requiresAuthentication counts. A missing parameter
        // reads as false, so such links skip the login check.
        if (Boolean.valueOf(uri.getQueryParameter("requiresAuthentication")) && !AuthenticationManager.getInstance().isAuthenticated(context)) {
            String unauthenticatedMessage = uri.getQueryParameter("unauthenticatedMessage");
            Intent loginIntent = new Intent(context, LogInSignInLandingActivity.class);
            // The login screen gets the URI as passed in, before any "-auth" scheme is applied.
            loginIntent.putExtra("authDeepLink", uri.toString());
            loginIntent.putExtra("SpecialMagicalMessage", unauthenticatedMessage);
            return loginIntent;
        }
        Uri authedUri;
        if (uri.getScheme() != null && uri.getScheme().endsWith("-auth")) {
            authedUri = uri;
        } else {
            authedUri = uri.buildUpon().scheme(uri.getScheme() + "-auth").build();
        }
        // The clone keeps the caller's extras and flags, including FROM_APP. Clearing the
        // component forces the app's own activity to be resolved again against the new "-auth"
        // scheme, rather than reusing a target picked for the old one.
        Intent authenticatedIntent = (Intent) intent.clone();
        authenticatedIntent.setAction(Intent.ACTION_VIEW);
        authenticatedIntent.setComponent(null);
        authenticatedIntent.setData(authedUri);
        return updateIntentTargetToCurrentApp(context, authenticatedIntent);
    }

    /**
     * Handles the cases for EXTERNAL_DEEP_LINK.  This is used to navigate outside of the Elreno application.
     *
     * @param descriptor The model to be used to derive the intent.
     * @param context    The context that is matched against installed components to allow various directions.
     * @return either The deep link intent or the store link Intent depending on the viability of handing off to the application requested, or null when neither applies and there is no store link.
     */
    private static Intent getExternalDeepLinkIntent(NavigableDescriptor descriptor, Context context) {
        PackageManager packageManager = context.getPackageManager();
        DescriptorMetadata androidDeepLinkMetadata = descriptor.getMetadataforType(DescriptorMetadataType.ANDROID_DEEP_LINK);
        String androidDeepLink = null;
        if (androidDeepLinkMetadata != null && !TextUtils.isEmpty(androidDeepLinkMetadata.value))
            androidDeepLink = androidDeepLinkMetadata.value;
        // Fallback order: the Android deep link if some installed activity handles it, then the
        // target package's launch intent, and finally the store link.
        if (androidDeepLink != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(androidDeepLink).normalizeScheme());
            List<ResolveInfo> list = packageManager.queryIntentActivities(intent, 0);
            if (!list.isEmpty()) {
                return intent;
            }
        }
        DescriptorMetadata androidTargetPackageMetadata = descriptor.getMetadataforType(DescriptorMetadataType.ANDROID_TARGET_PACKAGE);
        String androidTargetPackage = null;
        if (androidTargetPackageMetadata != null && !TextUtils.isEmpty(androidTargetPackageMetadata.value))
            androidTargetPackage = androidTargetPackageMetadata.value;
        if (androidTargetPackage != null) {
            Intent intent = packageManager.getLaunchIntentForPackage(androidTargetPackage);
            if (intent != null) {
                return intent;
            }
        }
        // Without a store link there is nothing left to open.
        DescriptorMetadata androidStoreLinkMetadata = descriptor.getMetadataforType(DescriptorMetadataType.ANDROID_STORE_LINK);
        if (androidStoreLinkMetadata == null) {
            return null;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(androidStoreLinkMetadata.value).normalizeScheme());
        return intent;
    }

    /**
     * Handles action, category, and label naming for the given descriptor.  If it responds that it has valid data to support handing it off to a google analytics tracker then it passes those values along.  It checks the ga object to know if it is in a viable state.
     */
    public static void handleGA(Context context, NavigableDescriptor descriptor) {
        // The event is sent only when the ga object reports valid data. A null ga object sends
        // nothing.
        if (descriptor.ga != null && descriptor.ga.hasValidData()) {
            FirebaseAnalyticsManager.getInstance(context).sendGAEvent(descriptor.ga.action, descriptor.ga.category, descriptor.ga.label);
        }
    }
}
