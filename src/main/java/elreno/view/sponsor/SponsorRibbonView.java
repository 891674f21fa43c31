package elreno.view.sponsor;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sportinginnovations.elreno.core.R;
import com.sportinginnovations.elreno.fan360.config.viewDescriptor.SponsorDescriptor;

import elreno.manager.FirebaseAnalyticsManager;
import elreno.util.ViewDescriptorUtils;
import elreno.view.SimpleAssetImageView;

/**
 * The sponsor of a row: its text and logo. The first time a sponsor is seen on screen, its asset
 * view event is sent with its metadata and the type of the row it sponsors.
 */
public class SponsorRibbonView extends LinearLayout {
    private static final int LOGO_HEIGHT_DP = 24;

    private final TextView mTextView;
    private final SimpleAssetImageView mLogoView;
    private SponsorDescriptor mSponsor;
    private boolean mViewReported;

    public SponsorRibbonView(Context context) {
        super(context);
        int margin = getResources().getDimensionPixelSize(R.dimen.normal_view_margin);
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
        setPadding(margin, margin / 2, margin, margin / 2);

        mTextView = new TextView(context);
        addView(mTextView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        int logoHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, LOGO_HEIGHT_DP, getResources().getDisplayMetrics());
        mLogoView = new SimpleAssetImageView(context);
        mLogoView.setAdjustViewBounds(true);
        mLogoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        LinearLayout.LayoutParams logoParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, logoHeight);
        logoParams.setMarginStart(margin / 2);
        addView(mLogoView, logoParams);
    }

    public void update(SponsorDescriptor sponsor) {
        // Another sponsor is reported again when it is seen.
        if (mSponsor == null || !mSponsor.equals(sponsor)) {
            mViewReported = false;
        }
        mSponsor = sponsor;

        mTextView.setText(sponsor.text);
        mTextView.setVisibility(TextUtils.isEmpty(sponsor.text) ? GONE : VISIBLE);

        if (TextUtils.isEmpty(sponsor.imageUrl)) {
            mLogoView.setVisibility(GONE);
        } else {
            mLogoView.setVisibility(VISIBLE);
            mLogoView.loadExternalAsset(sponsor.imageUrl);
        }
    }

    /**
     * Sends the sponsor's view event once, when the ribbon is on screen and the sponsor has
     * metadata.
     */
    public void reportViewedIfVisible() {
        if (!mViewReported && mSponsor != null && mSponsor.metadata != null && !mSponsor.metadata.isEmpty()
                && ViewDescriptorUtils.isViewVisible(this)) {
            mViewReported = true;
            FirebaseAnalyticsManager.getInstance(getContext()).sendDescriptorFirebaseEvent(getContext(),
                    R.string.firebase_view_sponsor_asset, mSponsor.parentViewType, mSponsor.metadata);
        }
    }
}
