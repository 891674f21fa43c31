/*
 * The view is built in code as a RecyclerView with a vertical linear layout inside a
 * SwipeRefreshLayout. The adapter and the pending Retrofit call are kept across view recreation. A
 * load starts from onViewCreated when there is no adapter yet, from a pull gesture, or from
 * onHiddenChanged when the fragment is shown, and each load cancels the previous call. Responses
 * on a cancelled call or a detached fragment are dropped. Subclasses supply the call, build the
 * first adapter, refill an existing one and decide whether a fresh response differs.
 */
package elreno.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import elreno.module.event.AdapterViewVisibilityCallback;
import elreno.module.main.ElrenoLogger;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A pull-to-refresh list of data loaded through Retrofit. The first successful load builds the
 * adapter; later loads (pull to refresh, or the fragment becoming visible again) clear it and add
 * the new data only when hasContentChanged says so. A failed load keeps what is shown.
 */
public abstract class ElrenoRecyclerFragment<T, A extends RecyclerView.Adapter> extends Fragment {
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRecyclerView;
    private A mAdapter;
    /**
     * This is the only call that may still update the list. It is replaced on each load and
     * cancelled when the view is destroyed.
     */
    private Call<T> mCall;

    /**
     * @return a new call that loads the data of this list
     */
    protected abstract Call<T> generateCall();

    /**
     * Called for the first successful response only; later responses go to addDataToAdapter.
     */
    protected abstract A generateAdapter(T data);

    protected abstract void addDataToAdapter(A adapter, T data);

    /**
     * Asked only when an adapter already exists and the response succeeded; returning false leaves
     * the rows untouched.
     */
    protected abstract boolean hasContentChanged(Response<T> response);

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        mRecyclerView = new RecyclerView(inflater.getContext());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(inflater.getContext()));

        mSwipeRefreshLayout = new SwipeRefreshLayout(inflater.getContext());
        mSwipeRefreshLayout.addView(mRecyclerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                                              ViewGroup.LayoutParams.MATCH_PARENT));
        mSwipeRefreshLayout.setOnRefreshListener(this::loadData);

        return mSwipeRefreshLayout;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A view made again (e.g. back from the back stack) shows the adapter it had.
        if (mAdapter != null) {
            mRecyclerView.setAdapter(mAdapter);
        } else {
            loadData();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (mCall != null) {
            // Cancelling makes a late response see isCanceled and return before it touches views
            // that no longer exist.
            mCall.cancel();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        refreshOnVisible(!hidden);
    }

    /**
     * Called when the fragment is shown again (true) or hidden (false). Showing reloads the data.
     */
    protected void refreshOnVisible(boolean isVisible) {
        // Adapters that track row visibility are told about the container first, whether it is
        // being shown or hidden.
        if (mAdapter instanceof AdapterViewVisibilityCallback) {
            if (isVisible) {
                ((AdapterViewVisibilityCallback) mAdapter).containerVisible(mRecyclerView);
            } else {
                ((AdapterViewVisibilityCallback) mAdapter).containerHidden(mRecyclerView);
            }
        }

        // mRecyclerView is null before onCreateView, so a visibility change before the view exists
        // starts no load.
        if (isVisible && mRecyclerView != null) {
            loadData();
        }
    }

    private void loadData() {
        // A newer load replaces one still running.
        if (mCall != null) {
            mCall.cancel();
        }

        mCall = generateCall();
        mCall.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                // These checks drop a response that arrives after the fragment is detached or
                // after a newer load has replaced this call.
                if (call.isCanceled() || getContext() == null) {
                    return;
                }
                mSwipeRefreshLayout.setRefreshing(false);

                if (!response.isSuccessful()) {
                    ElrenoLogger.showDebugMessage(getContext(), response);
                } else if (mAdapter == null) {
                    mAdapter = generateAdapter(response.body());
                    mRecyclerView.setAdapter(mAdapter);
                } else if (hasContentChanged(response)) {
                    // Only an ElrenoRecyclerAdapter is cleared here; other adapter types are not
                    // cleared, so the new data is added to what they already hold.
                    if (mAdapter instanceof ElrenoRecyclerAdapter) {
                        ((ElrenoRecyclerAdapter) mAdapter).clear();
                    }
                    addDataToAdapter(mAdapter, response.body());
                    // clear and addAll do not notify, so this single notify covers both changes.
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                if (call.isCanceled() || getContext() == null) {
                    return;
                }
                mSwipeRefreshLayout.setRefreshing(false);
                ElrenoLogger.showGenericError(getContext(), t);
            }
        });
    }

    protected void addOnScrollListener(RecyclerView.OnScrollListener listener) {
        mRecyclerView.addOnScrollListener(listener);
    }

    protected RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    protected A getAdapter() {
        return mAdapter;
    }
}
