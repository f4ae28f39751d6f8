/*
 * Shows a dialog that returns false from canBeExitByUser. It lists the stored meeting date and
 * time range and offers a separate reschedule link. beforeInit restores the
 * IReScheduleDialogFragmentCallback from the arguments and opens the default Realm. afterInit
 * reads the schedule model from that Realm through RealmHelper, builds the text, and wires the
 * link. onDestroy closes the Realm. The link calls onReScheduleCallback, the blue button calls
 * onDialogButtonCallback, and the exit control and back press call onDismiss, and each of them
 * then dismisses.
 */
package com.galtarel.shamir.ui.dialogs;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galtarel.shamir.R;
import com.galtarel.shamir.services.db.models.RealmScheduleModel;
import com.galtarel.shamir.ui.interfaces.IReScheduleDialogFragmentCallback;
import com.galtarel.shamir.utils.GeneralMethods;
import com.galtarel.shamir.utils.helpers.DateHelper;
import com.galtarel.shamir.utils.helpers.RealmHelper;

import io.realm.Realm;

public class ReScheduleMeetingDialogFragment extends BaseDialogFragment {
    private static final String CALLBACK = "callback";
    private IReScheduleDialogFragmentCallback callback = null;

    private TextView mTvDateAndTime;
    private TextView mTvReSchedule;

    /**
     * This fragment owns the Realm: it is opened in beforeInit, read in afterInit and closed in
     * onDestroy. afterInit needs beforeInit to have run first.
     */
    private Realm realm;

    private static final String DATE = "date";
    private static final String TIME = "time";
    private static final String TYPE = "type";
    private static final String STORE = "store";


    /**
     * Taken from the TYPE argument when that key is present, and null otherwise.
     */
    private String mType = null;

    public static ReScheduleMeetingDialogFragment newInstance(IReScheduleDialogFragmentCallback callback) {
        ReScheduleMeetingDialogFragment f = new ReScheduleMeetingDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable(CALLBACK, callback);
        f.setArguments(args);
        return f;
    }

    @Override
    boolean canBeExitByUser() {
        return false;
    }

    @Override
    int setLayout() {
        return R.layout.dialog_fragment_reschedule;
    }

    @Override
    void beforeInit() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey(CALLBACK)) {
                callback = bundle.getParcelable(CALLBACK);
            }

            if (bundle.containsKey(TYPE))
                mType = bundle.getString(TYPE);
        }

        // Each getDefaultInstance call has to be matched by a close, and that close happens in
        // onDestroy.
        realm = Realm.getDefaultInstance();


    }

    @Override
    void init(View v) {
        mTvDateAndTime = (TextView) v.findViewById(R.id.tvDateAndTime);
        mTvReSchedule = (TextView) v.findViewById(R.id.tvReSchedule);

    }

    @Override
    void afterInit() {
        RealmScheduleModel scheduleModel = RealmHelper.getInstance().getRealmScheduleModel(realm);

        // The empty defaults mean that a missing model, a non-positive epoch or an invalid time
        // range each leave an empty slot in the final text instead of failing.
        String strDate = "";
        String strTimeRange = "";
        String between = "";

        if (scheduleModel != null) {
            // An epoch of zero or less is treated as no meeting date.
            if (scheduleModel.getEpochMeetingDate() > 0)
                strDate = DateHelper.convertScheduleEpochTimeToStringDate(scheduleModel.getEpochMeetingDate());


            if (GeneralMethods.isValidString(scheduleModel.getTimeRange())) {
                strTimeRange = scheduleModel
                        .getTimeRange();
                // The divider is added only when both parts exist. A date with no range shows just
                // the date, and a range with no date shows just the range, with no stray divider
                // in either case.
                if (GeneralMethods.isValidString(strDate)) {
                    between = getString(R.string.re_schedule_divider);
                }
            }

        }

        // The placeholder takes the date, the divider and the range in that order. With only a
        // range R, the arguments are the empty string, the empty string and R.
        String finalString = getString(R.string.re_schedule_place_holder, GeneralMethods.nullCheck(strDate), between, GeneralMethods.nullCheck(strTimeRange));

        mTvDateAndTime.setText(finalString);

        // The reschedule link is wired after init has bound mTvReSchedule, and it reports through
        // its own callback method, separate from the blue button path.
        mTvReSchedule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callback != null) {
                    callback.onReScheduleCallback();
                }
                dismiss();
            }
        });

    }

    @Override
    void onDialogExitClickListener() {
        if (callback != null) {
            callback.onDismiss();
        }
        dismiss();
    }

    @Override
    void onDialogBlueButtonClickListener() {
        if (callback != null) {
            callback.onDialogButtonCallback();
        }
        dismiss();
    }

    @Override
    void onBackPressListener() {
        if (callback != null) {
            callback.onDismiss();
        }
        dismiss();
    }

    @Override
    public void onDestroy() {
        // The base class runs first, and then the Realm is closed. The null check covers a destroy
        // that happens when beforeInit never opened the Realm.
        super.onDestroy();
        if (realm != null) {
            realm.close();
        }
    }
}
