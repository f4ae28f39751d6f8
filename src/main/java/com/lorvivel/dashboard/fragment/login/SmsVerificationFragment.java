/*
 * Shows the screen where the user enters the SMS code sent to their phone, and sends that code to
 * be checked. Once the view is built, switchMode sets up the approve button, the keyboard Done
 * action and the resend link. The button and Done action lead to submitCode, and the link sends a
 * resend request. Both requests start CommandService with an Intent that carries a command number
 * and extras. The phone confirmation token comes from the arguments and goes out with every code.
 * On API 19 and up with RECEIVE_SMS granted, a receiver fills the code from incoming texts and
 * submits it, and onAuthenticationResult ends loading and shows an error when the check fails.
 */
package com.lorvivel.dashboard.fragment.login;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Telephony;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.telephony.SmsMessage;
import android.text.Html;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.lorvivel.android.service.CommandService;
import com.lorvivel.android.utils.AnalyticsTracker;
import com.lorvivel.android.utils.DeviceUtils;
import com.lorvivel.android.utils.UiUtils;
import com.lorvivel.dashboard.view.widget.RobotoMediumTextView;
import com.lorvivel.standalonesdk.R;

/**
 * Overrides setLoading, handleBackPressed and onAuthenticationResult from its base, and uses the
 * inherited loginHost for the mode and for analytics.
 */
public class SmsVerificationFragment extends BaseLoginFragment {

    /**
     * Progress view that setLoading(true) shows while a code request is pending.
     */
    private View loadingView;

    /**
     * Link under the button. Its text moves between the resend, sending and sent strings, fading
     * on each change.
     */
    private TextSwitcher linkSwitcher;

    private Button approveButton;

    private EditText codeInput;

    /**
     * Full number from the arguments. The screen shows only its last four digits, and a resend
     * request sends all of it.
     */
    private String phoneNumber;

    /**
     * Holds the error text for a missing code, no network or a rejected code. submitCode clears it
     * on each attempt.
     */
    private TextInputLayout phoneLayout;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Wraps the activity in the SDK theme before inflating, so these views get that theme's
        // styling instead of the host activity's.
        ContextThemeWrapper parentContext = new ContextThemeWrapper(getActivity(), R.style.lorvivel_sdk_custom_light_material_theme);
        LayoutInflater customInflater = inflater.cloneInContext(parentContext);

        // Null parent means the view is not attached here. The framework adds the returned view to
        // the container.
        View layout = customInflater.inflate(R.layout.lorvivel_sdk_phone_verification_fragment, null);

        return layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        loadingView = view.findViewById(R.id.phone_verification_fragment_loading_true);
        linkSwitcher = (TextSwitcher)view.findViewById(R.id.switcher_link);
        linkSwitcher.setInAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.lorvivel_sdk_fade_in_long));
        linkSwitcher.setOutAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.lorvivel_sdk_fade_out_long));
        // The factory builds the two TextViews the switcher swaps between. Each setText fades the
        // shown one out and the other one in.
        linkSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                TextView t = new RobotoMediumTextView(getActivity());
                t.setTextColor(getActivity().getResources().getColor(R.color.lorvivel_sdk_blue_btn));
                t.setGravity(Gravity.CENTER);
                t.setPadding(10, 10, 10, 10);
                t.setTextSize(14);
                return t;
            }
        });
        // setCurrentText sets the text without animation. switchMode replaces it right away when
        // loginHost is set.
        linkSwitcher.setCurrentText(getString(R.string.lorvivel_sdk_phone_verification_fragment_why_we_need_your_phone_number));
        approveButton = (Button)view.findViewById(R.id.phone_verification_fragment_phone_details_approve_btn);
        codeInput = (EditText)view.findViewById(R.id.phone_verification_code);
        // getArguments is dereferenced here, so the fragment must be created with an arguments
        // Bundle. A missing number key gives null.
        phoneNumber = getArguments().getString("com.lorvivel.android.EXTRA_PHONE_NUMBER", null);
        // Without loginHost, switchMode is skipped, and the button, resend link and Done action
        // get none of the listeners it sets.
        if (loginHost != null) {
            switchMode(loginHost.getMode());
        }
        if (getArguments() != null) {
            // Stores the token before any code can be submitted, since submitCode sends it with
            // each request.
            setPhoneConfirmationToken(getArguments().getString("com.lorvivel.android.EXTRA_PHONE_CONFIRMATION_TOKEN"));
        }

        initViews();

        phoneLayout = (TextInputLayout) view.findViewById(R.id.phone_verification_layout);

        // Builds HTML of the form "<sent1> <b>*****6789</b>. <sent2>". For example, the number
        // 5551236789 gives lastDigits "6789", shown in bold after five asterisks.
        StringBuilder builder = new StringBuilder();
        builder.append(getString(R.string.lorvivel_sdk_phone_sent1));
        builder.append(" <b>*****");
        // A null or empty number leaves lastDigits empty, so only the asterisks show.
        String lastDigits = TextUtils.isEmpty(phoneNumber) ? "" : phoneNumber.substring(phoneNumber.length() - 4, phoneNumber.length());
        builder.append(lastDigits).append("</b>. ");
        builder.append(getString(R.string.lorvivel_sdk_phone_sent2));

        ((TextView)view.findViewById(R.id.verification_text)).setText(Html.fromHtml(builder.toString()));

        // Logs the tap, puts the host in SDKChangePhone mode, then goes back to the previous
        // screen.
        getView().findViewById(R.id.change_phone_number).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                AnalyticsTracker.getInstance().trackEvent(getActivity(), "Change phone number from sms screen click", loginHost.getPhoneNumber());
                loginHost.setMode(Mode.SDKChangePhone);
                getActivity().onBackPressed();
            }
        });

        // getMessagesFromIntent needs API 19, so the receiver is registered only from that level
        // with RECEIVE_SMS granted. The BROADCAST_SMS argument accepts broadcasts only from
        // senders holding that permission.
        if (Build.VERSION.SDK_INT >= 19)
        {
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.RECEIVE_SMS) == PackageManager.PERMISSION_GRANTED)
            {
                getActivity().registerReceiver(smsReceiver, new IntentFilter(Telephony.Sms.Intents.SMS_RECEIVED_ACTION), Manifest.permission.BROADCAST_SMS, null);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Uses the same permission check as registration. The empty catch absorbs the exception
        // unregisterReceiver throws when the receiver was never registered, as on API below 19.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.RECEIVE_SMS) == PackageManager.PERMISSION_GRANTED)
        {
            try
            {
                getActivity().unregisterReceiver(smsReceiver);
            }
            catch (Exception e)
            {

            }
        }
        super.onDestroy();
    }

    @Override
    public void setLoading(boolean loading) {
        // While loading, the button text is emptied and both the button and the link are disabled.
        // This blocks a second submit or resend until loading ends.
        loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
        linkSwitcher.setEnabled(!loading);
        approveButton.setEnabled(!loading);
        approveButton.setText(loading ? "" : getString(R.string.lorvivel_sdk_create_account));
    }

    /**
     * Clears loading, passes the mode to the host, slides the container in and sets up every
     * control. The mode goes only to the host and does not change what is set up here.
     */
    private void switchMode(Mode mode) {
        setLoading(false);
        loginHost.setMode(mode);
        animateIn();
        approveButton.setOnClickListener(submitListener);
        linkSwitcher.setText(getString(R.string.lorvivel_sdk_phone_code_confirmation_resend));
        // Resend starts CommandService with command 1 and the phone number, clears the input and
        // shows the sending text. scheduleResendLink then changes the text again over the next
        // four seconds.
        linkSwitcher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsTracker.getInstance().trackFlowEvent(getActivity(),"Welcome Flow", "Phone Verification", "Nope. No code. Can you resend?");
                Intent intent = new Intent(getActivity(), CommandService.class);
                intent.putExtra("com.lorvivel.android.EXTRA_PHONE_NUMBER", phoneNumber);
                intent.putExtra("com.lorvivel.android.EXTRA_COMMAND", 1);
                getActivity().startService(intent);
                codeInput.setText("");
                linkSwitcher.setText(getString(R.string.lorvivel_sdk_phone_code_sending));
                scheduleResendLink();
            }
        });
        setupCodeInput();
        codeInput.setText("");
    }

    private void animateIn() {
        TimeInterpolator interpolator = new AccelerateDecelerateInterpolator();

        // Slides the container in from the right. translationX runs from one screen width down to
        // 0 over 400 ms with an ease-in-out curve.
        ObjectAnimator animator = ObjectAnimator.ofFloat((RelativeLayout)(getView().findViewById(R.id.authentication_container)), "translationX", UiUtils.getScreenWidth(getActivity()), 0);
        animator.setDuration(400);
        animator.setInterpolator(interpolator);
        animator.start();
    }

    /**
     * Checks run in order: empty code first, then network. Only when both pass does it hide the
     * keyboard, turn loading on and send command 5 with the token and the code. Loading stays on
     * until onAuthenticationResult, scheduleResendLink or switchMode clears it.
     */
    private void submitCode()
    {
        // Clears any earlier error so a new attempt starts without one.
        phoneLayout.setError("");
        String code = codeInput.getText().toString();
        if (TextUtils.isEmpty(code))
        {
            AnalyticsTracker.getInstance().trackEvent(getActivity(), "User enter invalid sms", loginHost.getPhoneNumber());
            phoneLayout.setError(getString(R.string.lorvivel_sdk_phone_code_missing));
        }
        else if (!DeviceUtils.isNetworkAvailable(getActivity()))
        {
            AnalyticsTracker.getInstance().trackEvent(getActivity(), "User enter invalid sms", loginHost.getPhoneNumber());
            phoneLayout.setError(getString(R.string.lorvivel_sdk_no_network));
        }
        else
        {
            UiUtils.hideKeyboard(codeInput);
            codeInput.clearFocus();
            setLoading(true);
            Intent intent = new Intent(getActivity(), CommandService.class);
            intent.putExtra("com.lorvivel.android.EXTRA_COMMAND", 5);
            intent.putExtra("com.lorvivel.android.EXTRA_PHONE_CONFIRMATION_TOKEN", phoneConfirmationToken);
            intent.putExtra("com.lorvivel.android.EXTRA_REQUEST_CODE", code);
            getActivity().startService(intent);
            AnalyticsTracker.getInstance().trackEvent(getActivity(), "Phone confirmation", "Authentication Version1");
            AnalyticsTracker.getInstance().trackFlowEvent(getActivity(),"Welcome Flow", "Phone Verification", "Verify Phone Number");
        }
    }

    /**
     * Shared listener that switchMode gives to the approve button.
     */
    View.OnClickListener submitListener = new View.OnClickListener() {
        public void onClick(View v) {
            submitCode();
        }
    };

    /**
     * Only logs the back press with the host's phone number, and always returns false.
     */
    @Override
    public boolean handleBackPressed()
    {
        AnalyticsTracker.getInstance().trackEvent(getActivity(), "Back pressed from sms screen", loginHost.getPhoneNumber());
        return false;
    }

    private void setupCodeInput()
    {
        // Sets the keyboard action to Done and submits when it is pressed. Any other action
        // returns false, which leaves it to the editor's default handling.
        codeInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        codeInput.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent)
            {
                if (i == EditorInfo.IME_ACTION_DONE)
                {
                    submitCode();
                    return true;
                }
                else
                {
                    return false;
                }
            }
        });
    }

    @Override
    public void onAuthenticationResult(Intent intent) {
        // Any result ends loading. Only the failed action shows the invalid-code error and logs
        // it, and any other action leaves the screen unchanged.
        setLoading(false);
        if (intent.getAction().equalsIgnoreCase("com.lorvivel.android.ACTION_AUTHENTICATION_FAILED")) {
            phoneLayout.setError(getString(R.string.lorvivel_sdk_error_invalidate_phone_verification_code));
            AnalyticsTracker.getInstance().trackEvent(getActivity(), "User enter invalid sms", loginHost.getPhoneNumber());
        }
    }

    /**
     * Token sent with each code check. It is null until setPhoneConfirmationToken runs.
     */
    private String phoneConfirmationToken;
    public void setPhoneConfirmationToken(String phoneConfirmationToken) {
        this.phoneConfirmationToken = phoneConfirmationToken;
    }

    /**
     * Each SmsMessage in a broadcast writes its digits into the input and calls submitCode once.
     * After a broadcast of several messages, the input holds the last message's digits.
     */
    private BroadcastReceiver smsReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();

            if (Telephony.Sms.Intents.SMS_RECEIVED_ACTION.equals(action))
            {
                if (Build.VERSION.SDK_INT >= 19)
                {
                    // Turns the broadcast's PDUs into messages. The API check repeats the
                    // registration check because this call needs API 19.
                    SmsMessage[] smsMessages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
                    for (SmsMessage message : smsMessages)
                    {
                        String verificationText = message.getMessageBody();
                        String digitsOnly = extractDigits(verificationText);
                        // For a message that does not mention "lorvivel", this sets an empty code,
                        // and submitCode then shows the missing-code error.
                        codeInput.setText(digitsOnly);
                        AnalyticsTracker.getInstance().trackEvent(getActivity(), "Receive sms automatically", loginHost.getPhoneNumber());
                        submitCode();
                    }
                }
            }
        }

        private String extractDigits(String verificationText)
        {
            // Only texts mentioning "lorvivel" are used; all their digits form the code.
            String digitsOnly = "";
            if (verificationText != null && verificationText.length() != 0 && verificationText.toLowerCase().contains("lorvivel"))
            {
                // All digits in the text are joined, e.g. "Lorvivel code 12 34" gives "1234", so
                // extra numbers in the text end up in the code.
                digitsOnly = verificationText.replaceAll("[^0-9]+", "");
            }
            return digitsOnly;
        }
    };

    /**
     * Runs two chained 2-second delays. After 2 s the link shows the sent text, and 2 s later it
     * shows the resend text again and loading is cleared. The getActivity and isAdded checks skip
     * these updates if the fragment has left its activity. Each Handler uses the looper of the
     * thread that creates it: the main thread here, since this runs from a click.
     */
    private void scheduleResendLink() {
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity()!= null) {
                    linkSwitcher.setText(getString(R.string.lorvivel_sdk_phone_code_code_sent));
                    if (isAdded()) {
                        final Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (isAdded()) {
                                    linkSwitcher.setText(getString(R.string.lorvivel_sdk_phone_code_confirmation_resend));
                                    setLoading(false);
                                }
                            }
                        }, 2000);
                    }
                }
            }
        }, 2000);

    }
}
