/*
 * Builds one inflated row per team in init, then fills each row's value field by index from the
 * live or pre-game methods. Rows and teams are matched by position only, so later lists are
 * assumed to keep the order used in init.
 */
package elreno.view.described;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sportinginnovations.elreno.core.R;
import com.sportinginnovations.elreno.fan360.config.viewDescriptor.VersusTeam;

import java.util.List;

import elreno.view.SimpleAssetImageView;

/**
 * The sides of a game, one row each in the order given: logo, name, and the score (live) or the
 * record (before the game).
 */
public class MultiFeaturedStatVersusView extends LinearLayout {
    public MultiFeaturedStatVersusView(Context context) {
        this(context, null);
    }

    public MultiFeaturedStatVersusView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MultiFeaturedStatVersusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
    }

    /**
     * Builds one row per team with its logo and name.
     */
    public void init(List<VersusTeam> teams) {
        // Clearing first keeps a second init from adding duplicate rows.
        removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (VersusTeam team : teams) {
            // Inflating without attaching keeps the row's layout params from this parent; addView
            // then attaches it.
            View row = inflater.inflate(R.layout.stat_versus_team_row, this, false);
            ((SimpleAssetImageView) row.findViewById(R.id.versusTeamLogo)).loadExternalAsset(team.logoUrl);
            ((TextView) row.findViewById(R.id.versusTeamName)).setText(team.name);
            addView(row);
        }
    }

    public void handleEventLive(List<VersusTeam> teams) {
        // Stopping at the shorter of the team list and the row count skips surplus teams, or rows
        // that have no team.
        for (int i = 0; i < teams.size() && i < getChildCount(); i++) {
            ((TextView) getChildAt(i).findViewById(R.id.versusTeamValue)).setText(teams.get(i).score);
        }
    }

    public void handlePreGameEvent(List<VersusTeam> teams) {
        // Same index matching as handleEventLive, but it writes the record instead of the score.
        for (int i = 0; i < teams.size() && i < getChildCount(); i++) {
            ((TextView) getChildAt(i).findViewById(R.id.versusTeamValue)).setText(teams.get(i).record);
        }
    }
}
