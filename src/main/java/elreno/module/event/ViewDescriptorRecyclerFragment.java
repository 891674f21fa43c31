/*
 * Turns a ViewDescriptorConfig into the rows of an ElrenoDescribedViewAdapter and drives that
 * adapter's videos through the fragment lifecycle. parseDescriptorsFromWrapper feeds both adapter
 * creation and later data additions: it drops invalid descriptors, puts the hero first and merges
 * with the list stored from the previous parse. That list is replaced on every non-null parse,
 * including the one in hasContentChanged, so the order of calls changes what the next parse
 * returns. A VideoScrollListener made in onCreate is added to the list in onCreateView, passed to
 * the adapter, and has its bounds reset on each global layout.
 */
package elreno.module.event;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.annotation.Nullable;

import com.sportinginnovations.elreno.fan360.config.ViewDescriptorConfig;
import com.sportinginnovations.elreno.fan360.config.viewDescriptor.ViewDescriptor;
import com.sportinginnovations.elreno.fan360.config.viewDescriptor.ViewType;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

import elreno.module.video.VideoScrollListener;
import elreno.view.ElrenoRecyclerFragment;

public abstract class ViewDescriptorRecyclerFragment extends
        ElrenoRecyclerFragment<ViewDescriptorConfig, ElrenoDescribedViewAdapter> {
    /**
     * The merged list from the most recent parse; once set, later parses only append comm rows
     * with new ids.
     */
    private List<ViewDescriptor> mPreviousDescriptors;
    private VideoScrollListener mVideoScrollListener;

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mVideoScrollListener = new VideoScrollListener();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Relies on onCreate having already created the listener.
        addOnScrollListener(mVideoScrollListener);

        return view;
    }

    @Override
    protected void addDataToAdapter(ElrenoDescribedViewAdapter adapter, ViewDescriptorConfig data) {
        adapter.addAll(parseDescriptorsFromWrapper(data));
    }

    @Override
    protected ElrenoDescribedViewAdapter generateAdapter(ViewDescriptorConfig data) {
        View view = getRecyclerView();
        view.getViewTreeObserver()
            .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Bounds are recomputed from the recycler view on every layout pass, so size
                    // changes reach the video listener.
                    mVideoScrollListener.setupBounds(view);
                }
            });

        return new ElrenoDescribedViewAdapter(getContext(), mVideoScrollListener, parseDescriptorsFromWrapper(data));
    }

    private List<ViewDescriptor> parseDescriptorsFromWrapper(ViewDescriptorConfig viewDescriptorContainer) {
        // A null config yields an empty list and leaves the stored descriptors untouched.
        if (viewDescriptorContainer == null) {
            return new ArrayList<>();
        }

        // Get the ViewDescriptors from the response and parse them
        List<ViewDescriptor> remoteViewDescriptors = viewDescriptorContainer.viewDescriptors;
        List<ViewDescriptor> finalViewDescriptors = new ArrayList<>();
        if(remoteViewDescriptors != null) {
            // Put hero block at top
            if(viewDescriptorContainer.heroDescriptor != null){
                // Edits the config's own list in place, inserting the hero at index 0 before
                // filtering.
                remoteViewDescriptors.add(0, viewDescriptorContainer.heroDescriptor);
            }

            // Walking backwards keeps removal from shifting unvisited items; removing index 2 of 4
            // leaves indices 0 and 1 where they were.
            for(int i = remoteViewDescriptors.size() - 1; i >= 0; i--){
                ViewDescriptor remoteViewDescriptor = remoteViewDescriptors.get(i);

                if(remoteViewDescriptor == null || !remoteViewDescriptor.hasValidData()){
                    remoteViewDescriptors.remove(i);
                }
            }
        }

        // Add old descriptors to new list
        if (mPreviousDescriptors != null) {
            finalViewDescriptors.addAll(mPreviousDescriptors);
        }

        // Add new comm descriptors that we don't already have
        if(mPreviousDescriptors != null) {
            if (remoteViewDescriptors != null) {
                remoteViewDescriptors.forEach(viewDescriptor -> {
                    if (viewDescriptorIsComm(viewDescriptor.type) && !alreadyInList(finalViewDescriptors, viewDescriptor)) {
                        finalViewDescriptors.add(viewDescriptor);
                    }
                });
            }
        } else if (remoteViewDescriptors != null) {
            // First parse, or after clearPreviousViewDescriptors: all filtered remote descriptors
            // are kept.
            finalViewDescriptors.addAll(remoteViewDescriptors);
        }

        // Stored even when empty, so the next parse takes the merge branch.
        mPreviousDescriptors = finalViewDescriptors;

        return finalViewDescriptors;
    }

    private boolean alreadyInList(List<ViewDescriptor> finalViewDescriptors, ViewDescriptor viewDescriptor) {
        // Compares ids ignoring case; a listed descriptor with a null id throws
        // NullPointerException.
        return finalViewDescriptors.stream()
                .anyMatch(deduplicationViewDescriptor -> deduplicationViewDescriptor.id.equalsIgnoreCase(viewDescriptor.id));
    }

    @Override
    protected boolean hasContentChanged(Response<ViewDescriptorConfig> response) {
        final List<ViewDescriptor> currentDescriptors = mPreviousDescriptors;
        // Parsing here also replaces mPreviousDescriptors, so the current list is captured first.
        final List<ViewDescriptor> newDescriptors = parseDescriptorsFromWrapper(response.body());

        // An empty parse result reports no change; with no current list, any other result is one.
        if (newDescriptors.size() == 0) {
            return false;
        }
        if (currentDescriptors == null || currentDescriptors.size() != newDescriptors.size()) {
            return true;
        }
        // Descriptors are compared pairwise by position, so the same items in another order count
        // as changed if their content differs.
        for (int i = 0; i < currentDescriptors.size(); i++) {
            ViewDescriptor currentViewDescriptor = currentDescriptors.get(i);
            ViewDescriptor newViewDescriptor = newDescriptors.get(i);
            if (currentViewDescriptor.hasContentChanged(newViewDescriptor)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void refreshOnVisible(boolean isVisible) {
        super.refreshOnVisible(isVisible);

        // Videos are touched only once both the view and the adapter exist.
        if(getRecyclerView() != null && getAdapter() != null) {
            if(isVisible) {
                getAdapter().setupVideos();
            } else {
                getAdapter().pauseVideos();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        if(getAdapter() != null) {
            // Players are released on stop; onResume sets them up again when the fragment is
            // visible to the user.
            getAdapter().releaseVideos();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if(getUserVisibleHint() && getRecyclerView() != null && getAdapter() != null) {
            getAdapter().setupVideos();
        }
    }

    protected List<ViewDescriptor> getPreviousDescriptors() {
        return mPreviousDescriptors;
    }

    protected void clearPreviousViewDescriptors(){
        // The next parse then takes every valid remote descriptor instead of only new comm rows.
        mPreviousDescriptors = null;
    }

    private boolean viewDescriptorIsComm(ViewType viewType) {
        return viewType.equals(ViewType.BANNER_COMM_ROW)
                || viewType.equals(ViewType.INFO_COMM_ROW)
                || viewType.equals(ViewType.POLL_COMM_ROW)
                || viewType.equals(ViewType.SURVEY_COMM_ROW);
    }
}
