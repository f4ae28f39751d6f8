/*
 * Runs the "schedule an expert" booking form, where the user picks a store, a date and a time of
 * day, then confirms in a booked dialog. On start it asks the server for stores near the current
 * location and fills the store spinner with the result plus a trailing "none of the above" entry.
 * Pressing Send validates the three fields, saves the choice to Realm and opens the booked dialog.
 * Dismissing that dialog sends the schedule to the server, and its button opens the phone entry
 * screen instead. A failed send deletes the saved Realm record and sets a flag so the next
 * dismissal goes straight to MainActivity.
 */
package com.galtarel.shamir.ui.activities.launch;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Parcel;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.galtarel.shamir.R;
import com.galtarel.shamir.ShamirApplication;
import com.galtarel.shamir.services.analytics.MixPanelManager;
import com.galtarel.shamir.services.db.models.RealmScheduleModel;
import com.galtarel.shamir.services.network.RequestsManager;
import com.galtarel.shamir.services.network.interfaces.OnRequestManagerResponseListener;
import com.galtarel.shamir.services.network.responses.SetMessageResponse;
import com.galtarel.shamir.services.network.responses.getStores.GetStoresItemResponse;
import com.galtarel.shamir.services.network.responses.getStores.GetStoresItemResponseStoreGeneralData;
import com.galtarel.shamir.services.network.responses.getStores.GetStoresResponse;
import com.galtarel.shamir.ui.activities.BaseActivity;
import com.galtarel.shamir.ui.activities.MainActivity;
import com.galtarel.shamir.ui.adapters.ScheduleExpertSpinnerAdapter;
import com.galtarel.shamir.ui.customWidgets.ScheduleExpertSpinner;
import com.galtarel.shamir.ui.dialogs.BookedDialogFragment;
import com.galtarel.shamir.ui.dialogs.NoStoreDialogFragment;
import com.galtarel.shamir.ui.interfaces.I_DialogFragmentCallback;
import com.galtarel.shamir.ui.interfaces.I_SpinnerCallback;
import com.galtarel.shamir.ui.interfaces.I_SpinnerScheduleCallback;
import com.galtarel.shamir.utils.GeneralMethods;
import com.galtarel.shamir.utils.Logger;
import com.galtarel.shamir.utils.helpers.DateHelper;
import com.galtarel.shamir.utils.helpers.RealmHelper;

import java.util.ArrayList;
import java.util.Calendar;

public class ScheduleExpertActivity extends BaseActivity {

    private ScheduleExpertSpinner mSpinnerCities;
    private ScheduleExpertSpinner mSpinnerStores;
    private ScheduleExpertSpinner mSpinnerDate;
    private ScheduleExpertSpinner mSpinnerMeetingTime;
    private TextView mTvSend;

    private String strCity = null;
    private String strDate = null;
    /**
     * Milliseconds of the picked date, or 0 until a date is chosen; checkTheForm treats any value
     * of 0 or below as "no date".
     */
    private long epochDate = 0;
    private String strMeetingTime = null;
    /**
     * Created once when the activity is built; the date picker sets only its year, month and day,
     * so the time of day stays at the moment of creation.
     */
    private Calendar mScheduleCalendar = Calendar.getInstance();
    private DatePickerDialog mDatePickerDialog;
    /**
     * Replaced by the server list on success; setStoresSpinner appends the "none" entry to
     * whichever list is held.
     */
    private ArrayList<GetStoresItemResponse> mStoresList = new ArrayList<>();
    private BookedDialogFragment mBookedDialogFragment = null;
    private GetStoresItemResponseStoreGeneralData mStoreGeneralData = null;

    private String strFrom = "";
    /**
     * Set only after a failed send, so the next dismissal of the booked dialog goes to
     * MainActivity without sending again.
     */
    private boolean isCanExitWithoutSendDetails = false;


    @Override
    protected int setLayout() {
        return R.layout.activity_schedule_expert;
    }

    @Override
    protected void beforeInit() {
        setSimpleToolbar(getString(R.string.schedule_an_expert));
        getIntentExtras();
    }



    private void getIntentExtras() {
        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            strFrom = intent.getExtras().getString("whereFrom", "");
        }
    }

    @Override
    protected void init() {
        mSpinnerCities = (ScheduleExpertSpinner) findViewById(R.id.spinnerCity);
        mSpinnerStores = (ScheduleExpertSpinner) findViewById(R.id.spinnerStore);
        mSpinnerDate = (ScheduleExpertSpinner) findViewById(R.id.spinnerDate);
        mSpinnerMeetingTime = (ScheduleExpertSpinner) findViewById(R.id.spinnerTime);
        mTvSend = (TextView) findViewById(R.id.tvSend);
    }

    @Override
    protected void afterInit() {
        setViewsBehavior();
        // Asynchronous; the store spinner gets its adapter only in the success callback, so it has
        // no items until the response arrives.
        getStoresByLocationData();
        setClickListeners();
        setCitiesSpinner();
        setTimeSpinner();
    }


    private void setViewsBehavior() {
        mSpinnerCities.setVisibility(View.GONE);
    }


    private void getStoresByLocationData() {
        RequestsManager.getInstance().getStoresByLocation(ShamirApplication.getInstance().getCurrentLocation(), new OnRequestManagerResponseListener<GetStoresResponse>() {
            @Override
            public void onRequestSucceed(GetStoresResponse result) {
                // A null result keeps the empty initial list, so the spinner then offers only the
                // "none of the above" entry.
                if(result!=null) {
                    mStoresList = result.getStoresList();
                }
                setStoresSpinner();
            }

            @Override
            public void onRequestFailed(String reason) {
                // On failure or an invalid token the store spinner never gets an adapter; these
                // branches only restore the UI.
                showUI();
            }

            @Override
            public void onInvalidToken() {
                showUI();
            }
        });
    }





    private void setClickListeners() {
        mTvSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isFormOk = checkTheForm();
                if (isFormOk) {
                    /*Analytics:*/MixPanelManager.getInstance().sendScheduleScreenEvent("schedule screen view", "Book", strFrom);
                    // The choice is written to Realm before the dialog opens; a failed send or
                    // invalid token later deletes it.
                    RealmHelper.getInstance().setRealmScheduleModel(getRealm(), mStoreGeneralData, strCity, strMeetingTime, epochDate);
                    openBookedDialogFragment();
                }
            }
        });

        mSpinnerDate.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Stops a second dialog from opening while one is already showing, since touch
                // events keep arriving during one gesture.
                if (mDatePickerDialog == null || !mDatePickerDialog.isShowing()) {
                    hideKeyboard();
                    mDatePickerDialog = new DatePickerDialog(ScheduleExpertActivity.this, new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear,
                                              int dayOfMonth) {
                            mScheduleCalendar.set(Calendar.YEAR, year);
                            mScheduleCalendar.set(Calendar.MONTH, monthOfYear);
                            mScheduleCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                            updateDateTextView();
                        }
                    }, mScheduleCalendar.get(Calendar.YEAR), mScheduleCalendar.get(Calendar.MONTH),
                            mScheduleCalendar.get(Calendar.DAY_OF_MONTH));

                    // calMin is built but not passed to the picker; the lower bound below is the
                    // current time.
                    Calendar calMin =  Calendar.getInstance();
                    calMin.add(Calendar.DATE, 15);

                    Calendar calMax =  Calendar.getInstance();
                    calMax.add(Calendar.YEAR, 1);

                    // One second before now, so today itself is still selectable; the upper bound
                    // is one year from now.
                    mDatePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
                    mDatePickerDialog.getDatePicker().setMaxDate(calMax.getTimeInMillis());


                    // With a date already chosen the picker reopens on it; otherwise it is reset
                    // to the date it already shows, which comes from mScheduleCalendar.
                    if (epochDate > 0) {
                        mDatePickerDialog.updateDate(mScheduleCalendar.get(Calendar.YEAR), mScheduleCalendar.get(Calendar.MONTH), mScheduleCalendar.get(Calendar.DAY_OF_MONTH));
                    } else {
                        DatePicker datePicker = mDatePickerDialog.getDatePicker();

                        java.util.Calendar cal = Calendar.getInstance();
                        cal.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());
                        cal.set(Calendar.MONTH, datePicker.getMonth());
                        cal.set(Calendar.YEAR, datePicker.getYear());

                        mDatePickerDialog.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
                    }

                    mDatePickerDialog.show();
                }
                // Returning true consumes every touch, so the spinner's own touch handling never
                // runs and only the date dialog appears.
                return true;
            }
        });
    }




    /**
     * Checks store, time and date without stopping at the first failure, so every invalid field is
     * highlighted at once; the city is not checked.
     */
    private boolean checkTheForm() {
        boolean isFormOk = true;

        //set all spinners default color:
        setAllFieldsDefaultColor();


        //check the store field:
        if (mStoreGeneralData == null || !isValidString(mStoreGeneralData.getName())) {
            mSpinnerStores.setSpinnerBackground(R.drawable.shape_spinner_error);
            isFormOk = false;
        }


        //check the time field:
        if (!isValidString(strMeetingTime)) {
            mSpinnerMeetingTime.setSpinnerBackground(R.drawable.shape_spinner_error);
            isFormOk = false;
        }


        //check the date field:
        if (epochDate <= 0) {
            mSpinnerDate.setSpinnerBackground(R.drawable.shape_spinner_error);
            isFormOk = false;
        }

        return isFormOk;
    }


    private void setAllFieldsDefaultColor() {
        mSpinnerCities.setSpinnerBackground(R.color.transparent);
        mSpinnerStores.setSpinnerBackground(R.color.transparent);
        mSpinnerDate.setSpinnerBackground(R.color.transparent);
        mSpinnerMeetingTime.setSpinnerBackground(R.color.transparent);
    }



    /**
     * epochDate takes the calendar's full time, for example a picked day plus the hour at which
     * the activity was created, not midnight.
     */
    private void updateDateTextView() {
        strDate = DateHelper.convertDateToStringFromCalender(mScheduleCalendar);
        epochDate = mScheduleCalendar.getTimeInMillis();
        mSpinnerDate.setText(strDate);
    }



    /**
     * Fixed placeholder entries; the city spinner is hidden in setViewsBehavior, and strCity is
     * set only by this callback.
     */
    private void setCitiesSpinner() {
        ArrayList<String> list = new ArrayList<>();
        list.add("one");
        list.add("two");
        list.add("three");
        list.add("four");
        list.add("five");
        list.add("six");
        ScheduleExpertSpinnerAdapter citiesAdapter = new ScheduleExpertSpinnerAdapter(ScheduleExpertActivity.this, list, new I_SpinnerCallback() {
            @Override
            public void onItemSelected(String item, int position) {
                strCity = item;
                mSpinnerCities.setText(GeneralMethods.nullCheck(item));
                // Closes the dropdown after a pick; the store and time spinners do the same.
                mSpinnerCities.detachFromWindow();
            }
        });
        mSpinnerCities.setAdapter(citiesAdapter);
    }





    /**
     * Appending here happens each time this runs, and it runs once per successful stores request.
     */
    private void setStoresSpinner() {
        //Create none object:
        GetStoresItemResponse newMainObject = new GetStoresItemResponse();
        GetStoresItemResponseStoreGeneralData generalData = new GetStoresItemResponseStoreGeneralData();
        generalData.setName(getString(R.string.none_of_the_above));
        newMainObject.setStoreGeneralData(generalData);
        mStoresList.add(newMainObject);


        ScheduleExpertSpinnerAdapter storesAdapter = new ScheduleExpertSpinnerAdapter(ScheduleExpertActivity.this,
                mStoresList, new I_SpinnerScheduleCallback() {
            @Override
            public void onItemSelected(GetStoresItemResponse item, GetStoresItemResponseStoreGeneralData storeData, int position) {
                if (storeData != null) {
                    mStoreGeneralData = storeData;
                    mSpinnerStores.setText(GeneralMethods.nullCheck(storeData.getName()));
                    mSpinnerStores.detachFromWindow();

                    //check if the selected object is "none of the above" object:
                    if(position == mStoresList.size()-1) {
                        showNoStoreDialog();
                    }
                }
            }
        });
        mSpinnerStores.setAdapter(storesAdapter);
    }



    private void showNoStoreDialog() {
        NoStoreDialogFragment dialogFragment = NoStoreDialogFragment.newInstance();
        dialogFragment.show(getSupportFragmentManager(), "dialog");
    }




    private void setTimeSpinner() {
        ArrayList<String> list = new ArrayList<>();
        list.add(getString(R.string.schedule_time_morning));
        list.add(getString(R.string.schedule_time_noon));
        list.add(getString(R.string.schedule_time_evening));
        // The stored value is the localized label itself, and it is sent to the server and shown
        // in the booked dialog as is.
        ScheduleExpertSpinnerAdapter timeAdapter = new ScheduleExpertSpinnerAdapter(ScheduleExpertActivity.this, list, new I_SpinnerCallback() {
            @Override
            public void onItemSelected(String time, int position) {
                strMeetingTime = time;
                mSpinnerMeetingTime.setText(GeneralMethods.nullCheck(time));
                mSpinnerMeetingTime.detachFromWindow();
            }
        });
        mSpinnerMeetingTime.setAdapter(timeAdapter);
    }


    private void openBookedDialogFragment() {
        // The null check keeps Send from stacking dialogs; each callback sets the field back to
        // null so the dialog can open again.
        if (!isFinishing() && mBookedDialogFragment == null) {
            // Safe to dereference the store here because Send calls this only after checkTheForm
            // passed its store check.
            mBookedDialogFragment = BookedDialogFragment.newInstance(mStoreGeneralData.getName(), strMeetingTime, strDate, new I_DialogFragmentCallback() {
                @Override
                public void onDismiss() {
                    // True only after an earlier send failed, so dismissing now leaves the screen
                    // without retrying.
                    if (isCanExitWithoutSendDetails) {
                        goToMainActivity();
                    } else {
                        /*Analytics:*/
                        MixPanelManager.getInstance().sendEvent("Schedule -Your booked popup", "Exit");
                        mBookedDialogFragment = null;
                        sendScheduleToServer();
                    }
                }

                @Override
                public void onDialogButtonCallback() {
                    /*Analytics:*/MixPanelManager.getInstance().sendEvent("Schedule -Your booked popup", "Enter phone number");
                    mBookedDialogFragment = null;
                    openScheduleEnterPhoneActivity();
                }

                @Override
                public int describeContents() {
                    return 0;
                }

                @Override
                public void writeToParcel(Parcel dest, int flags) {

                }
            });
            mBookedDialogFragment.show(getSupportFragmentManager(), "dialog");
        }
    }


    private void sendScheduleToServer() {
        blockUI();

        // blockUI above is undone by showUI in every callback, so all three paths must keep that
        // call.
        RequestsManager.getInstance().sendScheduleInfoToServer(null,
                mStoreGeneralData.getStoreId(), strCity, strMeetingTime,
                epochDate, new OnRequestManagerResponseListener<SetMessageResponse>() {
                    @Override
                    public void onRequestSucceed(SetMessageResponse result) {
                        showUI();
                        goToMainActivity();
                    }

                    @Override
                    public void onRequestFailed(String reason) {
                        Logger.Log("");
                        showUI();
                        showErrorDialog(reason);
                        // Keeps the user on the form after the error; the next booked dialog
                        // dismissal then goes to MainActivity.
                        isCanExitWithoutSendDetails = true;
                        RealmHelper.getInstance().deleteWholeRealmObject(getRealm(), RealmScheduleModel.class);
                    }

                    @Override
                    public void onInvalidToken() {
                        Logger.Log("");
                        // Unlike the failure path, the flag is left unset, so a later dismissal
                        // will try to send again.
                        RealmHelper.getInstance().deleteWholeRealmObject(getRealm(), RealmScheduleModel.class);
                        showUI();
                    }
                });
    }




    private void openScheduleEnterPhoneActivity() {
        Intent intent = new Intent(ScheduleExpertActivity.this, ScheduleEnterPhoneActivity.class);
        startActivity(intent);
    }

    private void goToMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        // NEW_TASK with CLEAR_TASK empties the back stack, so MainActivity becomes the only screen
        // and Back cannot return here.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        //Tell the MainActivity to show the day_one popup;
        intent.putExtra("show_day_one_popup", true);

        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        /*Analytics: */MixPanelManager.getInstance().sendEvent("On Boarding Enter Phone View", "Exit");
    }
}
