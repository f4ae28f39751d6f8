/*
 * A composite view with two labels, a counter text and a bottom text, inflated from a layout and
 * filled from XML attributes. Setters can change either label later, and each value passes through
 * GeneralMethods.nullCheck. The styled attributes are obtained before the layout is inflated, but
 * they are read only after init() has found both labels.
 */
package com.galtarel.shamir.ui.customWidgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtarel.shamir.R;
import com.galtarel.shamir.utils.GeneralMethods;

public class CountDownWidget extends LinearLayout
{
    private TextView mTvCounterText,mTvBottomText;
    private FrameLayout mFlRow;
    private Context mContext;

    public CountDownWidget(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.mContext = context;
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        TypedArray typedArray = context.obtainStyledAttributes(attrs,R.styleable.widget_counter);

        inflater.inflate(R.layout.layout_counter, this);
        init();
        afterInit(typedArray);
        typedArray.recycle();
    }

    private void init()
    {
        mTvCounterText = findViewById(R.id.tvCounterText);
        mTvBottomText = findViewById(R.id.tvBottomText);
    }

    private void afterInit(TypedArray typedArray)
    {
        if(typedArray != null)
        {
            String textCount, textBottom;
            // Index 1 gives the counter text and index 0 the bottom text. A missing attribute
            // leaves the layout's own text unchanged.
            textCount = typedArray.getString(1);
            textBottom = typedArray.getString(0);

            if(textCount != null)
                mTvCounterText.setText(GeneralMethods.nullCheck(textCount));

            if(textBottom != null)
                mTvBottomText.setText(GeneralMethods.nullCheck(textBottom));
        }
    }

    public void setDefaultCustomButtonStyle()
    {
    }

    public void setBoldCustomButtonStyle()
    {
    }

    /**
     * Does nothing if the counter label was not found in the inflated layout.
     */
    public void setCounterText(String count)
    {
        if(mTvCounterText != null)
            mTvCounterText.setText(GeneralMethods.nullCheck(count));
    }

    public void setBottomText(String text)
    {
        if(mTvBottomText != null)
            mTvBottomText.setText(GeneralMethods.nullCheck(text));
    }
}
