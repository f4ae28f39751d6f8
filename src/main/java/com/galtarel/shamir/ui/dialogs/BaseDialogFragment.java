/*
 * Supplies the shared frame for the app's dialogs: subclasses declare a layout, whether the user
 * may exit, and handlers for the exit icon, blue button and back key, while this class sets up the
 * window and wires the common views. onCreateView runs a fixed sequence of beforeInit, inflate
 * setLayout(), bind the shared views, init, then afterInit. An isShowing flag, set by show and
 * cleared by onDismiss, keeps one instance from being added twice.
 */
package com.galtarel.shamir.ui.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtarel.shamir.R;
import com.galtarel.shamir.utils.Logger;

public abstract class BaseDialogFragment extends DialogFragment {


    /**
     * Protected so subclasses can fill them; each is null when the subclass layout lacks the
     * matching id.
     */
    protected TextView mTvDialogMessage, mTvDialogTitle;
    private TextView mTvDialogBlueButton;
    private ImageView mImgExit;

    private boolean isShowing = false;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {


        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

            boolean canBeExitByUser = canBeExitByUser();

            // Applied to both the fragment and the live dialog; outside touches never cancel,
            // whatever the subclass returns.
            setCancelable(canBeExitByUser);
            getDialog().setCancelable(canBeExitByUser);
            getDialog().setCanceledOnTouchOutside(false);
        }

        // beforeInit runs before inflation so subclasses can read their arguments; afterInit runs
        // last, after the shared click listeners are set, so a subclass may replace them there.
        beforeInit();
        View v = inflater.inflate(setLayout(), container, false);
        initBaseDialogFeatures(v);
        init(v);
        afterInit();

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Done on start, once the window exists, so the dialog spans the full screen width and
        // wraps its content height.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);

        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }

        boolean canBeExitByUser = canBeExitByUser();

        if (canBeExitByUser) {
            setCancelable(false);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Installed only for exitable dialogs and returns true for every key, consuming it, so
            // back reaches onBackPressListener rather than the default cancel; dialogs returning
            // false never get this listener.
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        onBackPressListener();
                    }
                    return true;
                }
            });
        }

        return dialog;
    }

    protected void openKeyboard() {
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
    }

    private void initBaseDialogFeatures(View v) {
        mImgExit = (ImageView) v.findViewById(R.id.imgExit);
        mTvDialogMessage = (TextView) v.findViewById(R.id.tv_base_dialog_message);
        mTvDialogTitle = (TextView) v.findViewById(R.id.base_dialog_title);
        mTvDialogBlueButton = (TextView) v.findViewById(R.id.tvAppBlueButton);

        // Layouts without an exit icon or blue button skip the listener, so the matching abstract
        // handler is never called for them.
        if (mImgExit != null) {
            mImgExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onDialogExitClickListener();
                }
            });
        }

        if (mTvDialogBlueButton != null) {
            mTvDialogBlueButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onDialogBlueButtonClickListener();
                }
            });
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Clears the flag so the same instance can be shown again after it closes.
        super.onDismiss(dialog);
        setShowing(false);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // A repeated show on an instance that is already showing is ignored.
        // commitAllowingStateLoss lets the add go through after the host has saved its state, and
        // the flag is set only if the commit did not throw.
        if (!isShowing) {
            try {
                FragmentTransaction ft = manager.beginTransaction();
                ft.add(this, tag);
                ft.commitAllowingStateLoss();
                isShowing = true;
            } catch (IllegalStateException e) {
                Logger.Log("FragmentTransaction Exception " + e);
            }

        }
    }

    public boolean isShowing() {
        return isShowing;
    }

    private void setShowing(boolean showing) {
        isShowing = showing;
    }

    /**
     * Decides cancelability and whether the back-key listener is installed.
     */
    abstract boolean canBeExitByUser();

    /**
     * Returns the layout resource id inflated in onCreateView.
     */
    abstract int setLayout();

    abstract void beforeInit();

    abstract void init(View v);

    abstract void afterInit();

    abstract void onDialogExitClickListener();

    abstract void onDialogBlueButtonClickListener();

    abstract void onBackPressListener();


}
