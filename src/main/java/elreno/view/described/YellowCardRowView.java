/*
 * Shows one yellow-card event in a horizontal soccer box score row: the clock, the localized
 * player name and the team logo. The constructor inflates the layout into this view itself, so
 * init finds the child views by id on it.
 */
package elreno.view.described;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sportinginnovations.elreno.core.R;
import com.sportinginnovations.elreno.fan360.config.viewDescriptor.SoccerBoxScoreListDescriptor;

import elreno.util.LocalizedStringUtil;
import elreno.view.SimpleAssetImageView;

public class YellowCardRowView extends SoccerBoxScoreRow {
    public YellowCardRowView(Context context) {
        this(context, null);
    }

    public YellowCardRowView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public YellowCardRowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.soccer_box_score_yellow_card, this);
        setOrientation(LinearLayout.HORIZONTAL);
    }

    /**
     * position is not used. Each call looks the views up again and turns on image retention before
     * starting the logo load.
     */
    @Override
    public void init(SoccerBoxScoreListDescriptor descriptor, int position) {
        ((TextView)findViewById(R.id.timer)).setText(descriptor.clock);
        ((TextView)findViewById(R.id.playersName)).setText(LocalizedStringUtil.getString(getContext(), descriptor.name));
        ((SimpleAssetImageView)findViewById(R.id.teamLogo)).setRetainImage(true);
        ((SimpleAssetImageView)findViewById(R.id.teamLogo)).loadAsset(descriptor.logo);
    }
}
