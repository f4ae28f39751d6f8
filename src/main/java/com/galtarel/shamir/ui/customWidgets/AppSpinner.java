/*
 * Wraps a spinner in a composite row made of a text label, a CustomSpinner, a frame and an arrow
 * image, all inflated from one layout and set up from XML attributes. The constructor inflates the
 * layout, init() finds the children, and afterInit() applies the attributes, in that order, since
 * afterInit writes to the views that init found. Every public method forwards to the inner label
 * or spinner and first checks that child for null. If a child was never found, a call does
 * nothing, getText returns "" and getSelectedItemPosition returns -1.
 */
package com.galtarel.shamir.ui.customWidgets;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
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

public class AppSpinner extends LinearLayout
{
    private TextView mTvSpinner;
    private CustomSpinner mCustomSpinner;
    private FrameLayout mFlMain;
    private LinearLayout mLlContent;
    private ImageView mImgArrow;
    private Context mContext;

    public AppSpinner(final Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.mContext = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.layout_app_spinner, this);
        // In the layout editor preview, the child lookups and attributes are skipped, so the
        // preview shows the raw layout and every child field stays null.
        if (!view.isInEditMode())
        {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.spinner);
            init();
            afterInit(a);
            a.recycle();
        }
    }

    private void init()
    {
        mTvSpinner = findViewById(R.id.tvSpinner);
        mCustomSpinner = findViewById(R.id.customSpinner);
        mFlMain = findViewById(R.id.frameMain);
        mLlContent = findViewById(R.id.linearContent);
        mImgArrow = findViewById(R.id.imgSpinnerArrow);
    }

    private void afterInit(TypedArray a)
    {
        if(a != null)
        {
            // Styled attributes are read by position: index 3 is the label text, index 0 the
            // full-width flag and index 1 the arrow drawable.
            CharSequence text = a.getString(3);
            if (text != null)
                mTvSpinner.setText(GeneralMethods.nullCheck(text.toString()));

            // When the flag is set, the frame gets new LayoutParams that fill the parent's width
            // with wrapped height, replacing whatever the layout file declared.
            boolean isMatchParent = a.getBoolean(0, false);
            if(isMatchParent)
            {
                LayoutParams param = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                mFlMain.setLayoutParams(param);
            }
            Drawable arrowImage = a.getDrawable(1);
            // Falls back to the default drop-down arrow when no drawable attribute is given.
            if(arrowImage == null)
                arrowImage = getResources().getDrawable(R.drawable.ic_arrow_drop_down_black_24dp);
            mImgArrow.setImageDrawable(arrowImage);
            // When this GeneralMethods check returns true, the arrow is tinted with the azure
            // color; otherwise it keeps the drawable's own colors.
            if(GeneralMethods.isAfflelouVersion())
            {
                mImgArrow.setColorFilter(ContextCompat.getColor(mContext, R.color.azure));
            }
        }
    }

    public void setText(String text)
    {
        if(mTvSpinner != null)
            mTvSpinner.setText(GeneralMethods.nullCheck(text));
    }

    public void setAdapter(BaseAdapter adapter)
    {
        if(adapter != null && mCustomSpinner !=null)
            mCustomSpinner.setAdapter(adapter);
    }

    public void detachFromWindow()
    {
        if(mCustomSpinner != null)
            mCustomSpinner.onDetachedFromWindow();
    }

    public void setSpinnerBackground(int resourceID)
    {
        if(mCustomSpinner != null)
            mCustomSpinner.setBackgroundResource(resourceID);
    }

    /**
     * The listener goes on the outer frame, not the spinner, so a tap anywhere on the row triggers
     * it. A null callback is ignored and any earlier listener stays.
     */
    public void setClickListener(OnClickListener callback)
    {
        if(mFlMain != null && callback != null)
            mFlMain.setOnClickListener(callback);
    }

    /**
     * Overridden so touch listeners reach the inner spinner instead of this container; a null
     * callback leaves the earlier listener in place.
     */
    @Override
    public void setOnTouchListener(OnTouchListener callback)
    {
        if(mCustomSpinner != null && callback !=null)
            mCustomSpinner.setOnTouchListener(callback);
    }

    public String getText()
    {
        return mTvSpinner != null ? mTvSpinner.getText().toString() : "";
    }

    public void addTextChangedListener(TextWatcher textWatcher)
    {
        if(mTvSpinner != null)
            mTvSpinner.addTextChangedListener(textWatcher);
    }

    public void setSelection(int position)
    {
        if(mCustomSpinner != null)
            mCustomSpinner.setSelection(position);
    }

    public int getSelectedItemPosition()
    {
        return mCustomSpinner != null ? mCustomSpinner.getSelectedItemPosition() : -1;
    }

    /**
     * Hides the soft keyboard of the given activity whenever the spinner opens; closing does
     * nothing. A null activity means no listener is installed.
     */
    public void setSpinnerEventsListener(final Activity activity)
    {
        if(activity != null && mCustomSpinner != null)
        {
            mCustomSpinner.setSpinnerEventsListener(new OnSpinnerEventsListener()
            {
                @Override
                public void onSpinnerOpened()
                {
                    KeyboardUtil.hideKeyboard(activity);
                }

                @Override
                public void onSpinnerClosed()
                {
                }
            });
        }
    }
}
