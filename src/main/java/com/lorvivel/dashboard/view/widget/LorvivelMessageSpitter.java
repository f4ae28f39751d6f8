package com.lorvivel.dashboard.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A message panel: subclasses inflate their layout into it and bind its views. The action
 * listener receives the panel's main action.
 */
public abstract class LorvivelMessageSpitter extends LinearLayout {

    protected OnClickListener actionListener;

    public LorvivelMessageSpitter(Context context, AttributeSet attrs) {
        super(context, attrs);
        setUp();
    }

    public LorvivelMessageSpitter(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setUp();
    }

    private void setUp() {
        setOrientation(VERTICAL);
        inflateLayout();
        initViews();
    }

    public void setActionListener(OnClickListener actionListener) {
        this.actionListener = actionListener;
    }

    protected abstract void inflateLayout();

    protected void initViews() {
    }
}
