package com.galtarel.shamir.ui.activities;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtarel.shamir.R;
import com.galtarel.shamir.services.db.models.RealmBarDataModel;
import com.galtarel.shamir.utils.helpers.RealmHelper;

/**
 * Details of one lifestyle or exposure bar: its stored image and explanation text.
 */
public class DetailsActivity extends BaseActivity {

    private ImageView mImgDetails;
    private TextView mTvDetailsText;

    public static Intent newIntent(FragmentActivity activity, String type) {
        Intent intent = new Intent(activity, DetailsActivity.class);
        intent.putExtra("type", type);
        return intent;
    }

    @Override
    protected int setLayout() {
        return R.layout.activity_details;
    }

    @Override
    protected void beforeInit() {
        setSimpleToolbar(getString(R.string.details));
    }

    @Override
    protected void init() {
        mImgDetails = findViewById(R.id.imgDetails);
        mTvDetailsText = findViewById(R.id.tvDetailsText);
    }

    @Override
    protected void afterInit() {
        RealmBarDataModel model = RealmHelper.getInstance().getBarDataModelByType(getRealm(), getIntent().getStringExtra("type"));
        if (model != null) {
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(model.getTypeName());
            }
            if (model.getDetailsImage() > 0) {
                mImgDetails.setImageResource(model.getDetailsImage());
            }
            mTvDetailsText.setText(model.getDetailsText());
        }
    }
}
