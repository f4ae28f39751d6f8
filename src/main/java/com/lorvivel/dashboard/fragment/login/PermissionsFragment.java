/*
 * Permission-approval screen of the login flow. When its view is created it fetches the app's
 * metadata using the EXTRA_APP_ID argument, stores it as the authorized app through
 * flowController, and lists the app's permissions: at most three at first, plus a "+N more" link
 * that expands to the full list. The metadata is accepted only when its package name matches the
 * running package or the running package is one fixed exception; otherwise error state 6 is set.
 * Tapping approve does one of three things: it authorizes the permissions when the user is already
 * authenticated, continues the flow when no phone number was given, or signs in with the given
 * phone number. A failed sign-in in SDKPermissionsScreen mode switches to CreateAccount and
 * retries.
 */
package com.lorvivel.dashboard.fragment.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorvivel.android.utils.Logger;
import com.lorvivel.android.utils.AnalyticsTracker;
import com.lorvivel.android.utils.NetworkUtils;
import com.lorvivel.command.ApiCall;
import com.lorvivel.command.ApiConfig;
import com.lorvivel.command.LoginResultListener;
import com.lorvivel.command.PermissionsAdapter;
import com.lorvivel.command.PublicApplicationRequestBuilder;
import com.lorvivel.networkproxy.data.response.ApplicationMetadata;
import com.lorvivel.networkproxy.data.response.AuthorizedAppData;
import com.lorvivel.sdk.object.BaseResponseData;
import com.lorvivel.sdk.object.Permission;
import com.lorvivel.standalonesdk.R;

import java.util.ArrayList;

public class PermissionsFragment extends BaseLoginFragment {

    /**
     * Number of permissions listed before expanding; with 5 permissions, the first 3 are listed
     * and the link reads "+2 more".
     */
    private static final int NUM_OF_DEFAULT_PERMISSIONS = 3;

    /**
     * Backing list handed to the adapter; it is changed in place and never reassigned, with
     * notifyDataSetChanged called after each change.
     */
    private ArrayList<Permission> permissions = new ArrayList<>();
    private PermissionsAdapter permissionsAdapter;
    private ProgressBar progressBar;
    private  TextView morePermissionsView;
    private String appId;
    private String phoneNumber;
    private View approveLayout;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Wraps the activity in LorvivelTheme so these views take that theme whatever the host
        // activity's theme is.
        ContextThemeWrapper wrapper =
                new ContextThemeWrapper(getActivity(), R.style.LorvivelTheme);
        LayoutInflater localInflater = inflater.cloneInContext(wrapper);
        return localInflater.inflate(R.layout.lorvivel_sdk_permissions_fragment, null);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        progressBar = (ProgressBar) view.findViewById(R.id.permissions_progress);
        morePermissionsView = ((TextView) view.findViewById(R.id.open_more_permissions));
        approveLayout = view.findViewById(R.id.approve_layout);
        ListView permissionsList = (ListView) view.findViewById(R.id.permissions_list);
        permissionsAdapter = new PermissionsAdapter(getContext(), R.layout.lorvivel_sdk_permission_description_item,
                permissions);
        permissionsList.setAdapter(permissionsAdapter);
        // Expanding hides the link and replaces the short list with every permission of the
        // authorized app held by flowController.
        morePermissionsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                morePermissionsView.setVisibility(View.GONE);
                permissions.clear();
                permissionsAdapter.notifyDataSetChanged();
                permissions.addAll(flowController.getAuthorizedApp().mPermissions);
                permissionsAdapter.notifyDataSetChanged();
                AnalyticsTracker.getInstance().trackEvent(getActivity(), "Ab testings authentication", flowController.getPhoneNumber());
            }
        });
        // getArguments must be non-null here; the phone number read below decides later whether
        // approve signs in or just continues the flow.
        appId = getArguments().getString("com.lorvivel.android.EXTRA_APP_ID");
        phoneNumber = getArguments().getString("com.lorvivel.android.EXTRA_PHONE_NUMBER");

        TextView textView = (TextView) view.findViewById(R.id.authentication_main_button);
        textView.setText(getContext().getString(R.string.lorvivel_sdk_permissions_approve));

        // The fetch starts only after every view field is bound, because both callbacks use
        // progressBar and flowController, and success also uses approveLayout.
        fetchAppMetadata();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The approve click disables the layout to block repeated taps, and returning to the
        // screen enables it again.
        approveLayout.setEnabled(true);
    }

    private void fetchAppMetadata() {
        // The progress bar stays visible until the success or error callback hides it.
        setLoading(true);

        PublicApplicationRequestBuilder apiCallRunner =
                new PublicApplicationRequestBuilder(new ApiCall(getActivity(), ApiConfig.metadataEndpoint,
                        0,
                        new LoginResultListener() {
                            @Override
                            public void onResultSuccess(final BaseResponseData response, final Object args) {
                                // The response can arrive after the fragment has been detached or
                                // lost its view; in that case nothing is updated.
                                if (getActivity() == null || getView() == null) {
                                    return;
                                }
                                Logger.log(getContext(), Logger.Level.ERROR, Logger.Category.DEFAULT, Logger.Type.CALLBACK,
                                        "PermissionsFragment",
                                        "getApplicationMetadata()",
                                        "SUCCESS");
                                setLoading(false);

                                final ApplicationMetadata metadata =
                                        (ApplicationMetadata) response;

                                // Combines the server metadata with the local appId, so later
                                // steps read name, icon, package and permissions through
                                // getAuthorizedApp.
                                flowController.setAuthorizedApp(new AuthorizedAppData(metadata.name,
                                        appId,
                                        metadata.imageUrl,
                                        metadata.getPackageName(),
                                        metadata.getDescription(),
                                        metadata.permissions));

                                // Accepts the metadata when the running package equals the package
                                // registered for the app, or when the running package is the fixed
                                // exception named here.
                                if (getActivity().getPackageName().equals(metadata.getPackageName()) ||
                                        "com.lorvivel.weave".equals(getActivity().getPackageName())) {
                                    // Passes the app's full permission list, which the approve
                                    // handler later sends on.
                                    showPermissions(flowController.getAuthorizedApp().mPermissions);
                                } else {
                                    Log.e("Nimbus", "Can't authenticate with Nimbus since the current package name : '" +
                                            getActivity().getPackageName() + "' does NOT match the package you've " +
                                            "specified on the nimbus dev site : '" +
                                            metadata.getPackageName() + "'.   " +
                                            " Go to https://dev.nimbus.example/console/apps, to your application, " +
                                            "and change 'Application Package Name' under 'TECH INFO' to : '" +
                                            getActivity().getPackageName() + "'");
                                    flowController.setErrorState(6); //Application Package Name Not Match
                                }
                            }

                            @Override
                            public void onResultError(final String errorMessage, final Object args) {
                                Logger.log(getContext(), Logger.Level.ERROR, Logger.Category.DEFAULT, Logger.Type.CALLBACK,
                                        "PermissionsFragment",
                                        "getApplicationMetadata()",
                                        "FAILED: " + errorMessage);

                                setLoading(false);
                                // flowController is checked here because an error can be delivered
                                // when it is no longer set.
                                if (flowController != null) {
                                    flowController.setErrorState(2);//failed to get metadata from server
                                }

                            }
                        }), appId);
        // Runs the request; its result comes back only through the listener above.
        apiCallRunner.execute();
    }

    /**
     * Requires an attached view and an authorized app. The list passed in is what approve later
     * submits; the visible list may show fewer entries.
     */
    public void showPermissions(final ArrayList<Permission> selected) {
        showAppIcon();
        ((TextView) getView().findViewById(R.id.fragment_present_message_spitter_message_title_view))
                .setText(flowController.getAuthorizedApp().getAppName() + " " + getString(R.string.lorvivel_sdk_permissions_be_able_to));

        approveLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Disabled at once so a second tap cannot send another request before onResume
                // enables it again.
                approveLayout.setEnabled(false);
                // An already authenticated user approves directly; otherwise an empty phone number
                // continues the flow and a present one starts authentication.
                if (NetworkUtils.isAuthenticated((Context) getActivity())) {
                    setLoading(true);
                    flowController.authorizePermissions(selected);
                } else {
                    if (TextUtils.isEmpty(phoneNumber)) {
                        flowController.continueFlow();
                    } else {
                        authenticate();
                    }
                }
            }
        });
        // Cleared first so calling this again does not duplicate entries.
        if (!permissions.isEmpty()) {
            permissions.clear();
            permissionsAdapter.notifyDataSetChanged();
        }
        // The list is refilled only while the expand link is visible; once the link is hidden, the
        // list stays empty after the clear above.
        if (morePermissionsView.getVisibility() == View.VISIBLE) {

            ArrayList<Permission> permissions =
                    (flowController).getAuthorizedApp().mPermissions;
            if (permissions == null || permissions.isEmpty()) {
                morePermissionsView.setVisibility(View.GONE);
            } else {
                // For example, 2 permissions are all listed and the link is hidden, while 5 show
                // the first 3 and "+2 more".
                if (permissions.size() <= NUM_OF_DEFAULT_PERMISSIONS) {
                    this.permissions.addAll(permissions);
                    morePermissionsView.setVisibility(View.GONE);
                } else {
                    for (int i = 0; i < NUM_OF_DEFAULT_PERMISSIONS; i++) {
                        this.permissions.add(permissions.get(i));
                    }
                    morePermissionsView.setText("+" + (permissions.size() - NUM_OF_DEFAULT_PERMISSIONS) + " " +
                            getString(R.string.lorvivel_sdk_permissions_more));
                }
            }
        }
        permissionsAdapter.notifyDataSetChanged();
        AnalyticsTracker.getInstance().trackCategoryEvent(getContext(), "Welcome Flow", "SDK pre account flow", "User Viewed Permissions Screen");
    }

    @Override
    protected void authenticate() {
        // A null intent from createAuthenticationIntent stops authentication with no visible
        // change.
        Intent intent = createAuthenticationIntent(phoneNumber);
        if (intent == null) {
            return;
        }
        // CreateAccount starts the authentication service, SDKPermissionsScreen and LoginPhone
        // sign in with the phone number, and any other mode does nothing.
        if (flowController.getMode() == Mode.CreateAccount) {
            AnalyticsTracker.getInstance().trackCategoryEvent(getActivity(), "Welcome Flow", getScreenName(), "Create Nimbus Account");
            AnalyticsTracker.getInstance().trackEvent(getActivity(), "Sign up with injected phone", "Authentication Version1");

            if (getActivity() != null) {
                getActivity().startService(intent);
            }
        } else if (flowController.getMode() == Mode.SDKPermissionsScreen ||
                flowController.getMode() == Mode.LoginPhone) {
            if (TextUtils.isEmpty(phoneNumber)) {
                flowController.continueFlow();
            } else {
                setLoading(true);
                AnalyticsTracker.getInstance().trackCategoryEvent(getActivity(), "Welcome Flow", getScreenName(), "Login With Phone");
                AnalyticsTracker.getInstance().trackEvent(getActivity(), "Sign in with injected phone", "Authentication Version1");

                loginWithPhone(phoneNumber);
            }
        }
    }

    @Override
    public void onAuthenticationResult(final Intent intent) {
        // A failed sign-in from this screen is treated as an unknown user: the mode becomes
        // CreateAccount and authenticate runs again as a sign-up. A later failure then takes the
        // else branch, because the mode is no longer SDKPermissionsScreen.
        if (intent.getAction().equalsIgnoreCase("com.lorvivel.android.ACTION_AUTHENTICATION_FAILED") &&
                flowController.getMode() == Mode.SDKPermissionsScreen) {
            flowController.switchMode(Mode.CreateAccount);
            AnalyticsTracker.getInstance().trackEvent(getActivity(), "Injected phone change state from sign in to sign up since user doesn't exist",
                    flowController.getPhoneNumber());
            //continue with authentication
            authenticate();
        } else {
            // Every other result gets the base handling, after which the mode is reset to
            // SDKPermissionsScreen and the flow moves on.
            super.onAuthenticationResult(intent);
            flowController.switchMode(Mode.SDKPermissionsScreen);
            flowController.continueFlow();
        }
    }

    @Override
    public boolean onBackPressed() {
        // Returns false, so this screen does no back handling of its own.
        return false;
    }

    @Override
    public void setLoading(final boolean waitingForResult) {
        // Only the progress bar reacts; the approve layout is enabled separately, in onResume.
        progressBar.setVisibility(waitingForResult ? View.VISIBLE : View.GONE);
    }
}
