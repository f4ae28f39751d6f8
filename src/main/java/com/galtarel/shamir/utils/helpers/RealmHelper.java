/*
 * Stores and reads app state in Realm: the last known location, a personal code, a store schedule,
 * log lines, user activities, partial activities and per-type bar data. Most methods use a Realm
 * the caller opened and owns, and return null or do nothing when it is null or closed.
 * saveRealmLogAsync, saveActivityAsync, setPartialActivityDataModelAsync and
 * saveBarDataModelResults open the default Realm themselves. Location, personal code and schedule
 * each keep a single row: the class is first cleared with deleteWholeRealmObject, then a new row
 * is created in a second transaction. saveBarDataModelResults turns the provider's BarData list
 * into RealmBarDataModel rows with texts, icons, a ranking and a good-to-check flag, and the bar
 * data queries filter and sort on those rows.
 */
package com.galtarel.shamir.utils.helpers;

import android.content.Context;
import android.location.Location;

import com.galtarel.shamir.R;
import com.galtarel.shamir.services.db.RealmActivity;
import com.galtarel.shamir.services.db.models.RealmBarDataModel;
import com.galtarel.shamir.services.db.models.RealmCurrentLocationModel;
import com.galtarel.shamir.services.db.models.RealmLogModel;
import com.galtarel.shamir.services.db.models.RealmPartialActivityDataModel;
import com.galtarel.shamir.services.db.models.RealmPersonalCodeModel;
import com.galtarel.shamir.services.db.models.RealmScheduleModel;
import com.galtarel.shamir.services.model.DataModelProviderImpl;
import com.galtarel.shamir.services.model.objects.BarData;
import com.galtarel.shamir.services.model.objects.UserActivity;
import com.galtarel.shamir.services.network.responses.GetUserCodeResponse;
import com.galtarel.shamir.services.network.responses.getStores.GetStoresItemResponseStoreGeneralData;
import com.galtarel.shamir.ui.interfaces.I_RealmListenerCallback;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.Date;

/**
 * Has no fields except the shared instance, so that instance only gives access to the methods; all
 * data lives in the realms they are given or open.
 */
public class RealmHelper {

    /**
     * Created on the first getInstance call and reused after that.
     */
    private static RealmHelper instance;

    /**
     * Creates the instance on the first call and returns the same one on every later call.
     */
    public static RealmHelper getInstance() {

        if (instance == null) {

            instance = new RealmHelper();
        }

        return instance;
    }

    /**
     * Deletes every row of the given class in its own begin/commit pair, so it must not be called
     * while the realm is already in a write transaction, because Realm rejects a nested
     * beginTransaction. Callers that replace a single record call this first and then open a
     * second transaction, so the delete and the insert commit separately. A null or closed realm
     * makes it a no-op.
     */
    public void deleteWholeRealmObject(Realm realm, Class<? extends RealmObject> realmObject) {

        if (realm == null || realm.isClosed()) {

            return;
        }

        realm.beginTransaction();

        realm.delete(realmObject);

        realm.commitTransaction();
    }

    /**
     * Reads the first stored location row. saveLocationToRealm keeps at most one row, so the first
     * row is the only one.
     */
    public Location getRealmLocation(Realm realm) {

        if (realm == null || realm.isClosed()) {

            return null;
        }

        RealmCurrentLocationModel realmLocation = realm.where(RealmCurrentLocationModel.class).findFirst();

        if (realmLocation != null) {

            // Only latitude and longitude are restored. The provider is a fixed label, and time,
            // accuracy and the other fields keep the defaults of a new Location.
            Location location = new Location("realmLocation");
            location.setLatitude(realmLocation.getLatitude());
            location.setLongitude(realmLocation.getLongitude());

            return location;
        }

        // When no row is stored the caller gets null, the same result as for a null or closed
        // realm.
        return null;
    }

    /**
     * Keeps at most one location row by clearing the class before inserting. i_location must be
     * non-null, because its getters are read inside the transaction.
     */
    public void saveLocationToRealm(Realm realm, Location i_location) {

        if (realm == null || realm.isClosed()) {

            return;
        }

        // delete previously stored location
        deleteWholeRealmObject(realm, RealmCurrentLocationModel.class);

        // The insert runs in a second transaction after the delete has committed.
        realm.beginTransaction();

        RealmCurrentLocationModel locationModel = realm.createObject(RealmCurrentLocationModel.class);
        locationModel.setLatitude(i_location.getLatitude());
        locationModel.setLongitude(i_location.getLongitude());

        realm.commitTransaction();
    }

    // save personal code
    public void savePersonalCode(Realm realm, GetUserCodeResponse result) {

        // A null response returns before the delete, so the code saved earlier is kept.
        if (realm == null || realm.isClosed() || result == null) {

            return;
        }

        // delete previously stored personal code
        deleteWholeRealmObject(realm, RealmPersonalCodeModel.class);

        realm.beginTransaction();

        // Uniqueness of the row comes from the delete above, because createObject always adds a
        // new row.
        RealmPersonalCodeModel personalCodeModel = realm.createObject(RealmPersonalCodeModel.class);
        personalCodeModel.setPersonalCode(result.getUserCode());

        realm.commitTransaction();
    }

    /**
     * Returns the code from the first stored row. It returns null when no code is saved or when
     * the realm is null or closed.
     */
    public String getPersonalCode(Realm realm) {

        if (realm == null || realm.isClosed()) {

            return null;
        }

        RealmPersonalCodeModel personalCodeModel = realm.where(RealmPersonalCodeModel.class).findFirst();

        if (personalCodeModel != null) {

            return personalCodeModel.getPersonalCode();
        }

        return null;
    }

    /**
     * Returns live results tied to the caller's realm, usable only while that realm stays open and
     * only on its thread.
     */
    public RealmResults<RealmLogModel> getRealmLog(Realm realm) {

        if (realm == null || realm.isClosed()) {

            return null;
        }

        return realm.where(RealmLogModel.class).findAll();
    }

    /**
     * Appends one log row synchronously. Every call adds a row, and nothing in this class removes
     * old ones except deleteWholeRealmObject.
     */
    public void saveRealmLog(Realm realm, final String log) {

        if (realm == null || realm.isClosed()) {

            return;
        }

        // executeTransaction begins, runs and commits the block on this thread, and cancels the
        // write if the block throws.
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {

                RealmLogModel realmLog = realm.createObject(RealmLogModel.class);
                realmLog.setLog(log);
                // The time is the moment the write runs, formatted by DateHelper as a
                // date-and-time string.
                realmLog.setTime(DateHelper.convertRawDateToDateAndTimeString(new Date()));
            }

        });
    }

    /**
     * Appends one log row like saveRealmLog, on the default realm, in a background transaction.
     * This method opens and closes its own realm instance, so it needs none from the caller.
     */
    public void saveRealmLogAsync(final String log) {

        Realm realm = Realm.getDefaultInstance();

        if (realm != null && !realm.isClosed()) {

            try {

                // The time is taken now, when the row is requested, not when the write runs.
                final String time = DateHelper.convertRawDateToDateAndTimeString(new Date());

                // The write runs on a background thread. No success or error callback is passed,
                // so the caller is not told when it finishes or fails.
                realm.executeTransactionAsync(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {

                        RealmLogModel realmLog = realm.createObject(RealmLogModel.class);
                        realmLog.setLog(log);
                        realmLog.setTime(time);
                    }
                });

            } finally {

                // Runs in finally, so the instance opened above is released even if scheduling the
                // write throws.
                realm.close();
            }
        }
    }

    // Schedule model
    public void setRealmScheduleModel(Realm realm, GetStoresItemResponseStoreGeneralData iStoreGeneralData, String city, String strMeetingTime, long epochDate) {

        if (realm == null || realm.isClosed()) {

            return;
        }

        // Null store data returns before anything is deleted, so the stored schedule stays as it
        // was.
        if (iStoreGeneralData == null) {

            return;
        }

        // delete previously stored schedule model
        deleteWholeRealmObject(realm, RealmScheduleModel.class);

        // The new row is inserted once the delete has committed. Its phone fields stay unset until
        // addPhoneNumberToScheduleModel runs.
        realm.beginTransaction();

        RealmScheduleModel realmScheduleModel = realm.createObject(RealmScheduleModel.class);

        realmScheduleModel.setStoreCity(city);
        realmScheduleModel.setStoreName(iStoreGeneralData.getName());
        realmScheduleModel.setStoreId(iStoreGeneralData.getStoreId());
        realmScheduleModel.setTimeRange(strMeetingTime);
        realmScheduleModel.setEpochMeetingDate(epochDate);

        realm.commitTransaction();
    }

    /**
     * Updates the stored schedule row in place. If no schedule is stored, or the realm is null or
     * closed (getRealmScheduleModel returns null then), nothing is written, so
     * setRealmScheduleModel must run first.
     */
    public void addPhoneNumberToScheduleModel(Realm realm, String phonePrefix, String phoneNumber) {

        RealmScheduleModel scheduleModel = getRealmScheduleModel(realm);

        if (scheduleModel != null) {

            // The row is a managed object, so its setters must run inside a write transaction on
            // the same realm.
            realm.beginTransaction();

            scheduleModel.setPhonePrefix(phonePrefix);
            scheduleModel.setPhoneNumber(phoneNumber);

            realm.commitTransaction();
        }
    }

    /**
     * Returns the single schedule row kept by setRealmScheduleModel, or null.
     */
    public RealmScheduleModel getRealmScheduleModel(Realm realm) {

        if (realm == null || realm.isClosed()) {

            return null;
        }

        return realm.where(RealmScheduleModel.class).findFirst();
    }

    /**
     * Appends a row on every call without clearing older ones. Unlike saveActivityAsync it does
     * not copy the end time. activity must be non-null.
     */
    public void saveActivity(Realm realm, UserActivity activity) {

        if (realm == null || realm.isClosed()) {

            return;
        }

        realm.beginTransaction();

        RealmActivity realmActivity = realm.createObject(RealmActivity.class);

        realmActivity.setType(activity.getType());
        realmActivity.setStartTime(activity.getStartTime());
        realmActivity.setLocationStart(activity.getUserLocationStart());
        realmActivity.setLocationEnd(activity.getUserLocationEnd());
        // createdAt is the time of the write as a DateHelper string, and getRealmActivities sorts
        // on it.
        realmActivity.setCreatedAt(DateHelper.convertRawDateToDateAndTimeString(new Date()));

        realm.commitTransaction();
    }

    public RealmResults<RealmActivity> getRealmActivities(Realm realm) {

        if (realm == null || realm.isClosed()) {

            return null;
        }

        // The sort is ascending on the createdAt string, so rows come in the text order of that
        // formatted date.
        return realm.where(RealmActivity.class).findAll().sort("createdAt");
    }

    /**
     * Appends a finished activity row like saveActivity, with its end time, on the default realm in
     * a background transaction. This method opens and closes its own realm instance.
     */
    public void saveActivityAsync(final UserActivity activity) {

        Realm realm = Realm.getDefaultInstance();

        if (realm != null && !realm.isClosed()) {

            try {

                // Taken before the write is scheduled, so createdAt is the time of the call, not
                // the time the background write runs.
                final String createdAt = DateHelper.convertRawDateToDateAndTimeString(new Date());

                realm.executeTransactionAsync(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {

                        // The activity's getters are read inside the background transaction, so
                        // they give its values at that moment, not at the time of the call.
                        RealmActivity realmActivity = realm.createObject(RealmActivity.class);

                        realmActivity.setType(activity.getType());
                        realmActivity.setStartTime(activity.getStartTime());
                        realmActivity.setEndTime(activity.getEndTime());
                        realmActivity.setLocationStart(activity.getUserLocationStart());
                        realmActivity.setLocationEnd(activity.getUserLocationEnd());
                        realmActivity.setCreatedAt(createdAt);
                    }
                });

            } finally {

                realm.close();
            }
        }
    }

    /**
     * Partial Activity
     */
    public RealmResults<RealmPartialActivityDataModel> getAllPartialActivityDataModelResults(Realm realm) {

        if (realm == null || realm.isClosed()) {

            return null;
        }

        // Returns every partial activity row as live results bound to the caller's realm.
        return realm.where(RealmPartialActivityDataModel.class).findAll();
    }

    /**
     * Runs a synchronous query on the caller's realm and returns the first row with the given
     * type, or null if there is none.
     */
    public RealmPartialActivityDataModel getPartialActivityDataModelAsync(Realm realm, String type) {

        if (realm == null || realm.isClosed()) {

            return null;
        }

        return realm.where(RealmPartialActivityDataModel.class).equalTo("type", type).findFirst();
    }

    /**
     * Records the start of a type only when no row for that type exists yet. A second call for the
     * same type leaves the first start time, state and coordinates untouched.
     */
    public void setPartialActivityDataModelAsync(final String type, final long startTime, final boolean typeState, final double latitude, final double longitude) {

        Realm realm = Realm.getDefaultInstance();

        if (realm != null && !realm.isClosed()) {

            try {

                realm.executeTransactionAsync(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {

                        // The lookup runs inside the write transaction, and Realm runs write
                        // transactions one at a time, so writes made through this method never add
                        // a second row for a type.
                        RealmPartialActivityDataModel oldPartialActivityDataModel = realm.where(RealmPartialActivityDataModel.class).equalTo("type", type).findFirst();

                        if (oldPartialActivityDataModel == null) {

                            RealmPartialActivityDataModel partialActivityDataModel = realm.createObject(RealmPartialActivityDataModel.class);

                            partialActivityDataModel.setType(type);
                            partialActivityDataModel.setStartTime(startTime);
                            partialActivityDataModel.setTypeState(typeState);
                            partialActivityDataModel.setLatitude(latitude);
                            partialActivityDataModel.setLongitude(longitude);
                        }
                    }
                });

            } finally {

                // Closes the instance opened above whether or not scheduling succeeded.
                realm.close();
            }
        }
    }

    /**
     * BarData Model
     */
    public RealmBarDataModel getBarDataModelByType(Realm realm, String type) {

        // Returns the first bar row whose type matches, or null. A null or closed realm also gives
        // null.
        if (realm == null || realm.isClosed()) {

            return null;
        }

        return realm.where(RealmBarDataModel.class).equalTo("type", type).findFirst();
    }

    /**
     * Returns all bar rows as live results, in no particular sort order.
     */
    public RealmResults<RealmBarDataModel> getBarDataModelResults(Realm realm) {

        if (realm == null || realm.isClosed()) {

            return null;
        }

        return realm.where(RealmBarDataModel.class).findAll();
    }

    /**
     * Returns lifestyle rows with the highest ranking first. The ranking is the bar stage copied
     * in saveBarDataModelResults.
     */
    public RealmResults<RealmBarDataModel> getLifeStyleBarDataModelResults(Realm realm) {

        if (realm == null || realm.isClosed()) {

            return null;
        }

        RealmResults<RealmBarDataModel> results = realm.where(RealmBarDataModel.class).equalTo("isLifeStyleType", true).findAll();

        return results.sort("ranking", Sort.DESCENDING);
    }

    /**
     * Returns the first lifestyle row whose amount is above zero, or null. A non-null result means
     * at least one lifestyle row has a positive amount.
     */
    public RealmBarDataModel getLifeStyleBarDataModelWithData(Realm realm) {

        if (realm == null || realm.isClosed()) {

            return null;
        }

        return realm.where(RealmBarDataModel.class).equalTo("isLifeStyleType", true).greaterThan("amount", 0.0).findFirst();
    }

    /**
     * Returns exposure rows with the highest ranking first, filtered on the flag set by the
     * exposure cases in saveBarDataModelResults.
     */
    public RealmResults<RealmBarDataModel> getExposureBarDataModelResults(Realm realm) {

        if (realm == null || realm.isClosed()) {

            return null;
        }

        RealmResults<RealmBarDataModel> results = realm.where(RealmBarDataModel.class).equalTo("isExposureType", true).findAll();

        return results.sort("ranking", Sort.DESCENDING);
    }

    /**
     * Returns the first exposure row whose amount is above zero, or null if none has data.
     */
    public RealmBarDataModel getExposureBarDataModelWithData(Realm realm) {

        if (realm == null || realm.isClosed()) {

            return null;
        }

        return realm.where(RealmBarDataModel.class).equalTo("isExposureType", true).greaterThan("amount", 0.0).findFirst();
    }

    /**
     * Returns rows flagged good-to-check with a ranking above zero, highest first. The flag is
     * barStage <= 2 and the ranking equals the stage, so this gives stages 1 and 2. Stage 0 rows
     * appear neither here nor in the important list.
     */
    public RealmResults<RealmBarDataModel> getGoodToCheckBarDataResults(Realm realm) {

        if (realm == null || realm.isClosed()) {

            return null;
        }

        RealmResults<RealmBarDataModel> results = realm.where(RealmBarDataModel.class).equalTo("isGoodToCheck", true).greaterThan("ranking", 0).findAll();

        return results.sort("ranking", Sort.DESCENDING);
    }

    /**
     * Returns rows not flagged good-to-check with a ranking above zero, that is stages 3 and up,
     * highest first. For example, rows at stages 0, 1, 3 and 5 give 5 then 3 here, while the
     * good-to-check list holds only 1.
     */
    public RealmResults<RealmBarDataModel> getImportantToCheckBarDataResults(Realm realm) {

        if (realm == null || realm.isClosed()) {

            return null;
        }

        RealmResults<RealmBarDataModel> results = realm.where(RealmBarDataModel.class).equalTo("isGoodToCheck", false).greaterThan("ranking", 0).findAll();

        return results.sort("ranking", Sort.DESCENDING);
    }

    /**
     * Rebuilds all bar rows from the provider's list. The old rows are deleted synchronously
     * first, and the new ones are then written in a background transaction, so readers can see an
     * empty table until that write commits. The callback, when non-null, is told whether the write
     * succeeded or failed.
     */
    public void saveBarDataModelResults(final Context i_context, final I_RealmListenerCallback callback) {

        // Stays open until the background write ends, because both the success handler and the
        // error handler close it.
        final Realm realm = Realm.getDefaultInstance();

        // Runs before the null check below, which is harmless because deleteWholeRealmObject
        // checks for a null or closed realm itself.
        deleteWholeRealmObject(realm, RealmBarDataModel.class);

        if (realm == null || realm.isClosed()) {

            return;
        }

        // i_context is only used to read string resources, and that happens inside the background
        // transaction.
        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {

                // Read when the transaction runs, so it is the provider's list at that moment. A
                // null list commits with no rows added.
                ArrayList<BarData> data = DataModelProviderImpl.getInstance().getBarDataArrayList();

                if (data != null) {

                    for (int i = 0; i < data.size(); i++) {

                        // initial variables
                        RealmBarDataModel model = realm.createObject(RealmBarDataModel.class);
                        String detailsText = null;
                        String typeName = null;
                        String exposureInfo = null;
                        String unitOfMeasureText = null;
                        // A resource id of 0 stands for no icon or image.
                        int smallIcon = 0;
                        int detailsImage = 0;

                        // The two category flags decide whether the lifestyle queries or the
                        // exposure queries return the row. isNeedActivation stays false for every
                        // row written here.
                        boolean isExposureType = false;
                        boolean isLifeStyleType = false;
                        boolean isNeedActivation = false;
                        boolean isParameterExistInMyApp = false;

                        BarData item = data.get(i);

                        // Entries that are null or have no type get no field values.
                        if (item != null && item.getType() != null) {

                            // The stage drives the ranking, the bar value text and the
                            // good-to-check flag.
                            int barStage = item.getBarStage();

                            String id = String.valueOf(item.getMid());

                            // according to BarData type - set all variables
                            switch (item.getType()) {

                                // Each lifestyle case follows the same pattern: it sets its texts
                                // and images, sets isLifeStyleType, and builds the five stage
                                // labels and the bar value text from the bar ranges.
                                case "WALKING":

                                    isParameterExistInMyApp = true;
                                    detailsText = i_context.getString(R.string.walking_details_text);
                                    smallIcon = R.drawable.walk;
                                    detailsImage = R.drawable.img_walk;
                                    typeName = i_context.getString(R.string.walking);
                                    isLifeStyleType = true;

                                    setProgressStagesText(model, item.getBarRanges());
                                    setBarValueTextAndRanking(model, barStage, item.getBarRanges());
                                    break;

                                case "RUNNING":

                                    isParameterExistInMyApp = true;
                                    detailsText = i_context.getString(R.string.running_details_text);
                                    smallIcon = R.drawable.run;
                                    detailsImage = R.drawable.img_run;
                                    typeName = i_context.getString(R.string.running);
                                    isLifeStyleType = true;

                                    setProgressStagesText(model, item.getBarRanges());
                                    setBarValueTextAndRanking(model, barStage, item.getBarRanges());
                                    break;

                                case "CYCLING":

                                    isParameterExistInMyApp = true;
                                    detailsText = i_context.getString(R.string.cycling_details_text);
                                    smallIcon = R.drawable.cycle;
                                    detailsImage = R.drawable.img_c_y_c_l_i_n_g;
                                    typeName = i_context.getString(R.string.cycling);
                                    isLifeStyleType = true;

                                    setProgressStagesText(model, item.getBarRanges());
                                    setBarValueTextAndRanking(model, barStage, item.getBarRanges());
                                    break;

                                case "IN_VEHICLE":

                                    isParameterExistInMyApp = true;
                                    // The drive text is formatted with a fixed argument that fills
                                    // its placeholder.
                                    detailsText = i_context.getString(R.string.drive_details_text, "90%");
                                    smallIcon = R.drawable.car;
                                    detailsImage = R.drawable.img_drive;
                                    typeName = i_context.getString(R.string.in_vehicle);
                                    exposureInfo = null;
                                    isLifeStyleType = true;

                                    setProgressStagesText(model, item.getBarRanges());
                                    setBarValueTextAndRanking(model, barStage, item.getBarRanges());
                                    break;

                                case "WORKPLACE":

                                    isParameterExistInMyApp = true;
                                    detailsText = i_context.getString(R.string.office_detail_text);
                                    smallIcon = R.drawable.office;
                                    detailsImage = R.drawable.img_office_mansplain;
                                    typeName = i_context.getString(R.string.workplace);
                                    exposureInfo = null;
                                    isLifeStyleType = true;

                                    setProgressStagesText(model, item.getBarRanges());
                                    setBarValueTextAndRanking(model, barStage, item.getBarRanges());
                                    break;

                                case "HOME":

                                    isParameterExistInMyApp = true;
                                    detailsText = i_context.getString(R.string.home_and_indoor_detail_text);
                                    smallIcon = R.drawable.home;
                                    detailsImage = R.drawable.img_homeindoor;
                                    typeName = i_context.getString(R.string.home);
                                    exposureInfo = null;
                                    isLifeStyleType = true;

                                    setProgressStagesText(model, item.getBarRanges());
                                    setBarValueTextAndRanking(model, barStage, item.getBarRanges());
                                    break;

                                case "COMPUTER":

                                    isParameterExistInMyApp = true;
                                    detailsText = i_context.getString(R.string.computer_details_text);
                                    smallIcon = R.drawable.laptop;
                                    detailsImage = R.drawable.img_b_l_u_e_l_i_g_h_t;
                                    typeName = i_context.getString(R.string.computer);
                                    exposureInfo = null;
                                    isLifeStyleType = true;

                                    setProgressStagesText(model, item.getBarRanges());
                                    setBarValueTextAndRanking(model, barStage, item.getBarRanges());
                                    break;

                                case "OUTDOOR":

                                    isParameterExistInMyApp = true;
                                    detailsText = i_context.getString(R.string.outdoor_details_text);
                                    smallIcon = R.drawable.outdoor;
                                    detailsImage = R.drawable.img_leisure_sea;
                                    typeName = i_context.getString(R.string.outdoor);
                                    exposureInfo = null;
                                    isLifeStyleType = true;

                                    setProgressStagesText(model, item.getBarRanges());
                                    setBarValueTextAndRanking(model, barStage, item.getBarRanges());
                                    break;

                                case "INDOOR":

                                    isParameterExistInMyApp = true;
                                    detailsText = i_context.getString(R.string.home_and_indoor_detail_text);
                                    smallIcon = R.drawable.ic_indoor;
                                    detailsImage = R.drawable.img_homeindoor;
                                    typeName = i_context.getString(R.string.home_and_indoor);
                                    exposureInfo = null;
                                    isLifeStyleType = true;

                                    setProgressStagesText(model, item.getBarRanges());
                                    setBarValueTextAndRanking(model, barStage, item.getBarRanges());
                                    break;

                                // The exposure cases start here. They set exposureInfo and
                                // isExposureType instead of the lifestyle flag.
                                case "BLUELIGHT":

                                    isParameterExistInMyApp = true;
                                    detailsText = i_context.getString(R.string.blue_light_details_text);
                                    smallIcon = R.drawable.blue_light;
                                    detailsImage = R.drawable.img_b_l_u_e_l_i_g_h_t;
                                    typeName = i_context.getString(R.string.blue_light);
                                    exposureInfo = i_context.getString(R.string.exposures_info_blue_light);
                                    isExposureType = true;

                                    setProgressStagesText(model, item.getBarRanges());
                                    setBarValueTextAndRanking(model, barStage, item.getBarRanges());
                                    break;

                                case "SUNGLARE":

                                    isParameterExistInMyApp = true;
                                    detailsText = i_context.getString(R.string.sun_glare_details_text);
                                    smallIcon = R.drawable.sun_glare;
                                    detailsImage = R.drawable.img_p_o_l_a_r_i_z_e_d;
                                    typeName = i_context.getString(R.string.sunglare);
                                    exposureInfo = i_context.getString(R.string.exposures_info_sun_glare);
                                    isExposureType = true;

                                    setProgressStagesText(model, item.getBarRanges());
                                    setBarValueTextAndRanking(model, barStage, item.getBarRanges());
                                    break;

                                case "LIGHTCHANGE":

                                    isParameterExistInMyApp = true;
                                    detailsText = i_context.getString(R.string.light_change_details_text);
                                    smallIcon = R.drawable.light_change;
                                    detailsImage = R.drawable.img_light_change;
                                    typeName = i_context.getString(R.string.light_change);
                                    exposureInfo = i_context.getString(R.string.exposures_info_light_change);
                                    isExposureType = true;

                                    // The empty suffix makes the stage labels bare ranges such as
                                    // "0-2" instead of "0-2H".
                                    setProgressStagesText(model, item.getBarRanges(), "");
                                    setBarValueTextAndRanking(model, barStage, item.getBarRanges());
                                    break;

                                case "UV":

                                    isParameterExistInMyApp = true;
                                    detailsText = i_context.getString(R.string.uv_details_text);
                                    smallIcon = R.drawable.uv;
                                    detailsImage = R.drawable.img_u_v;
                                    typeName = i_context.getString(R.string.uv);
                                    exposureInfo = i_context.getString(R.string.exposures_info_uv);
                                    isExposureType = true;

                                    setProgressStagesText(model, item.getBarRanges());
                                    setBarValueTextAndRanking(model, barStage, item.getBarRanges());
                                    break;

                                case "FOG":

                                    isParameterExistInMyApp = true;
                                    detailsText = i_context.getString(R.string.fog_details_text);
                                    smallIcon = R.drawable.fog;
                                    detailsImage = R.drawable.img_fog;
                                    typeName = i_context.getString(R.string.fog);
                                    exposureInfo = i_context.getString(R.string.exposures_info_fog);
                                    isExposureType = true;

                                    // FOG gets no stage labels and no bar value text. Only the
                                    // good-to-check flag is set, with the same barStage <= 2 rule.
                                    model.setIsGoodToCheck(barStage <= 2);
                                    break;
                            }

                            // A null unit leaves the text null. A unit matching no case falls back
                            // to the hours-per-day string.
                            if (item.getUnitOfMeasure() != null) {

                                switch (item.getUnitOfMeasure()) {

                                    case "HOURS_DAY":
                                        unitOfMeasureText = i_context.getString(R.string.hours_day);
                                        break;
                                    case "TIMES_DAY":
                                        unitOfMeasureText = i_context.getString(R.string.times_day);
                                        break;
                                    case "HOURS_WEEK":
                                        unitOfMeasureText = i_context.getString(R.string.hours_week);
                                        break;
                                    default:
                                        unitOfMeasureText = i_context.getString(R.string.hours_day);
                                        break;
                                }
                            }

                            // Fields are copied only for types handled by a case above. For any
                            // other type no field is set on the row.
                            if (isParameterExistInMyApp) {

                                model.setType(item.getType());
                                model.setAmount(item.getAmount());
                                model.setMid(item.getMid());
                                model.setPercentage(item.getPercentage());
                                model.setUnitOfMeasure(item.getUnitOfMeasure());
                                model.setDetailsText(detailsText);
                                model.setSmallIcon(smallIcon);
                                model.setDetailsImage(detailsImage);
                                model.setTypeName(typeName);
                                model.setExposuresInfo(exposureInfo);
                                model.setIsNeedBetaImage(false);
                                model.setUnitOfMeasureText(unitOfMeasureText);
                                model.setIsLifeStyleType(isLifeStyleType);
                                model.setIsExposureType(isExposureType);
                                model.setIsNeedActivation(isNeedActivation);
                                // The ranking is the raw bar stage, which the bar data queries
                                // filter on (above zero) and sort by.
                                model.setRanking(item.getBarStage());
                            }
                        }
                    }
                }
            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {

                // The realm opened by the outer method is closed here, once the write has
                // committed, before the callback runs.
                realm.close();

                if (callback != null) {

                    callback.onSuccess();
                }
            }
        }, new Realm.Transaction.OnError() {
            @Override
            public void onError(Throwable error) {

                // The realm is closed on failure too, so the instance is released before the error
                // callback in either case.
                realm.close();

                if (callback != null) {

                    callback.onError();
                }
            }
        });
    }

    /**
     * Copies up to four range bounds into variables, with missing bounds as 0 and extra ones
     * ignored, then passes them on to build the bar value text.
     */
    private void setBarValueTextAndRanking(RealmBarDataModel model,
                                           int barStage, int[] rangeArray) {

        // convert arrays to variables
        int firstCondition = 0;
        int secondCondition = 0;
        int thirdCondition = 0;
        int foursCondition = 0;

        if (rangeArray != null) {

            for (int i = 0; i < rangeArray.length; i++) {

                int condition = rangeArray[i];

                switch (i) {

                    case 0:
                        firstCondition = condition;
                        break;

                    case 1:
                        secondCondition = condition;
                        break;

                    case 2:
                        thirdCondition = condition;
                        break;

                    case 3:
                        foursCondition = condition;
                        break;
                }
            }
        }

        // For example, ranges {2, 4} are passed as 2, 4, 0, 0.
        continueSetBarValueTextAndRanking(model, barStage, firstCondition, secondCondition, thirdCondition, foursCondition);
    }

    /**
     * Picks the range text for the stage. Stages 0 and 1 give "0 - first", stage 2 gives "first -
     * second", stages 3 and 4 give the next two pairs, and stage 5, any higher stage or a negative
     * stage gives "fourth+". With ranges {2, 4, 6, 8}, stage 3 yields "4 - 6" and stage 7 yields
     * "8+".
     */
    private void continueSetBarValueTextAndRanking(final RealmBarDataModel model,
                                                   int barStage, int firstCondition,
                                                   int secondCondition, int thirdCondition,
                                                   int foursCondition) {

        String finalString;
        String divider = " - ";

        switch (barStage) {

            case 0:
                finalString = 0 + divider + String.valueOf(firstCondition);
                break;

            case 1:
                finalString = 0 + divider + String.valueOf(firstCondition);
                break;

            case 2:
                finalString = String.valueOf(firstCondition) + divider + String.valueOf(secondCondition);
                break;

            case 3:
                finalString = String.valueOf(secondCondition) + divider + String.valueOf(thirdCondition);
                break;

            case 4:
                finalString = String.valueOf(thirdCondition) + divider + String.valueOf(foursCondition);
                break;

            case 5:
                finalString = String.valueOf(foursCondition) + "+";
                break;

            default:
                finalString = String.valueOf(foursCondition) + "+";
                break;
        }

        model.setBarValueText(finalString);
        // Stages up to 2, negative ones included, are flagged good-to-check.
        // getGoodToCheckBarDataResults and getImportantToCheckBarDataResults split the rows on
        // this flag.
        model.setIsGoodToCheck(barStage <= 2);
    }

    /**
     * Uses the default "H" suffix on every label.
     */
    private void setProgressStagesText(RealmBarDataModel model, int[] rangeArray) {

        setProgressStagesText(model, rangeArray, null);
    }

    /**
     * Writes five stage labels from up to four range bounds, counting missing bounds as 0. A
     * non-null hourString replaces the "H" suffix, and a null model leaves nothing written.
     */
    private void setProgressStagesText(RealmBarDataModel model, int[] rangeArray, String hourString) {

        if (model != null) {

            // convert arrays to variables
            int firstCondition = 0;
            int secondCondition = 0;
            int thirdCondition = 0;
            int fourthCondition = 0;

            if (rangeArray != null) {

                for (int i = 0; i < rangeArray.length; i++) {

                    int condition = rangeArray[i];

                    switch (i) {

                        case 0:
                            firstCondition = condition;
                            break;

                        case 1:
                            secondCondition = condition;
                            break;

                        case 2:
                            thirdCondition = condition;
                            break;

                        case 3:
                            fourthCondition = condition;
                            break;
                    }
                }
            }

            String startRange = "0";
            String hour = "H";
            String endRange = "+";
            String divider = "-";

            if (hourString != null) {

                hour = hourString;
            }

            // With ranges {2, 4, 6, 8} and the default suffix, the labels are "0-2H", "2-4H",
            // "4-6H", "6-8H" and "8+H".
            model.setFirstStageText(startRange + divider + firstCondition + hour);
            model.setSecondStageText(firstCondition + divider + secondCondition + hour);
            model.setThirdStageText(secondCondition + divider + thirdCondition + hour);
            model.setFourthStageText(thirdCondition + divider + fourthCondition + hour);
            model.setFifthStageText(fourthCondition + endRange + hour);
        }
    }

    private int getRankByRangeArray(int[] rangeArray, float amount) {

        if (rangeArray != null && rangeArray.length > 1) {

            return (int) (amount / rangeArray[(rangeArray.length - 1)]);
        }

        return 0;
    }

    /**
     * Clears isNeedActivation in one transaction on the caller's realm, for every bar row where it
     * is set. It must not be called while that realm is already in a write transaction.
     */
    public void updateRealmActivatedFields(Realm realm, final I_RealmListenerCallback callback) {

        if (realm == null || realm.isClosed()) {

            return;
        }

        RealmResults<RealmBarDataModel> results = realm.where(RealmBarDataModel.class).equalTo("isNeedActivation", true).findAll();

        realm.beginTransaction();

        for (RealmBarDataModel model : results) {

            model.setIsNeedActivation(false);
        }

        realm.commitTransaction();
    }
}
