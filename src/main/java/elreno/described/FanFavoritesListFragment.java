/*
 * Shows a list of selectable responses as checkbox rows and tells a listener whether at least one
 * response is selected. newInstance stores the list and listener in fields, onCreateView builds
 * the RecyclerView with a one-pixel divider, and onActivityCreated then creates the adapter, which
 * reports the starting state at once. Each checkbox change writes back into the shared
 * ScreenResponse objects, so the caller's list changes in place, and every change reports the new
 * overall state. onDestroyView detaches the listener so later row changes are not reported.
 */
package elreno.described;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sportinginnovations.elreno.core.R;
import com.sportinginnovations.elreno.fan360.config.screen.ScreenResponse;

import java.util.List;

import elreno.view.RecyclerDividerDecoration;
import elreno.view.aspectRatio.AspectRatioImageView;

public class FanFavoritesListFragment extends Fragment {


	private List<ScreenResponse> mResponses;
	private FanFavoritesListAdapter mAdapter;
	private RecyclerView mList;
	private OnPromptCompletedListener mListener;


	/**
	 * The list and listener are kept only in fields, not in an arguments Bundle.
	 */
	public static FanFavoritesListFragment newInstance(List<ScreenResponse> responses, OnPromptCompletedListener listener) {
		final FanFavoritesListFragment self = new FanFavoritesListFragment();
		self.setPromptCompletedListener(listener);
		self.setItems(responses);
		return self;
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fanfavorites_list_fragment, container, false);
		mList = v.findViewById(R.id.fanFavoritesRecyclerView);
		mList.setLayoutManager(new LinearLayoutManager(getActivity()));
		RecyclerDividerDecoration decoration = new RecyclerDividerDecoration(ContextCompat.getColor(getContext(), R.color.johns_card_divider), 1);
		mList.addItemDecoration(decoration);
		return v;
	}

	@Override
	public void onDestroyView() {
		if (mAdapter != null) {
			// Clearing the listener stops checkbox changes made after the view is torn down from
			// reaching the listener.
			mAdapter.setOnPromptCompletedListener(null);
		}
		super.onDestroyView();
	}

	@Override
	public void onActivityCreated(Bundle bundle) {
		super.onActivityCreated(bundle);
		// init needs mList, which onCreateView assigns, so the adapter can only be built after the
		// view exists.
		init();
	}

	private void setPromptCompletedListener(final OnPromptCompletedListener listener) {
		mListener = listener;
	}

	private void setItems(List<ScreenResponse> responses) {
		mResponses = responses;
	}

	private void init() {
		mAdapter = new FanFavoritesListAdapter(mResponses, getContext(), mListener);
		mList.setAdapter(mAdapter);
	}


	private static class FanFavoritesListRow extends LinearLayout {


		/**
		 * Despite its capitals, this is a per-row value read from resources when each row is
		 * constructed.
		 */
		private final int DEFAULT_PADDING = getContext().getResources().getDimensionPixelSize(R.dimen.normal_view_margin);
		private AspectRatioImageView mLogo;
		private CheckBox mCheck;
		/**
		 * This value is static, so it is shared by every row: once one logo has been measured,
		 * later rows reuse its width.
		 */
		private static int IMAGE_WIDTH = 0;


		public FanFavoritesListRow(Context context) {
			super(context);
			LayoutInflater.from(context).inflate(R.layout.fanfavorites_list_item, this);
			mLogo = findViewById(R.id.fanfavoritesListItemLogo);
			mLogo.setRetainImage(true);
			mCheck = findViewById(R.id.fanfavoritesListItemCheck);
		}

		public CheckBox getCheckBox() {
			return mCheck;
		}

		public void update(ScreenResponse response) {
			if (response == null) {
				return;
			}

			if (mLogo != null) {
				if (response.asset != null) {
					// Before any logo has a width, padding is deferred to a layout callback. For
					// example, a 48px logo with 16px padding gives a left padding of 64.
					if (IMAGE_WIDTH == 0) {
						// Set the CheckBox padding after we have something that it can reference
						mLogo.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

							@Override
							public void onGlobalLayout() {
								// The listener removes itself only after a layout that gives the
								// logo a nonzero width, so it keeps waiting through zero-width
								// passes.
								if (mCheck != null && mLogo.getWidth() > 0) {
									IMAGE_WIDTH = mLogo.getWidth() + DEFAULT_PADDING;
									mCheck.setPadding(IMAGE_WIDTH, 0, DEFAULT_PADDING, 0);
									mLogo.getViewTreeObserver().removeOnGlobalLayoutListener(this);
								}
							}
						});
					} else {
						mCheck.setPadding(IMAGE_WIDTH, 0, DEFAULT_PADDING, 0);
					}
					mLogo.loadAsset(response.asset);
					mLogo.setVisibility(VISIBLE);
				} else {
					// Without an asset, the logo is hidden and the checkbox gets equal padding on
					// both sides.
					mCheck.setPadding(DEFAULT_PADDING, 0, DEFAULT_PADDING, 0);
					mLogo.clearImageDrawable();
					mLogo.setVisibility(GONE);
				}
			}

			if (mCheck != null) {
				mCheck.setText(response.name);
				// setChecked can fire the change listener attached in onCreateViewHolder when the
				// state differs from the recycled row's.
				mCheck.setChecked(response.selected);
			}
		}
	}

	private static class FanFavoritesListAdapter extends RecyclerView.Adapter<FanFavoritesListAdapter.FanFavoritesListViewHolder> {

		private List<ScreenResponse> mResponses;
		private Context mContext;
		private OnPromptCompletedListener mListener;

		FanFavoritesListAdapter(List<ScreenResponse> responses, Context context, OnPromptCompletedListener listener) {
			mResponses = responses;
			mContext = context;
			setOnPromptCompletedListener(listener);
			// The initial report is true as soon as any response is selected and false otherwise.
			// Nothing is reported when the list or the listener is null.
			if (mResponses != null && mListener != null) {
				for (ScreenResponse response : mResponses) {
					if (response.selected) {
						mListener.onPromptCompleted(true);
						return;
					}
				}
				mListener.onPromptCompleted(false);
			}
		}

		protected class FanFavoritesListViewHolder extends RecyclerView.ViewHolder {
			FanFavoritesListViewHolder(View v) {
				super(v);
			}
		}

		public void setOnPromptCompletedListener(OnPromptCompletedListener listener) {
			mListener = listener;
		}


		@Override
		public int getItemCount() {
			// A null list is treated as empty.
			return mResponses == null ? 0 : mResponses.size();
		}

		@Override
		public FanFavoritesListViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
			final FanFavoritesListRow row = new FanFavoritesListRow(mContext);
			row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			final FanFavoritesListViewHolder holder = new FanFavoritesListViewHolder(row);
			// This CheckBox will update the data source ScreenResponse as the checked state changes
			CheckBox check = row.getCheckBox();
			if (check != null) {
				// The listener is attached once per holder, and the row's position is looked up
				// through the holder each time the state changes.
				check.setOnCheckedChangeListener((buttonView, isChecked) -> updateResponseObject(holder, isChecked));
			}
			return holder;
		}

		@Override
		public void onBindViewHolder(final FanFavoritesListViewHolder holder, final int position) {
			FanFavoritesListRow row = (FanFavoritesListRow) holder.itemView;
			row.update(mResponses.get(position));
		}

		public void updateResponseObject(final FanFavoritesListViewHolder holder, final boolean isChecked) {
			boolean selected = false;
			// Every response sharing this key gets the new state. For keys a, b, a, checking
			// either a marks both of them.
			final String key = mResponses.get(holder.getAdapterPosition()).key;
			// With an empty key, nothing is updated and nothing is reported.
			if (!TextUtils.isEmpty(key)) {
				for (int i = 0; i < mResponses.size(); i++) {
					final ScreenResponse response = mResponses.get(i);
					if (response != null) {
						if (key.equals(response.key)) {
							response.selected = isChecked;
							if (isChecked) {
								// A checked item completes the prompt.
								selected = true;
							}
						}

						// This check runs for every response, so the result is true if any
						// response is still selected, not only the one just changed.
						if (response.selected) {
							selected = true;
						}
					}
				}

				// The listener is null after onDestroyView, so changes made then are not reported.
				if (mListener != null) {
					mListener.onPromptCompleted(selected);
				}
			}
		}
	}
}
