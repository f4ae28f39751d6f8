package com.galtarel.shamir.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galtarel.shamir.R;

/**
 * Full-screen cover with a progress wheel and a message, shown while the main data loads.
 */
public class LoadingView extends FrameLayout {

    private ProgressBar mProgressBar;
    private TextView mTvText;

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_loading_view, this);
        mProgressBar = findViewById(R.id.progressBar);
        mTvText = findViewById(R.id.tvLoadingText);
        // Consumes touches so the screen under the cover cannot be used while it shows.
        setClickable(true);
    }

    public void toggleProgressBarVisibility(boolean isVisible) {
        mProgressBar.setVisibility(isVisible ? VISIBLE : GONE);
    }

    public void toggleViewVisibility(boolean isVisible) {
        setVisibility(isVisible ? VISIBLE : GONE);
    }

    public void setText(String text) {
        mTvText.setText(text);
    }
}
