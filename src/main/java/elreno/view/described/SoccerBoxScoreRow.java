/*
 * Base for rows that subclasses fill from a soccer box-score descriptor. Its constructors only
 * pass their arguments to LinearLayout.
 */
package elreno.view.described;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.sportinginnovations.elreno.fan360.config.viewDescriptor.SoccerBoxScoreListDescriptor;

/**
 * A row of a soccer box score, filled from one entry.
 */
public abstract class SoccerBoxScoreRow extends LinearLayout {
    public SoccerBoxScoreRow(Context context) {
        super(context);
    }

    public SoccerBoxScoreRow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SoccerBoxScoreRow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * position picks which entry of the descriptor this row shows.
     */
    public abstract void init(SoccerBoxScoreListDescriptor descriptor, int position);
}
