package elreno.described;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.lifecycle.Lifecycle;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sportinginnovations.elreno.core.R;
import com.sportinginnovations.elreno.fan360.config.screen.ScreenPromptDescriptor;
import com.sportinginnovations.elreno.fan360.config.viewDescriptor.NavigableDescriptor;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import elreno.OS;
import elreno.manager.AuthenticationManager;
import elreno.module.ModuleActivity;
import elreno.module.main.ElrenoLogger;
import elreno.service.retrofit.RetrofitOrganizationService;
import elreno.service.retrofit.provider.RetrofitFan360ServiceProvider;
import elreno.util.ColorUtil;
import elreno.util.LocalizedStringUtil;
import elreno.util.ElrenoNavigator;
import elreno.util.ViewDescriptorUtils;

/**
 * Shows a screen prompt loaded from the organization service and sends the user's response back.
 */
public class ScreenPromptActivity extends ModuleActivity implements Callback<ScreenPromptDescriptor>, OnPromptCompletedListener, SwipeRefreshLayout.OnRefreshListener {
	private static final String ARG_ID = "id";
	private static final String ARG_FINAL_NAV = "finalNav";
	private static final String RESPONDED = "responded";

	private ViewGroup mFragmentContainer;
	private SwipeRefreshLayout mErrorContainer;
	private ScreenPromptDescriptor mScreen; // The current screen state, with the user's input changes
	private ScreenPromptDescriptor mOriginalScreen; // The screen before the user changed any input. So we know if any changes have been made.
	private String mScreenId;
	/**
	 * Stays true until some response is selected. It picks the skip or the next menu item and the
	 * navigation target.
	 */
	private boolean mShouldSkip = true;
	private boolean mResponded;
	private boolean mShowError;
	private TextView mQuestion;

	@Override
	public int getContentResourceID() {
		return R.layout.described_screen_activity;
	}

	@Override
	public void parseExtras(Bundle extras) {
		super.parseExtras(extras);
		if (extras != null && extras.containsKey(ARG_ID)) {
			mScreenId = extras.getString(ARG_ID);
			extras.remove(ARG_ID);
			// A non-empty final-navigation extra keeps failures on this screen with pull to
			// refresh. Without it, failures go to the home screen.
			mShowError = !TextUtils.isEmpty(extras.getString(ARG_FINAL_NAV));
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState != null) {
			// Restored so a recreated activity does not resend a response that has already been
			// accepted.
			mResponded = savedInstanceState.getBoolean(RESPONDED, mResponded);
		}

		mFragmentContainer = findViewById(R.id.fragmentContainer);
		mErrorContainer = findViewById(R.id.errorPullToRefreshContainer);
		mErrorContainer.setOnRefreshListener(this);
		mQuestion = findViewById(R.id.screenPromptQuestion);

		showProgress();
		loadPrompt();
	}

	private void loadPrompt() {
		final RetrofitOrganizationService service = RetrofitFan360ServiceProvider.getRetrofitServiceForClass(this, RetrofitOrganizationService.class);
		final String customerId = AuthenticationManager.getInstance().getAuthenticatedCustomerId(this);
		if (service != null) {
			final Call<ScreenPromptDescriptor> call = service.getScreenPromptById(customerId, mScreenId, getArgumentMap());
			call.enqueue(this);
		}
	}

	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		final ActionBar actionBar = getSupportActionBar();
		// As task root there is nothing to go up to, so home and up are disabled.
		if (actionBar != null && isTaskRoot()) {
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayHomeAsUpEnabled(false);
			actionBar.setDisplayUseLogoEnabled(false);
			actionBar.setHomeButtonEnabled(false);
			actionBar.setDisplayShowTitleEnabled(false);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// So we know whether to send the response again if they return to this screen
		outState.putBoolean(RESPONDED, mResponded);
	}

	@Override
	public void onResponse(Call<ScreenPromptDescriptor> call, Response<ScreenPromptDescriptor> response) {
		mErrorContainer.setRefreshing(false);
		hideProgress();
		if (response != null && response.isSuccessful()) {
			mErrorContainer.setVisibility(View.GONE);
			mFragmentContainer.setVisibility(View.VISIBLE);
			mOriginalScreen = response.body();
			// The list edits mScreen.responses. mOriginalScreen is kept for the equals check in
			// sendScreenResponse.
			mScreen = (ScreenPromptDescriptor) mOriginalScreen.clone();

			initScreen();
		} else {
			ElrenoLogger.showDebugMessage(this, response);
			// A failed HTTP status takes the same path as a network error, with no throwable.
			onFailure(call, null);
		}
	}

	private void initScreen() {
		if (mQuestion != null && !TextUtils.isEmpty(mScreen.name)) {
			final ActionBar actionBar = getSupportActionBar();
			if (actionBar != null && OS.hasLollipopLevel21()) {
				// Move the action bar's elevation to the question so it looks attached to the bar
				mQuestion.setElevation(actionBar.getElevation());
				actionBar.setElevation(0.0f);
			}

			mQuestion.setText(mScreen.name);
			mQuestion.setVisibility(View.VISIBLE);
		}

		if (mScreen.skipTarget != null && ViewDescriptorUtils.isValidNavigation(mScreen.skipTarget)) {
			// If the skip target changed, we need to update with the new string
			supportInvalidateOptionsMenu();
		}

		if (!TextUtils.isEmpty(mScreen.hexBackgroundColor)) {
			int bgColor = ColorUtil.getColorFromHexString(mScreen.hexBackgroundColor);
			// Integer.MIN_VALUE marks a hex string that could not be parsed.
			if (bgColor != Integer.MIN_VALUE) {
				mFragmentContainer.setBackgroundColor(bgColor);
			}
		}

		FanFavoritesListFragment fragment = null;
		// Only LIST and GRID screens get a fragment. Other types leave the container empty.
		if (mScreen.type != null) {
			switch (mScreen.type) {
				case LIST:
				case GRID:
					fragment = FanFavoritesListFragment.newInstance(mScreen.responses, this);
					break;
			}
		}

		if (fragment != null) {
			// commit() throws after the state is saved, so below STARTED the transaction is
			// skipped.
			if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
				getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, fragment).commit();
			}
		}
	}

	@Override
	public void onFailure(Call<ScreenPromptDescriptor> call, Throwable t) {
		mErrorContainer.setRefreshing(false);
		hideProgress();
		if (mShowError) {
			// Show the pull to refresh error container
			mErrorContainer.setVisibility(View.VISIBLE);
			mFragmentContainer.setVisibility(View.GONE);
		} else {
			// Go to the home screen to recover
			startActivity(ElrenoNavigator.getHomeIntent(this));
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem skipItem = menu.findItem(R.id.screenSkipTarget);
		// Added only when absent from the menu. Skip and next are never both visible.
		if (mScreen != null && mScreen.skipTarget != null && skipItem == null && mShouldSkip) {
			// The user hasn't responded yet and they have a skip target. Show the skip menu option.
			skipItem = menu.add(0, R.id.screenSkipTarget, 0, LocalizedStringUtil.getString(this, mScreen.skipTarget.name));
			skipItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}

		MenuItem nextItem = menu.findItem(R.id.screenNextTarget);
		if (mScreen != null && mScreen.nextTarget != null && nextItem == null && !mShouldSkip) {
			// The user responded and they have a next target, which might not be the skip target in some cases. Show the next menu option.
			nextItem = menu.add(0, R.id.screenNextTarget, 0, LocalizedStringUtil.getString(this, mScreen.nextTarget.name));
			nextItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}

		if (skipItem != null) {
			skipItem.setVisible(mShouldSkip);
		}

		if (nextItem != null) {
			nextItem.setVisible(!mShouldSkip);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.screenNextTarget || item.getItemId() == R.id.screenSkipTarget) {
			sendScreenResponse();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void sendScreenResponse() {
		// Sends when nothing is selected and no response was accepted yet, or when the answers
		// differ from the last accepted state. A selected but unchanged screen navigates without a
		// request.
		if ((mShouldSkip && !mResponded) || !mScreen.equals(mOriginalScreen)) {
			// Send the response if the prompt hasn't been answered yet or if the answers changed
			showProgress();
			final RetrofitOrganizationService service =
					RetrofitFan360ServiceProvider.getRetrofitServiceForClass(this, RetrofitOrganizationService.class);
			service.updateScreenPrompt(AuthenticationManager.getInstance().getAuthenticatedCustomerId(this), mScreenId, mScreen)
					.enqueue(new Callback<ResponseBody>() {
						@Override
						public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
							if (response.isSuccessful()) {
								// Don't send this call again if the user navigates back to this screen
								mResponded = true;
								// Resetting the baseline means a later submit with no further
								// edits does not send again.
								mOriginalScreen = (ScreenPromptDescriptor) mScreen.clone();
								hideProgress();
								// Inside the callback, this is the callback itself, so the
								// activity's base context is passed.
								navigateAway(getBaseContext());
							} else {
								ElrenoLogger.showDebugMessage(ScreenPromptActivity.this, response);
								// Resolves to this callback's onFailure, so a generic error is
								// shown with a null throwable instead of the screen's error
								// handling.
								onFailure(call, null);
							}
						}

						@Override
						public void onFailure(Call<ResponseBody> call, Throwable t) {
							hideProgress();
							ElrenoLogger.showGenericError(ScreenPromptActivity.this, t);
						}
					});
		} else {
			navigateAway(this);
		}
	}

	/**
	 * Navigates to the screen to see, depending on final state of the response
	 */
	private void navigateAway(Context context) {
		// Uses skipTarget while mShouldSkip is set, otherwise nextTarget. If the chosen target is
		// null, nothing starts.
		NavigableDescriptor nav = null;
		if (mScreen != null && mScreen.skipTarget != null && mShouldSkip) {
			// Nothing is selected, so use the skip target.
			nav = mScreen.skipTarget;
		}

		if (mScreen != null && mScreen.nextTarget != null && !mShouldSkip) {
			// The user selected a response and there is a nextTarget, navigate to that.
			nav = mScreen.nextTarget;
		}

		if (nav != null) {
			final Intent intent = ElrenoNavigator.generateAuthenticatedIntent(this, nav);
			ElrenoNavigator.handleGA(context, nav);
			// Clearing the task keeps back from returning into the finished prompt flow.
			if (mScreen.last) {
				// This was the last screen in the prompt flow
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			startActivity(intent);
		}
	}

	@Override
	public void onPromptCompleted(boolean isComplete) {
		// Acts only when the state flips. For example, if mShouldSkip is true and isComplete is
		// true, mShouldSkip becomes false and the menu swaps skip for next.
		if (isComplete == mShouldSkip) {
			// A checkbox was checked or unchecked, so we need to update the choice to skip this step
			mShouldSkip = !isComplete;
			supportInvalidateOptionsMenu();
		}
	}

	@Override
	public void onRefresh() {
		// onResponse and onFailure both stop the refresh spinner.
		loadPrompt();
	}
}
