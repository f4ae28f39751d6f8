/*
 * A composite text field made of an EditText inside a TextInputLayout, plus a separate error
 * label, configured once from XML attributes. The constructor inflates the layout, then init()
 * finds the three children and calls afterInit(). afterInit applies the length limit, input type,
 * hint, optional password toggle and error-label visibility. Callers then read and write the text,
 * attach listeners and show errors through methods that forward to the inner EditText or label.
 */
package com.galtarel.shamir.ui.customWidgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.design.widget.TextInputLayout;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtarel.shamir.R;
import com.galtarel.shamir.utils.GeneralMethods;

public class CustomEditText extends LinearLayout
{
    private TextView mTvErrorMessage;
    private EditText mEtInput;
    private TextInputLayout mTextInputLayout;
    private Context mContext;

    public CustomEditText(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.mContext = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_custom_edit_text, this, true);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.customEditText);
        init(a);
        a.recycle();
    }

    private void init(TypedArray a)
    {
        mTvErrorMessage = findViewById(R.id.tvErrorMessage);
        mEtInput = findViewById(R.id.etInput);
        mTextInputLayout = findViewById(R.id.inputLayout);

        afterInit(a);
    }

    private void afterInit(TypedArray a)
    {
        String errorMessage = a.getString(1);
        String hint = a.getString(2);
        // Attributes are read by position: 1 is the error text, 2 the hint, 4 the maximum length
        // (default 50), 0 the input type (default plain text), 3 the password toggle and 5 whether
        // the error label is removed.
        int maxLength = a.getInt(4, 50);
        int inputType = a.getInt(0, InputType.TYPE_CLASS_TEXT);
        boolean isNeedPasswordToggle = a.getBoolean(3, false);
        a.getBoolean(6, true);
        boolean isErrorMessageGone = a.getBoolean(5, false);

        mTvErrorMessage.setText(GeneralMethods.nullCheck(errorMessage));
        // The error text is set in advance but hidden. INVISIBLE keeps its space reserved, so the
        // field does not shift when setErrorMessage shows it later.
        setErrorMessageVisibility(INVISIBLE);
        // setFilters replaces any filters from the layout with one length filter, so by default
        // the field accepts at most 50 characters.
        mEtInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        mEtInput.setInputType(inputType);
        mTextInputLayout.setHint(GeneralMethods.nullCheck(hint));

        if(isNeedPasswordToggle)
        {
            mTextInputLayout.setPasswordVisibilityToggleDrawable(R.drawable.password_icon_selector);
            mTextInputLayout.setPasswordVisibilityToggleEnabled(true);
        }

        // GONE overrides the earlier INVISIBLE, so the label takes no space until setErrorMessage
        // makes it visible.
        if(isErrorMessageGone)
            setErrorMessageVisibility(GONE);
    }

    public void setErrorMessageVisibility(int visibility)
    {
        if(mTvErrorMessage != null)
            mTvErrorMessage.setVisibility(visibility);
    }

    /**
     * A null message is ignored, so the label keeps its text and visibility. Any non-null message,
     * even an empty one, makes the label visible.
     */
    public void setErrorMessage(String strErrorMessage)
    {
        if(mTvErrorMessage!= null && strErrorMessage!=null)
        {
            mTvErrorMessage.setVisibility(VISIBLE);
            mTvErrorMessage.setText(strErrorMessage);
        }
    }

    public String getText()
    {
        return mEtInput != null ? mEtInput.getText().toString() :"";
    }

    /**
     * Null text is ignored and the field keeps its content; pass "" to clear it.
     */
    public void setText(String text)
    {
        if(mEtInput != null && text!=null)
            mEtInput.setText(text);
    }

    public void requestEditTextFocus()
    {
        if(mEtInput != null)
            mEtInput.requestFocus();
    }

    public void addTextChangedListener(TextWatcher textWatcher)
    {
        if(mEtInput != null && textWatcher != null)
            mEtInput.addTextChangedListener(textWatcher);
    }

    public void setOnEditorActionListener(TextView.OnEditorActionListener callback)
    {
        if(mEtInput != null)
            mEtInput.setOnEditorActionListener(callback);
    }

    public void setFocusChangeListener(View.OnFocusChangeListener callback)
    {
        if(mEtInput != null)
            mEtInput.setOnFocusChangeListener(callback);
    }

    public void focus()
    {
        if(mEtInput != null)
            mEtInput.requestFocus();
    }

    public void removeFocus()
    {
        if(mEtInput != null)
            mEtInput.clearFocus();
    }
}
