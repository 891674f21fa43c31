/*
 * Binds a list of ViewDescriptor items to RecyclerView rows, building one described view per
 * ViewType, keeping an optional sponsor ribbon as each row's last child and giving the final row a
 * bottom margin. getItemViewType encodes a row as its ViewType ordinal, and onCreateViewHolder
 * maps that back, falling back to a 1-pixel empty view when the code is out of range or no view is
 * generated. Video rows are tracked in a set from window attach until recycle; attached rows whose
 * player is set up go to the shared VideoScrollListener when autoplay is allowed. A viewport
 * scroll listener is added on RecyclerView attach, removed on detach, and receives the container
 * visibility callbacks.
 */
package elreno.module.event;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sportinginnovations.elreno.core.R;
import com.sportinginnovations.elreno.fan360.config.viewDescriptor.ViewDescriptor;
import com.sportinginnovations.elreno.fan360.config.viewDescriptor.ViewType;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import elreno.module.main.view.ElrenoViewHolder;
import elreno.module.video.ElrenoExoPlayerHelper;
import elreno.module.video.ElrenoVideoViewListener;
import elreno.module.video.VideoScrollListener;
import elreno.util.ViewDescriptorUtils;
import elreno.view.SharedRecyclerViewPool;
import elreno.view.ElrenoRecyclerAdapter;
import elreno.view.described.DescribedView;
import elreno.view.described.ElrenoRecyclerAnimateUpAnimationIMPL;
import elreno.view.listeners.ViewViewportScrollListener;
import elreno.view.sponsor.SponsorRibbonView;

public class ElrenoDescribedViewAdapter extends ElrenoRecyclerAdapter<ViewDescriptor, ElrenoViewHolder>
        implements AdapterViewVisibilityCallback {
    private static final int SPONSOR_RIBBON_ID = R.id.sponsorRibbonView;
    private final Context mContext;
    private ViewViewportScrollListener mViewVisibilityScrollListener;
    /**
     * One pool per ViewType, created on first use, so every nested list of the same row type
     * reuses view holders from the same pool.
     */
    private Map<ViewType, RecyclerView.RecycledViewPool> mRecyclerViewPoolMap = new HashMap<>();
    /**
     * Holds rows that are ElrenoVideoViewListener, from window attach until recycle; the bulk
     * pause, release and setup methods walk this set.
     */
    private Set<ElrenoVideoViewListener> mVideoListeners = new HashSet<>();
    private VideoScrollListener mVideoScrollListener;

    public ElrenoDescribedViewAdapter(Context context, VideoScrollListener videoScrollListener, List<ViewDescriptor> dataSet) {
        super(dataSet);
        mContext = context;
        mVideoScrollListener = videoScrollListener;

        if(mContext != null){
            setElrenoAdapterAnimation(new ElrenoRecyclerAnimateUpAnimationIMPL(context));
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // A new listener is made on every attach, so the field always holds the one added to the
        // most recently attached RecyclerView, and detach removes that one.
        mViewVisibilityScrollListener = new ViewViewportScrollListener();
        recyclerView.addOnScrollListener(mViewVisibilityScrollListener);
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        recyclerView.removeOnScrollListener(mViewVisibilityScrollListener);
    }

    @NonNull
    @Override
    public ElrenoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ElrenoViewHolder viewHolder;
        Context parentContext = parent.getContext();

        try{
            // viewType is an ordinal from getItemViewType; the Integer.MIN_VALUE code used for a
            // null descriptor or type throws ArrayIndexOutOfBoundsException here and lands in the
            // catch below.
            ViewType vt = ViewType.values()[viewType];
            View itemView = (vt != null) ? ViewDescriptorUtils.generateDescribedViewForType(mContext, vt) : null;

            if (itemView != null) {
                // Views with their own inner list share the pool for their type instead of each
                // keeping a private one.
                if(itemView instanceof SharedRecyclerViewPool){
                    RecyclerView.RecycledViewPool recyclerPool = getRecyclerPoolForView(vt);
                    ((SharedRecyclerViewPool) itemView).setRecycledViewPool(recyclerPool);
                }

                ViewDescriptorUtils.setupViewForVisibilityListening(itemView);
                itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                                    ViewGroup.LayoutParams.WRAP_CONTENT));
                viewHolder = new ElrenoViewHolder<>(itemView, viewType);
            } else {
                // A 1-pixel-high placeholder still gives the adapter a holder while taking almost
                // no space; the catch below builds the same placeholder.
                View emptyView = new View(parentContext);
                emptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
                viewHolder = new ElrenoViewHolder<>(emptyView, viewType);
            }
        } catch(ArrayIndexOutOfBoundsException e){
            View emptyView = new View(parentContext);
            emptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            viewHolder = new ElrenoViewHolder<>(emptyView, viewType);
        }

        return viewHolder;
    }

    /**
     * Lazily creates the pool for a type, so repeated calls for one type return the same instance.
     */
    private RecyclerView.RecycledViewPool getRecyclerPoolForView(ViewType viewType){
        if(!mRecyclerViewPoolMap.containsKey(viewType)) {
            mRecyclerViewPoolMap.put(viewType, new RecyclerView.RecycledViewPool());
        }

        return mRecyclerViewPoolMap.get(viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull ElrenoViewHolder holder, int position) {
        ViewDescriptor viewDescriptor = getItem(position);

        // Only DescribedView rows are initialised; placeholder views skip straight to the margin
        // handling.
        if (viewDescriptor != null && viewDescriptor.type != null && holder.itemView instanceof DescribedView) {
            ((DescribedView)holder.itemView).init(viewDescriptor);

            if(((DescribedView)holder.itemView).supportsSponsorRibbon()){
                // A ribbon, when present, is always the last child, so only that child is checked;
                // with 3 children lastChildIndex is 2 and a new ribbon goes in at index 3.
                int lastChildIndex = ((DescribedView)holder.itemView).getChildCount() - 1;
                View lastView = ((DescribedView)holder.itemView).getChildAt(lastChildIndex);
                if(viewDescriptor.sponsor != null){
                    // The sponsor records its parent row type before the ribbon is generated or
                    // updated.
                    viewDescriptor.sponsor.parentViewType = viewDescriptor.type;

                    // getChildAt returns null for an out-of-range index, so a row with no children
                    // (index -1) gets no ribbon; otherwise a missing ribbon is created, and an
                    // existing one is updated only if it is a SponsorRibbonView.
                    if(lastView != null && lastView.getId() != SPONSOR_RIBBON_ID){
                        View sponsorRibbonView = ViewDescriptorUtils.generateSponsorRibbon(mContext, viewDescriptor.sponsor);
                        sponsorRibbonView.setId(SPONSOR_RIBBON_ID);
                        ((DescribedView)holder.itemView).addView(sponsorRibbonView, lastChildIndex + 1);
                    } else if(lastView instanceof SponsorRibbonView){
                        ((SponsorRibbonView) lastView).update(viewDescriptor.sponsor);
                    }
                } else if(lastView != null && lastView.getId() == SPONSOR_RIBBON_ID){
                    ((DescribedView) holder.itemView).removeView(lastView);
                }
            }
        }

        // Only the last row, unless it is a DATA_ROW, gets a bottom margin of dock_size. A row
        // rebound elsewhere loses it again.
        if(position == getItemCount() - 1 && (viewDescriptor == null || viewDescriptor.type != ViewType.DATA_ROW)){
            // The params set in onCreateViewHolder are plain ViewGroup.LayoutParams with no
            // margins, so they are copied into MarginLayoutParams before the margin is set.
            ViewGroup.MarginLayoutParams margins = new ViewGroup.MarginLayoutParams(holder.itemView.getLayoutParams());

            margins.bottomMargin = holder.itemView.getContext().getResources().getDimensionPixelOffset(R.dimen.dock_size);
            holder.itemView.setLayoutParams(margins);
        } else if(holder.itemView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams){
            ((ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams()).bottomMargin = 0;
        }
    }

    @Override
    public long getItemId(int position) {
        // Distinct ids can share a hash code, and a descriptor without an id gets -1.
        String id = getItem(position).id;
        return (id != null) ? id.hashCode() : -1L;
    }

    @Override
    public int getItemViewType(int position) {
        int viewType;
        ViewDescriptor viewDescriptor = getItem(position);

        if (viewDescriptor != null && viewDescriptor.type != null) {
            viewType = viewDescriptor.type.ordinal();
        }
        else {
            // Integer.MIN_VALUE lies outside ViewType.values(), so onCreateViewHolder turns it
            // into the empty placeholder row.
            viewType = Integer.MIN_VALUE;
        }

        return viewType;
    }

    @Override
    public void onViewDetachedFromWindow(ElrenoViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        
        // A detached video row is paused and leaves the scroll listener but stays in
        // mVideoListeners until it is recycled.
        if(holder.itemView instanceof ElrenoVideoViewListener){
            ((ElrenoVideoViewListener) holder.itemView).onPause();
            mVideoScrollListener.removeVideo((ElrenoVideoViewListener)holder.itemView);
        }
    }

    @Override
    public void onViewAttachedToWindow(ElrenoViewHolder holder) {
        super.onViewAttachedToWindow(holder);

        if(holder.itemView instanceof ElrenoVideoViewListener){
            mVideoListeners.add((ElrenoVideoViewListener)holder.itemView);

            // A non-null result from setupPlayer means a player exists; only then, and only when
            // autoplay is allowed, is the row given to the scroll listener.
            if(((ElrenoVideoViewListener) holder.itemView).setupPlayer() != null){
                if(ElrenoExoPlayerHelper.shouldAutoPlay(mContext)) {
                    mVideoScrollListener.addVideo((ElrenoVideoViewListener)holder.itemView);
                }
            }
        }
    }

    @Override
    public void onViewRecycled(ElrenoViewHolder holder) {
        // The player is released and the row leaves the tracked set before the holder is handed
        // back for reuse.
        if(holder.itemView instanceof ElrenoVideoViewListener){
            ((ElrenoVideoViewListener) holder.itemView).releasePlayer();
            mVideoListeners.remove(holder.itemView);
        }

        super.onViewRecycled(holder);
    }

    /**
     * Calls equals on viewType, so a null type throws NullPointerException.
     */
    protected boolean viewDescriptorIsComm(ViewType viewType) {
       return viewType.equals(ViewType.BANNER_COMM_ROW)
               || viewType.equals(ViewType.INFO_COMM_ROW)
               || viewType.equals(ViewType.POLL_COMM_ROW)
               || viewType.equals(ViewType.SURVEY_COMM_ROW);
    }

    public void pauseVideos(){
        for(ElrenoVideoViewListener videoViewListener : mVideoListeners) {
            videoViewListener.onPause();
        }
    }

    public void releaseVideos(){
        for(ElrenoVideoViewListener videoViewListener : mVideoListeners) {
            videoViewListener.releasePlayer();
        }
    }

    /**
     * Players are set up again for every tracked row first, so the scroll listener has players to
     * start when it plays the latest visible video.
     */
    public void setupVideos(){
        for(ElrenoVideoViewListener videoViewListener : mVideoListeners) {
            videoViewListener.setupPlayer();
        }

        mVideoScrollListener.playLatestVisibleVideo(true);
    }

    @Override
    public void containerVisible(RecyclerView recyclerView) {
        // Before the adapter is attached the listener is null and visibility callbacks are
        // ignored.
        if(mViewVisibilityScrollListener != null){
            mViewVisibilityScrollListener.containerVisible(recyclerView);
        }
    }

    @Override
    public void containerHidden(RecyclerView recyclerView) {
        if(mViewVisibilityScrollListener != null){
            mViewVisibilityScrollListener.containerHidden(recyclerView);
        }
    }
}
