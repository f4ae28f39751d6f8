/*
 * Holds a RecyclerView header row whose text view is looked up once in the constructor, then set
 * from a string resource.
 */
package com.galtarel.shamir.ui.views;

import android.support.annotation.StringRes;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.galtarel.shamir.R;

public class ReportHeaderViewHolder extends RecyclerView.ViewHolder {

    private final TextView mTitle;

    public ReportHeaderViewHolder(View view) {
        super(view);

        mTitle = (TextView) view.findViewById(R.id.report_header_text);
    }

    /**
     * Takes a string resource id rather than literal text, and TextView resolves it through
     * resources.
     */
    public void setHeader(@StringRes int text) {
        mTitle.setText(text);
    }
}
