package com.lorvivel.dashboard.fragment.login;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import com.lorvivel.android.service.CommandService;
import com.lorvivel.android.utils.DeviceUtils;
import com.lorvivel.dashboard.activity.AppAuthenticationLightActivity;
import com.lorvivel.dashboard.activity.FlowController;
import com.lorvivel.dashboard.view.CircleImageView;
import com.lorvivel.networkproxy.data.response.AuthorizedAppData;
import com.lorvivel.standalonesdk.R;

/**
 * A step of the login flow. The hosting activity is both the flow controller and the login host;
 * it passes each authentication broadcast to the shown step through onAuthenticationResult.
 */
public abstract class BaseLoginFragment extends Fragment {

    public enum Mode {
        SDKPermissionsScreen,
        LoginPhone,
        CreateAccount,
        SDKChangePhone
    }

    protected FlowController flowController;
    protected AppAuthenticationLightActivity loginHost;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FlowController) {
            flowController = (FlowController) context;
        }
        if (context instanceof AppAuthenticationLightActivity) {
            loginHost = (AppAuthenticationLightActivity) context;
        }
    }

    @Override
    public void onDetach() {
        flowController = null;
        loginHost = null;
        super.onDetach();
    }

    public abstract void setLoading(boolean loading);

    /**
     * Starts this step's authentication request; steps that send one override it.
     */
    protected void authenticate() {
    }

    /**
     * Called with ACTION_AUTHENTICATION_COMPLETE, _PHONE, _CONFIRMATION or _FAILED; the request has
     * ended, so loading stops.
     */
    public void onAuthenticationResult(Intent intent) {
        setLoading(false);
    }

    /**
     * @return true when the step consumed the back press
     */
    public boolean onBackPressed() {
        return false;
    }

    public boolean handleBackPressed() {
        return onBackPressed();
    }

    /**
     * The sign-up request (command 2) for this phone number, or null without an activity or a
     * number.
     */
    protected Intent createAuthenticationIntent(String phone) {
        if (getActivity() == null || TextUtils.isEmpty(phone)) {
            return null;
        }
        Intent intent = new Intent(getActivity(), CommandService.class);
        intent.putExtra("com.lorvivel.android.EXTRA_COMMAND", 2);
        intent.putExtra("com.lorvivel.android.EXTRA_PHONE_NUMBER", phone);
        return intent;
    }

    /**
     * Sends the login request (command 1) for this phone number.
     */
    protected void loginWithPhone(String phone) {
        if (getActivity() == null) {
            return;
        }
        Intent intent = new Intent(getActivity(), CommandService.class);
        intent.putExtra("com.lorvivel.android.EXTRA_COMMAND", 1);
        intent.putExtra("com.lorvivel.android.EXTRA_PHONE_NUMBER", phone);
        getActivity().startService(intent);
    }

    public String getScreenName() {
        return getClass().getSimpleName();
    }

    protected void initViews() {
        showAppIcon();
    }

    /**
     * Shows the authorized app's image in the step's app_icon view, when it has one.
     */
    public void showAppIcon() {
        View view = getView();
        if (view == null || flowController == null) {
            return;
        }
        View icon = view.findViewById(R.id.app_icon);
        AuthorizedAppData authorizedApp = flowController.getAuthorizedApp();
        if (icon instanceof CircleImageView && authorizedApp != null) {
            DeviceUtils.loadCircleImage((CircleImageView) icon, authorizedApp.mImageUrl);
        }
    }
}
