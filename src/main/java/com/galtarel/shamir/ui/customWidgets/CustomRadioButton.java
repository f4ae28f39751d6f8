/*
 * A row combining a label and a RadioButton, inflated from a layout, with the label taken from the
 * first styled attribute. Check state, listeners and row clicks are forwarded to the inner
 * RadioButton or the outer row. An answer string can be stored alongside. None of these methods
 * checks its child views for null.
 */
package com.galtarel.shamir.ui.customWidgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.galtarel.shamir.R;
import com.galtarel.shamir.utils.GeneralMethods;

public class CustomRadioButton extends LinearLayout
{
    private TextView mTvMainText;
    private RadioButton mRadioButton;
    private LinearLayout mLlMain;
    private Context mContext;
    private String answer;

    public CustomRadioButton(Context context, AttributeSet attributeSet)
    {
        super(context, attributeSet);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_custom_radio_button, this, true);
        this.mContext = context;
        TypedArray a = context.obtainStyledAttributes(attributeSet, R.styleable.CustomRadioButton);
        init(a);
        a.recycle();
    }

    private void init(TypedArray a)
    {
        mTvMainText = findViewById(R.id.tvMain);
        mRadioButton = findViewById(R.id.radioButton);
        mLlMain = findViewById(R.id.linearMain);

        afterInit(a);
    }

    private void afterInit(TypedArray a)
    {
        String mainText = a.getString(0);
        mTvMainText.setText(GeneralMethods.nullCheck(mainText));
    }

    /**
     * Passing true makes the radio button itself unclickable, so taps must go through the row
     * listener set by setClickListener; false makes it clickable again.
     */
    public void setIsWholeRowClickable(boolean isClickable)
    {
        if(isClickable)
        {
            mRadioButton.setClickable(false);
        }
        else
            mRadioButton.setClickable(true);
    }

    private void setRadioButtonListener()
    {
        mRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b)
            {
                mRadioButton.setChecked(!b);
            }
        });
    }

    /**
     * The answer is only stored and returned here; no other method in this class reads it.
     */
    public void setAnswer(String answer)
    {
        this.answer = answer;
    }

    public String getAnswer()
    {
        return answer;
    }

    /**
     * Replaces any listener set earlier on the radio button, since a CompoundButton holds only one
     * checked-change listener.
     */
    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener callback)
    {
        mRadioButton.setOnCheckedChangeListener(callback);
    }

    public void setChecked(boolean flag)
    {
        mRadioButton.setChecked(flag);
    }

    /**
     * Flips the current state, which also fires the checked-change listener if one is set.
     */
    public void setCheckOrUnCheck()
    {
        mRadioButton.setChecked(!mRadioButton.isChecked());
    }

    public void setClickListener(View.OnClickListener onClickListener)
    {
        mLlMain.setOnClickListener(onClickListener);
    }

    public String getText()
    {
        return mTvMainText.getText().toString();
    }
}
