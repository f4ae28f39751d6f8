package com.galtarel.shamir.ui.activities;

import android.view.View;
import android.widget.TextView;

import com.galtarel.shamir.R;
import com.galtarel.shamir.services.network.RequestsManager;
import com.galtarel.shamir.services.network.interfaces.OnRequestManagerResponseListener;
import com.galtarel.shamir.services.network.responses.PersonalInfo;
import com.galtarel.shamir.services.network.responses.PersonalInfoUpdate;
import com.galtarel.shamir.services.network.responses.UserDetails;
import com.galtarel.shamir.ui.adapters.LanguageSpinnerAdapter;
import com.galtarel.shamir.ui.customWidgets.AppSpinner;
import com.galtarel.shamir.ui.customWidgets.CustomEditText;
import com.galtarel.shamir.ui.interfaces.ISpinnerLanguagesCallback;
import com.galtarel.shamir.utils.GeneralMethods;
import com.galtarel.shamir.utils.SecurePreferences;
import com.galtarel.shamir.utils.constants.Constants;
import com.galtarel.shamir.utils.objects.LanguageObject;

import java.util.ArrayList;

/**
 * The user's personal details, saved to the server, and the app language, kept on the device.
 */
public class ProfileActivity extends BaseActivity {

    private CustomEditText mCetName;
    private TextView mTvEmail;
    private AppSpinner mSpinnerLanguage;
    /**
     * The details last read from the server; their birth date, gender and update flag are sent
     * back unchanged.
     */
    private PersonalInfo mPersonalInfo;

    @Override
    protected int setLayout() {
        return R.layout.activity_profile;
    }

    @Override
    protected void beforeInit() {
        setSimpleToolbar(getString(R.string.my_profile));
    }

    @Override
    protected void init() {
        mCetName = findViewById(R.id.cetName);
        mTvEmail = findViewById(R.id.tvEmail);
        mSpinnerLanguage = findViewById(R.id.spinnerLanguage);
        findViewById(R.id.tvAppBlueButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveUserDetails();
            }
        });
    }

    @Override
    protected void afterInit() {
        mTvEmail.setText(GeneralMethods.nullCheck(SecurePreferences.getInstance().getEmail()));
        setLanguageSpinner();
        getUserDetails();
    }

    private void setLanguageSpinner() {
        final ArrayList<LanguageObject> languages = new ArrayList<>();
        languages.add(new LanguageObject("English", Constants.ENGLISH_CODE));
        languages.add(new LanguageObject("Français", Constants.FRENCH_CODE));
        String current = SecurePreferences.getInstance().getUserLanguage();
        for (LanguageObject language : languages) {
            if (language.getLanguageCode().equals(current)) {
                mSpinnerLanguage.setText(language.getLanguageName());
            }
        }
        mSpinnerLanguage.setAdapter(new LanguageSpinnerAdapter(this, languages, new ISpinnerLanguagesCallback() {
            @Override
            public void onItemSelected(LanguageObject language) {
                mSpinnerLanguage.setText(language.getLanguageName());
                mSpinnerLanguage.detachFromWindow();
                SecurePreferences.getInstance().setUserLanguage(language.getLanguageCode());
                GeneralMethods.setAppLanguage(getApplicationContext(), language.getLanguageCode());
            }
        }));
    }

    private void getUserDetails() {
        blockUI();
        RequestsManager.getInstance().getUserDetails(new OnRequestManagerResponseListener<UserDetails>() {
            @Override
            public void onRequestSucceed(UserDetails result) {
                showUI();
                if (result != null && result.getPersonalInfo() != null) {
                    mPersonalInfo = result.getPersonalInfo();
                    mCetName.setText(mPersonalInfo.getName());
                }
            }

            @Override
            public void onRequestFailed(String reason) {
                showUI();
                showErrorDialog(reason);
            }

            @Override
            public void onInvalidToken() {
                showUI();
                clearTokenAndLogout();
            }
        });
    }

    private void saveUserDetails() {
        final String name = mCetName.getText().trim();
        if (mPersonalInfo == null) {
            getUserDetails();
            return;
        }
        PersonalInfoUpdate update = new PersonalInfoUpdate(name, mPersonalInfo.getAge(), mPersonalInfo.getGender(), mPersonalInfo.isUpdateMe());
        blockUI();
        RequestsManager.getInstance().updateUserDetails(update, new OnRequestManagerResponseListener<Void>() {
            @Override
            public void onRequestSucceed(Void response) {
                showUI();
                SecurePreferences.getInstance().setUserName(name);
                toast(getString(R.string.details_saved));
            }

            @Override
            public void onRequestFailed(String reason) {
                showUI();
                showErrorDialog(reason);
            }

            @Override
            public void onInvalidToken() {
                showUI();
                clearTokenAndLogout();
            }
        });
    }
}
