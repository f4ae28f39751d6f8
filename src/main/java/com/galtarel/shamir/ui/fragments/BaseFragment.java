/*
 * Inflates a subclass's layout, drives its setup in a fixed order and forwards common UI actions
 * to the host activity. onCreateView inflates the layout id from setLayout and runs beforeInit,
 * init and afterInit on it. It calls the initBaseFragment hook only when both a view and an
 * activity exist. Most helpers act only when the host is a BaseActivity and otherwise do nothing
 * or return false. getRealm instead asks one of three activity types and returns null for any
 * other host.
 */
package com.galtarel.shamir.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.galtarel.shamir.R;
import com.galtarel.shamir.ui.activities.ActivationActivity;
import com.galtarel.shamir.ui.activities.BaseActivity;
import com.galtarel.shamir.ui.activities.MainActivity;
import com.galtarel.shamir.ui.activities.ReportActivity;

import io.realm.Realm;

public abstract class BaseFragment extends Fragment {

	//region parameters
	protected View mContentView;
	//endregion

	//region Default Fragment Methods
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		initBaseMethods();
		// The inflater and container passed in are not used; setContentView inflates the layout
		// through the activity's inflater.
		mContentView = setContentView();
		// If inflation returned null, setInitializeMethods tries once more and skips the three
		// setup calls when that fails too, so onCreateView can return null.
		setInitializeMethods();

		if (mContentView != null && getActivity() != null) {
			initBaseFragment();
		}

		return mContentView;
	}

	private void initBaseMethods() {
	}

	private View setContentView() {
		try {
			int layout = setLayout();
			if (getActivity() != null) {
				// Inflated with a null parent, so the root gets no layout params from a container
				// and they are set below.
				View view = getActivity().getLayoutInflater().inflate(layout, null);
				if (view != null) {
					// we need the view to be the same size as the parent.
					view.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.MATCH_PARENT));
					return view;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public void setInitializeMethods() {
		if (mContentView == null) {
			mContentView = setContentView();
		}
		if (mContentView != null) {
			beforeInit();
			init(mContentView);
			afterInit();
		}
	}

	protected void initBaseFragment() {
	}
	//endregion

	//region Base Activity Helper Methods
	protected void toast(String message) {
		if (getActivity() != null && getActivity() instanceof BaseActivity) {
			((BaseActivity) getActivity()).toast(message);
		}
	}

	protected boolean isPlayServiceAvailable() {
		// Returns false when detached or when the host is not a BaseActivity.
		if (getActivity() != null && getActivity() instanceof BaseActivity) {
			return ((BaseActivity) getActivity()).isPlayServiceAvailable();
		}
		return false;
	}

	protected void showErrorDialog() {
		if (getActivity() != null && getActivity() instanceof BaseActivity) {
			((BaseActivity) getActivity()).showErrorDialog();
		}
	}

	protected void showErrorDialog(String errorMsg) {
		if (getActivity() != null && getActivity() instanceof BaseActivity) {
			((BaseActivity) getActivity()).showErrorDialog(errorMsg);
		}
	}

	protected void blockUI(String text) {
		if (getActivity() != null && getActivity() instanceof BaseActivity) {
			((BaseActivity) getActivity()).blockUI(text);
		}
	}

	protected void blockUI() {
		// Same as blockUI(String), using the please_wait string resource as the text.
		if (getActivity() != null && getActivity() instanceof BaseActivity) {
			((BaseActivity) getActivity()).blockUI(getString(R.string.please_wait));
		}
	}

	protected void showUI() {
		if (getActivity() != null && getActivity() instanceof BaseActivity) {
			((BaseActivity) getActivity()).showUI();
		}
	}

	protected void logout() {
		if (getActivity() != null && getActivity() instanceof BaseActivity) {
			((BaseActivity) getActivity()).logout();
		}
	}

	protected void registerGcm() {
		if (getActivity() != null && getActivity() instanceof BaseActivity) {
			((BaseActivity) getActivity()).registerGcm();
		}
	}

	protected void openTermsOfUserActivity() {
		if (getActivity() != null && getActivity() instanceof BaseActivity) {
			((BaseActivity) getActivity()).openTermsOfUserActivity();
		}
	}

	protected void openPrivatePolicyActivity() {
		if (getActivity() != null && getActivity() instanceof BaseActivity) {
			((BaseActivity) getActivity()).openPrivatePolicyActivity();
		}
	}

	protected void hideKeyboard() {
		if (getActivity() != null && getActivity() instanceof BaseActivity) {
			((BaseActivity) getActivity()).hideKeyboard();
		}
	}

	/**
	 * Only MainActivity, ReportActivity and ActivationActivity supply a Realm. Any other host, or
	 * a detached fragment, gets null, and callers here pass that value on to RealmHelper.
	 */
	protected Realm getRealm() {
		if (getActivity() != null) {
			if (getActivity() instanceof MainActivity) {
				return ((MainActivity) getActivity()).getRealm();
			} else if (getActivity() instanceof ReportActivity) {
				return ((ReportActivity) getActivity()).getRealm();
			} else if (getActivity() instanceof ActivationActivity) {
				return ((ActivationActivity) getActivity()).getRealm();
			}
		}

		return null;
	}

	/**
	 * Empty by default; subclasses may override it to reload their content.
	 */
	public void refreshFragment() {

	}
	//endregion

	//region InitializeSubMethods
	//implemented by each subclass; called in order by setInitializeMethods: beforeInit, init, afterInit
	protected abstract int setLayout();

	protected abstract void beforeInit();

	protected abstract void init(View v);

	protected abstract void afterInit();

	//endregion

}
