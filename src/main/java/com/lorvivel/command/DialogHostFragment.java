/*
 * Hosts a Dialog built elsewhere inside a DialogFragment; setDialog must run before the fragment
 * creates its dialog.
 */
package com.lorvivel.command;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class DialogHostFragment extends DialogFragment {

    private Dialog dialog = null;

    public void setDialog(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return dialog;
    }
}
