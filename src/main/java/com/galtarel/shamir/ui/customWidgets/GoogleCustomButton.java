/*
 * Inflates a button layout and fills its single label from the first attribute of the googleButton
 * styleable. The constructor is the only entry point, and no method changes the label afterwards.
 */
package com.galtarel.shamir.ui.customWidgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtarel.shamir.R;
import com.galtarel.shamir.utils.GeneralMethods;

public class GoogleCustomButton extends LinearLayout
{
    private TextView mTvButtonText;
    private Context mContext;

    public GoogleCustomButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_google_button, this, true);
        this.mContext = context;

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.googleButton);
        init(a);
        a.recycle();
    }

    private void init(TypedArray a)
    {
        mTvButtonText = findViewById(R.id.tvButtonText);
        afterInit(a);
    }

    private void afterInit(TypedArray a)
    {
        // The attribute is read before recycle() is called in the constructor. A null value is
        // passed through GeneralMethods.nullCheck before setText.
        String buttonText = a.getString(0);
        mTvButtonText.setText(GeneralMethods.nullCheck(buttonText));
    }
}
