package com.lorvivel.dashboard.view.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.lorvivel.android.utils.FontManager;

/**
 * Text view in the SDK's medium font; it keeps the default font while the font is still loading.
 */
public class RobotoMediumTextView extends TextView {

    public RobotoMediumTextView(Context context) {
        super(context);
        applyFont(context);
    }

    public RobotoMediumTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(context);
    }

    private void applyFont(Context context) {
        if (isInEditMode()) {
            return;
        }
        Typeface typeface = FontManager.getInstance(context.getApplicationContext()).getRobotoMediumTypeface();
        if (typeface != null) {
            setTypeface(typeface);
        }
    }
}
