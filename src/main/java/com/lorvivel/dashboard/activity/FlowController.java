/*
 * Contract that the login fragments call on flowController to report error codes, read and switch
 * the login mode, store and read the authorized app data and phone number, submit permissions for
 * approval and move the login flow to its next step.
 */
package com.lorvivel.dashboard.activity;

import com.lorvivel.dashboard.fragment.login.BaseLoginFragment;
import com.lorvivel.networkproxy.data.response.AuthorizedAppData;
import com.lorvivel.sdk.object.Permission;

import java.util.ArrayList;

public interface FlowController {

    void setErrorState(int errorMsg);

    //******* STATE **********
    BaseLoginFragment.Mode getMode();

    //******* APP ID **********
    AuthorizedAppData getAuthorizedApp();

    void setAuthorizedApp(AuthorizedAppData appId);

    //******* PHONE NUMBER ********
    String getPhoneNumber();

    //******* ACTIONS **********

    void authorizePermissions(ArrayList<Permission> permissionsToBeAuthorized);

    boolean switchMode(BaseLoginFragment.Mode mode);

    void continueFlow();
}
