/*
 * Phone-number entry screen of the login flow. authenticate validates the typed or prefilled
 * number, then either starts the account-creation service in CreateAccount mode or signs in in
 * LoginPhone mode. The approve layout and the keyboard's Done action both call authenticate, and
 * configureInput chooses the keyboard action from the current mode. onAuthenticationResult handles
 * failures: in LoginPhone mode, a failure whose message lacks "exists" switches to CreateAccount
 * and retries, and other failures show the error under the field and return to LoginPhone.
 */
package com.lorvivel.dashboard.fragment.login;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorvivel.android.utils.AnalyticsTracker;
import com.lorvivel.android.utils.DeviceUtils;
import com.lorvivel.android.utils.PhoneNumberValidator;
import com.lorvivel.android.utils.UiUtils;
import com.lorvivel.command.CoreManager;
import com.lorvivel.dashboard.view.CircleImageView;
import com.lorvivel.standalonesdk.R;

public class PhoneAuthFragment extends BaseLoginFragment {

    protected TextInputLayout phoneLayout;
    protected EditText phoneInput;
    protected ProgressBar loadingBar;
    /**
     * Fires only when the action is Done and the field was configured with Done, which
     * configureInput does only in LoginPhone mode; otherwise it returns false and the default
     * editor handling runs.
     */
    protected TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(final TextView textView, final int actionId, final KeyEvent keyEvent) {
            if (actionId == EditorInfo.IME_ACTION_DONE && textView.getImeOptions() == EditorInfo.IME_ACTION_DONE) {
                authenticate();
                return true;
            }
            return false;
        }
    };
    private View termsView;
    private TextView mainButton;
    private View approveLayout;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Inflates through a themed copy of the inflater, so the form uses the custom light
        // material theme.
        ContextThemeWrapper wrapper =
                new ContextThemeWrapper(getActivity(), R.style.lorvivel_sdk_custom_light_material_theme);
        LayoutInflater localInflater = inflater.cloneInContext(wrapper);
        return localInflater.inflate(R.layout.lorvivel_sdk_authentication_fragment, null);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        phoneLayout = (TextInputLayout) view.findViewById(R.id.authentication_fragment_email_edit_text_lyt);
        phoneInput = (EditText) view.findViewById(R.id.authentication_fragment_email_edit_text);
        loadingBar = (ProgressBar) view.findViewById(R.id.authentication_fragment_loading);
        approveLayout = view.findViewById(R.id.approve_layout);
        mainButton = (TextView) view.findViewById(R.id.authentication_main_button);
        termsView = view.findViewById(R.id.login_terms_of_condition);

        view.findViewById(R.id.login_help).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                AnalyticsTracker.getInstance().trackCategoryEvent(getActivity(), "Welcome Flow", getScreenName(), "Tap on Help Link");
                CoreManager.getInstance().sendSupportEmail(getContext());
            }
        });
        // Runs after every view is found, because the listeners and configureInput read these
        // fields.
        bindButtonListeners();
        configureInput();
        showAppIcon();
        phoneInput.setOnEditorActionListener(editorActionListener);
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence charSequence, final int i, final int i1, final int i2) {

            }

            @Override
            public void onTextChanged(final CharSequence charSequence, final int i, final int i1, final int i2) {

            }

            @Override
            public void afterTextChanged(final Editable editable) {
                // Any edit clears the error shown under the field.
                phoneLayout.setError(null);
            }
        });
        phoneInput.setInputType(InputType.TYPE_CLASS_PHONE);
        // Prefills the field only when a non-empty EXTRA_PHONE_NUMBER argument was passed.
        if (getArguments() != null) {
            String phoneNumber = getArguments().getString("com.lorvivel.android.EXTRA_PHONE_NUMBER", null);
            if (!TextUtils.isEmpty(phoneNumber)) {
                phoneInput.setText(phoneNumber);
            }
        }
        // setLoading(false) later replaces this label with the create-account string.
        mainButton.setText(getString(R.string.lorvivel_sdk_get_activation_code));
    }

    protected void bindButtonListeners() {
        approveLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                authenticate();
            }
        });
        termsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Records the tap, then opens the terms page in the browser.
                AnalyticsTracker.getInstance().trackEvent(getActivity(), "Terms and conditions click", flowController.getPhoneNumber());
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.nimbus.example/terms.html"));
                getActivity().startActivity(browserIntent);
            }
        });
    }

    @Override
    public boolean onBackPressed() {
        // Records the event and returns false, so the screen does no back handling of its own.
        AnalyticsTracker.getInstance().trackEvent(getActivity(), "Back pressed from phone screen", flowController.getPhoneNumber());
        return false;
    }

    @Override
    public void onAuthenticationResult(final Intent intent) {
        String errorMsg = intent.getStringExtra("com.lorvivel.android.EXTRA_HUMAN_ERROR");
        // Only the failure action is handled; any other result is ignored by this override.
        if (intent.getAction().equalsIgnoreCase("com.lorvivel.android.ACTION_AUTHENTICATION_FAILED")) {
            // For example, in LoginPhone mode a null message switches to sign-up and retries,
            // while a message containing "exists" shows that message under the field.
            if (flowController.getMode() == BaseLoginFragment.Mode.LoginPhone
                    && (TextUtils.isEmpty(errorMsg) || !errorMsg.contains("exists"))) {
                flowController.switchMode(Mode.CreateAccount);
                AnalyticsTracker.getInstance().trackEvent(getActivity(), "Enter phone change state from sign in to sign up since user doesn't exist",
                        flowController.getPhoneNumber());
                //continue with authentication
                authenticate();
            } else {
                super.onAuthenticationResult(intent);
                // Shows the server message, or the generic failure text when the message is empty.
                phoneLayout.setError(TextUtils.isEmpty(errorMsg) ?
                        getResources().getString(R.string.lorvivel_sdk_authentication_failed) : errorMsg);
                AnalyticsTracker.getInstance().trackEvent(getActivity(), "User enter invalid sms", flowController.getPhoneNumber());
                // A failure in any mode, including CreateAccount, leaves the screen in LoginPhone
                // mode.
                flowController.switchMode(BaseLoginFragment.Mode.LoginPhone);
            }
        }
    }

    public void configureInput() {
        if (flowController != null) {
            // Passes the current mode back to switchMode before the mode is read for the keyboard
            // setup.
            flowController.switchMode(flowController.getMode());
            if (flowController.getMode() == Mode.CreateAccount) {
                // CreateAccount gets Next, so editorActionListener ignores the action key; only
                // LoginPhone gets Done and submits from the keyboard.
                phoneInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            } else {
                phoneInput.setImeOptions(flowController.getMode() == Mode.LoginPhone
                        ? EditorInfo.IME_ACTION_DONE : EditorInfo.IME_ACTION_NEXT);
                // The phone hint is set only outside CreateAccount.
                phoneLayout.setHint(getResources().getString(R.string.lorvivel_sdk_phone));
            }
            AnalyticsTracker.getInstance().trackScreen(getActivity(), getScreenName());
        }
    }

    @Override
    public void setLoading(final boolean waitingForResult) {
        // Locks the form while a request runs; the button text becomes four spaces until loading
        // ends.
        phoneLayout.setEnabled(!waitingForResult);
        termsView.setEnabled(!waitingForResult);
        loadingBar.setVisibility(waitingForResult ? View.VISIBLE : View.GONE);
        approveLayout.setEnabled(!waitingForResult);
        mainButton.setText(waitingForResult ? "    " : getString(R.string.lorvivel_sdk_create_my_lorvivel));
    }

    @Override
    protected void authenticate() {
        if (flowController != null) {
            Mode mode = flowController.getMode();
            // Hides the keyboard before validation, so it closes even when the number is rejected.
            UiUtils.hideKeyboard(phoneInput);

            String phoneNumber = phoneInput.getEditableText().toString();
            // Both modes require isPhoneValid; an invalid number is only tracked and no request is
            // sent.
            if (isPhoneValid()) {
                if (mode == Mode.CreateAccount) {
                    AnalyticsTracker.getInstance().trackCategoryEvent(getActivity(), "Welcome Flow", getScreenName(), "Create Nimbus Account");
                    AnalyticsTracker.getInstance().trackEvent(getActivity(), "Sign up with enter phone", "Authentication Version1");

                    Intent intent = createAuthenticationIntent(phoneInput.getEditableText().toString());
                    // Returning on a null intent skips setLoading and clearError, so the form
                    // stays enabled.
                    if (intent == null) {
                        return;
                    }
                    setLoading(true);
                    getActivity().startService(intent);
                } else if (mode == Mode.LoginPhone) {
                    // An empty number sets the invalid-number error and returns before any loading
                    // starts.
                    if (TextUtils.isEmpty(phoneNumber)) {
                        phoneLayout.setError(getResources().getString(R.string.lorvivel_sdk_error_msg_invalidate_phone_number));
                        AnalyticsTracker.getInstance().trackEvent(getActivity(), "User enter invalid phone number", flowController.getPhoneNumber());
                        return;
                    }
                    setLoading(true);
                    AnalyticsTracker.getInstance().trackCategoryEvent(getActivity(), "Welcome Flow", getScreenName(), "Login With Phone");
                    AnalyticsTracker.getInstance().trackEvent(getActivity(), "Sign in with enter phone", "Authentication Version1");

                    loginWithPhone(phoneNumber);
                }
                // Runs after either mode branch once a request has started; a mode that is neither
                // also clears the error.
                clearError();
            } else {
                AnalyticsTracker.getInstance().trackEvent(getActivity(), "User enter invalid phone number", flowController.getPhoneNumber());
            }
        }
    }

    protected void clearError() {
        phoneLayout.setError("");
    }

    protected boolean isPhoneValid() {
        return PhoneNumberValidator.validatePhoneNumber(getContext(), phoneLayout, phoneInput.getText().toString());
    }

    public String getPhoneNumber() {
        // Returns null rather than an empty string when the field is blank.
        return !TextUtils.isEmpty(phoneInput.getText().toString()) ? phoneInput.getText().toString() : null;
    }

    public boolean isBackHandled() {
        return false;
    }

    @Override
    public void showAppIcon() {
        // Requires an attached view and an authorized app already stored in flowController; the
        // icon loads from that app's image URL.
        DeviceUtils.loadCircleImage((CircleImageView) getView().findViewById(R.id.app_icon),
                flowController.getAuthorizedApp().mImageUrl);
    }
}
