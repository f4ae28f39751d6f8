package com.galtarel.shamir.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;

import com.galtarel.shamir.R;
import com.galtarel.shamir.ui.fragments.report.AnalyzeWhatsNextFragment;
import com.galtarel.shamir.ui.fragments.report.ReportFragment;
import com.galtarel.shamir.ui.interfaces.IKeyboardListener;
import com.galtarel.shamir.utils.GeneralMethods;

/**
 * The report screen: the report list first; once the report is ready, the toolbar's "What's next"
 * opens the analysis page, from which a professional can be contacted.
 */
public class ReportActivity extends BaseFragmentTransactionSupportedActivity {

    public static Intent getIntent(Activity activity) {
        return new Intent(activity, ReportActivity.class);
    }

    @Override
    protected int setLayout() {
        return R.layout.activity_fragment_host;
    }

    @Override
    protected void beforeInit() {
        setSimpleToolbar(getString(R.string.your_report));
        setTitle(R.string.your_report);
    }

    @Override
    protected void init() {
    }

    @Override
    protected void afterInit() {
        replaceFragment(ReportFragment.newInstance(), false);
    }

    @Override
    protected int getFragmentContainerId() {
        return R.id.fragmentContainer;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (GeneralMethods.isReportReady()) {
            getMenuInflater().inflate(R.menu.menu_report, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.whats_next) {
            navigateToFragmentFromRight(AnalyzeWhatsNextFragment.newInstance(), true);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The toolbar title was set explicitly, so a fragment's setTitle is passed on to it.
     */
    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }

    /**
     * Keyboard changes go to the shown fragment when it listens for them.
     */
    @Override
    protected void onShowKeyboard() {
        super.onShowKeyboard();
        Fragment fragment = getCurrentFragment();
        if (fragment instanceof IKeyboardListener) {
            ((IKeyboardListener) fragment).onKeyboardUp();
        }
    }

    @Override
    protected void onHideKeyboard() {
        super.onHideKeyboard();
        Fragment fragment = getCurrentFragment();
        if (fragment instanceof IKeyboardListener) {
            ((IKeyboardListener) fragment).onKeyboardDown();
        }
    }
}
