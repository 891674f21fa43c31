package elreno.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sportinginnovations.elreno.core.R;
import com.sportinginnovations.elreno.fan360.common.DateTimeWrapper;
import com.sportinginnovations.elreno.fan360.config.viewDescriptor.ButtonDescriptor;
import com.sportinginnovations.elreno.fan360.config.viewDescriptor.NavigableDescriptor;
import com.sportinginnovations.elreno.fan360.config.viewDescriptor.SponsorDescriptor;
import com.sportinginnovations.elreno.fan360.config.viewDescriptor.VersusMetadata;
import com.sportinginnovations.elreno.fan360.config.viewDescriptor.VersusTeam;
import com.sportinginnovations.elreno.fan360.config.viewDescriptor.ViewType;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import elreno.module.main.ElrenoLogger;
import elreno.view.actionablescoreboard.ActionableScoreboardView;
import elreno.view.described.VideoScroller;
import elreno.view.featuredshows.FeaturedShowsView;
import elreno.view.sponsor.SponsorRibbonView;

public class ViewDescriptorUtils {

    /**
     * A navigation is valid when it has a type and a non-empty value.
     */
    public static boolean isValidNavigation(NavigableDescriptor descriptor) {
        return descriptor != null && descriptor.navigationType != null && !TextUtils.isEmpty(descriptor.navigationValue);
    }

    /**
     * A button is valid when it is a valid navigation with a name.
     */
    public static boolean isValidButton(ButtonDescriptor button) {
        return isValidNavigation(button) && button.name != null
                && (!TextUtils.isEmpty(button.name.text) || (button.name.translations != null && !button.name.translations.isEmpty()));
    }

    /**
     * A tap sends the descriptor's analytics, then follows it: internal links through the app's
     * own navigation, play-episode as a local broadcast, the others as started activities. A
     * descriptor that gives no intent does nothing more.
     */
    public static View.OnClickListener generateNavigation(final Context context, final NavigableDescriptor descriptor) {
        return v -> {
            if (descriptor == null) {
                return;
            }
            ElrenoNavigator.handleGA(context, descriptor);

            Intent intent = ElrenoNavigator.generateIntent(context, descriptor);
            if (intent == null) {
                return;
            }

            switch (descriptor.navigationType) {
                case INTERNAL_URL:
                    ElrenoNavigator.navigateInternally(context, intent);
                    break;
                case PLAY_EPISODE:
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    break;
                default:
                    try {
                        context.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        ElrenoLogger.showOopsError(context);
                    }
                    break;
            }
        };
    }

    /**
     * @return the home side first, then the away side
     */
    public static List<VersusTeam> createVersusFromMetadata(VersusMetadata metadata) {
        return Arrays.asList(metadata.home, metadata.away);
    }

    /**
     * Formats the wrapper's moment with its pattern in the default time zone and locale, or with
     * the default date and time format when it has no pattern. "" when there is no moment.
     */
    public static String generateDateTimeStringFromWrapper(Context context, DateTimeWrapper wrapper) {
        if (wrapper == null || wrapper.timestamp == null) {
            return "";
        }

        DateFormat format = TextUtils.isEmpty(wrapper.pattern)
                ? DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, Locale.getDefault())
                : new SimpleDateFormat(wrapper.pattern, Locale.getDefault());
        return format.format(new Date(wrapper.timestamp));
    }

    /**
     * @return the described view of the type, or null for a type that has none
     */
    public static View generateDescribedViewForType(Context context, ViewType viewType) {
        switch (viewType) {
            case ACTIONABLE_SCOREBOARD:
                return new ActionableScoreboardView(context);
            case FEATURED_SHOWS:
                return new FeaturedShowsView(context);
            case VIDEO_SCROLLER:
                return new VideoScroller(context);
            default:
                return null;
        }
    }

    /**
     * Marks a row so that the list's viewport listener checks what of it is on screen.
     */
    public static void setupViewForVisibilityListening(View view) {
        view.setTag(R.id.viewportListening, Boolean.TRUE);
    }

    public static boolean isListeningForVisibility(View view) {
        return Boolean.TRUE.equals(view.getTag(R.id.viewportListening));
    }

    public static View generateSponsorRibbon(Context context, SponsorDescriptor sponsor) {
        SponsorRibbonView sponsorRibbonView = new SponsorRibbonView(context);
        sponsorRibbonView.update(sponsor);
        return sponsorRibbonView;
    }

    /**
     * A view is visible when it and its parents are shown and some of it is on screen.
     */
    public static boolean isViewVisible(View view) {
        return view != null && view.isShown() && view.getGlobalVisibleRect(new Rect());
    }
}
