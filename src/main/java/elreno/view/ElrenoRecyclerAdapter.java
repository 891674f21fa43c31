package elreno.view;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A RecyclerView adapter over its own copy of a list. clear and addAll change the list without
 * notifying; the caller notifies once it is done. The animation, when set, runs as rows attach
 * and detach.
 */
public abstract class ElrenoRecyclerAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private final List<T> mDataSet = new ArrayList<>();
    private ElrenoAdapterAnimation mElrenoAdapterAnimation;

    public ElrenoRecyclerAdapter(List<T> dataSet) {
        if (dataSet != null) {
            mDataSet.addAll(dataSet);
        }
    }

    public T getItem(int position) {
        return mDataSet.get(position);
    }

    @Override
    public int getItemCount() {
        return mDataSet.size();
    }

    public void addAll(Collection<T> items) {
        mDataSet.addAll(items);
    }

    public void clear() {
        mDataSet.clear();
    }

    public void setElrenoAdapterAnimation(ElrenoAdapterAnimation elrenoAdapterAnimation) {
        mElrenoAdapterAnimation = elrenoAdapterAnimation;
    }

    @Override
    public void onViewAttachedToWindow(@NonNull VH holder) {
        super.onViewAttachedToWindow(holder);

        if (mElrenoAdapterAnimation != null) {
            mElrenoAdapterAnimation.onViewAttachedToWindow(holder);
        }
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull VH holder) {
        super.onViewDetachedFromWindow(holder);

        if (mElrenoAdapterAnimation != null) {
            mElrenoAdapterAnimation.onViewDetachedFromWindow(holder);
        }
    }
}
