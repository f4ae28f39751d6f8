package com.galtarel.shamir.ui.dialogs;

import android.app.Dialog;
import android.view.Window;

import com.galtarel.shamir.R;
import com.galtarel.shamir.ui.activities.BaseActivity;

/**
 * Non-cancelable progress dialog that blocks the user while a request runs.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(BaseActivity activity) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.fragment_loading);
        setCancelable(false);
    }
}
