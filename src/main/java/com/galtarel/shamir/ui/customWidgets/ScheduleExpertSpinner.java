/*
 * Wraps a CustomSpinner with a title text and an icon in one inflated layout. Outside the layout
 * editor the constructor finds the children and copies the title and icon from XML attributes. In
 * edit mode that step is skipped, so the child fields stay null, which is why each public method
 * checks them before forwarding. Getters then fall back to an empty string and position -1.
 */
package com.galtarel.shamir.ui.customWidgets;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtarel.shamir.R;
import com.galtarel.shamir.ui.interfaces.OnSpinnerEventsListener;
import com.galtarel.shamir.utils.CustomSpinner;
import com.galtarel.shamir.utils.GeneralMethods;
import com.galtarel.shamir.utils.KeyboardUtil;

public class ScheduleExpertSpinner extends LinearLayout {

    private CustomSpinner mCustomSpinner;
    private TextView mTvSpinner;
    private LinearLayout mLlContent;
    private FrameLayout mFlMain;
    private ImageView mImgSpinnerIcon;

    private Context mContext;

    public ScheduleExpertSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View root = inflater.inflate(R.layout.layout_schedule_expert_spinner, this);

        // In the layout editor only the inflated layout is shown, without view lookup or attribute
        // handling.
        if (!root.isInEditMode()) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.spinnerScheduleExpert);

            init();
            afterInit(a);
            a.recycle();
        }
    }

    private void init() {
        mTvSpinner = findViewById(R.id.tvSpinner);
        mCustomSpinner = findViewById(R.id.customSpinner);
        mFlMain = findViewById(R.id.frameMain);
        mLlContent = findViewById(R.id.linearContent);
        mImgSpinnerIcon = findViewById(R.id.imgSpinnerIcon);
    }

    private void afterInit(TypedArray a) {
        if (a != null) {
            // attribute index 1: spinner title text
            String text = a.getString(1);
            // When the attribute is absent getString returns null and the title from the layout is
            // kept; an absent icon likewise keeps the layout's icon.
            if (text != null) {
                mTvSpinner.setText(GeneralMethods.nullCheck(text.toString()));
            }
            // attribute index 0: spinner icon
            Drawable imgIcon = a.getDrawable(0);
            if (imgIcon != null) {
                mImgSpinnerIcon.setImageDrawable(imgIcon);
            }
        }
    }

    public void setText(String text) {
        if (mTvSpinner != null) {
            mTvSpinner.setText(GeneralMethods.nullCheck(text));
        }
    }

    /**
     * A null adapter is ignored, so the spinner keeps whatever adapter it had.
     */
    public void setAdapter(BaseAdapter adapter) {
        if (adapter != null && mCustomSpinner != null) {
            mCustomSpinner.setAdapter(adapter);
        }
    }

    public void detachFromWindow() {
        if (mCustomSpinner != null) {
            mCustomSpinner.onDetachedFromWindow();
        }
    }

    public void setSpinnerBackground(int res) {
        if (mCustomSpinner != null) {
            mCustomSpinner.setBackgroundResource(res);
        }
    }

    /**
     * A null listener is ignored rather than clearing an existing one, so taps on the main frame
     * cannot be unset through this method.
     */
    public void setClickListener(OnClickListener listener) {
        if (mFlMain != null && listener != null) {
            mFlMain.setOnClickListener(listener);
        }
    }

    /**
     * Overridden to route touch events to the inner spinner instead of this layout; a null
     * listener is ignored.
     */
    @Override
    public void setOnTouchListener(OnTouchListener listener) {
        if (mCustomSpinner != null && listener != null) {
            mCustomSpinner.setOnTouchListener(listener);
        }
    }

    /**
     * Returns the title text view's content, not the spinner's selected item.
     */
    public String getText() {
        return mTvSpinner != null ? mTvSpinner.getText().toString() : "";
    }

    public void addTextChangedListener(TextWatcher listener) {
        if (mTvSpinner != null) {
            mTvSpinner.addTextChangedListener(listener);
        }
    }

    public void setSelection(int position) {
        if (mCustomSpinner != null) {
            mCustomSpinner.setSelection(position);
        }
    }

    public int getSelectedItemPosition() {
        return mCustomSpinner != null ? mCustomSpinner.getSelectedItemPosition() : -1;
    }

    /**
     * Hides the soft keyboard of the given activity whenever the spinner opens; closing does
     * nothing. A null activity leaves the spinner's events listener unchanged.
     */
    public void setSpinnerEventsListener(Activity activity) {
        if (activity != null && mCustomSpinner != null) {
            mCustomSpinner.setSpinnerEventsListener(new OnSpinnerEventsListener() {
                @Override
                public void onSpinnerOpened() {
                    KeyboardUtil.hideKeyboard(activity);
                }

                @Override
                public void onSpinnerClosed() {

                }
            });
        }
    }
}
