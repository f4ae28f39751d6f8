/*
 * Hosts the phone-number activation step. It opens a Realm for the activity's lifetime and exposes
 * it through getRealm, and reads an optional "type" extra. It then shows
 * ActivationAddPhoneNumberFragment in frameBody with that type in its arguments.
 * finishAfterSuccess returns RESULT_OK to the caller and closes the activity.
 */
package com.galtarel.shamir.ui.activities;

import android.content.Intent;
import android.os.Bundle;

import com.galtarel.shamir.R;
import com.galtarel.shamir.ui.fragments.ActivationAddPhoneNumberFragment;
import com.galtarel.shamir.utils.FragmentSwapper;

import io.realm.Realm;

public class ActivationActivity extends BaseActivity {

    private Realm realm;
    /**
     * Stays null when the launching intent has no extras; the fragment then receives a null type.
     */
    private String mType = null;


    @Override
    protected int setLayout() {
        return R.layout.activity_activation;
    }

    @Override
    protected void beforeInit() {
        realm = Realm.getDefaultInstance();
        setSimpleToolbar(getString(R.string.enter_your_phone_number));
        getIntentExtras();
    }
    private void getIntentExtras() {
        Intent intent = getIntent();
        if ((intent != null) && (intent.getExtras() != null)) {
            mType = getIntent().getExtras().getString("type");
        }
    }
    @Override
    protected void init() {

    }

    @Override
    protected void afterInit() {
        // pass the type on to the fragment
        Bundle bundle = new Bundle();
        bundle.putString("type", mType);

        FragmentSwapper fragmentSwapper = new FragmentSwapper(getSupportFragmentManager());
        fragmentSwapper.swapToFragment(ActivationAddPhoneNumberFragment.class, bundle, R.id.frameBody, false);

    }

    @Override
    public Realm getRealm() {
        return realm;
    }

    /**
     * The Realm is closed here, so fragments that use getRealm must not touch it after the
     * activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (realm != null) {
            realm.close();
        }
    }

    public void finishAfterSuccess() {
        setResult(RESULT_OK);
        finish();
    }
}
