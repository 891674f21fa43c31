package elreno.view.listeners;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sportinginnovations.elreno.core.R;

import elreno.util.ViewDescriptorUtils;
import elreno.view.sponsor.SponsorRibbonView;

/**
 * Tracks whether the list is on screen. While it is, each scroll (and the list being shown again)
 * tells the sponsor ribbons of the rows set up for visibility listening that they may be seen.
 */
public class ViewViewportScrollListener extends RecyclerView.OnScrollListener {
    private boolean mContainerVisible = true;

    public void containerVisible(RecyclerView recyclerView) {
        mContainerVisible = true;
        checkVisibleViews(recyclerView);
    }

    public void containerHidden(RecyclerView recyclerView) {
        mContainerVisible = false;
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        if (mContainerVisible) {
            checkVisibleViews(recyclerView);
        }
    }

    private void checkVisibleViews(RecyclerView recyclerView) {
        if (recyclerView == null) {
            return;
        }

        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View child = recyclerView.getChildAt(i);
            if (ViewDescriptorUtils.isListeningForVisibility(child)) {
                View ribbon = child.findViewById(R.id.sponsorRibbonView);
                if (ribbon instanceof SponsorRibbonView) {
                    ((SponsorRibbonView) ribbon).reportViewedIfVisible();
                }
            }
        }
    }
}
