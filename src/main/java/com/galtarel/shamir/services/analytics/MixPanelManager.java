/*
 * Sends app analytics events to Mixpanel and mirrors each event to Facebook through
 * FacebookAnalyticsManager. A single lazily created instance holds one MixpanelAPI client, set up
 * by initMixpanel with the token from resources and identified by the device's pseudo ID.
 * getMixpanel runs that setup on first use, so callers need not call initMixpanel first. Each
 * public event method builds a property map, usually adding the stored email and user name from
 * SecurePreferences, then passes it through sendAnalytics to Mixpanel. The string constants serve
 * as event names, property keys and property values shared by both services.
 */
package com.galtarel.shamir.services.analytics;

import android.content.Context;

import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.galtarel.shamir.R;
import com.galtarel.shamir.ShamirApplication;
import com.galtarel.shamir.utils.DeviceUtils;
import com.galtarel.shamir.utils.SecurePreferences;

import java.util.HashMap;
import java.util.Map;

public class MixPanelManager {
    private static MixPanelManager msInstance;
    /**
     * Null until initMixpanel runs, either called directly or through getMixpanel on the first
     * event.
     */
    private MixpanelAPI mMixpanel = null;

    //AnalyticsEvents
    public static final String USER_START = "User Start";
    public static final String USER_START_SKIP = "User Start By Skip";



    //Events
    public static final String NEW_OPEN = "New Open";
    public static final String EVENT_ACTIVITY_VIEW = "Activity view";
    public static final String EVENT_EXPOSURE_VIEW = "Exposure view";
    public static final String EVENT_SCHEDULE_SCREEN_VIEW = "schedule screen view";

    public static final String EVENT_COUPON_POPUP = "Coupon popup";
    public static final String EVENT_COUPON_PAGE = "Coupon page";
    /**
     * Private, so the "Sign Up" event is sent only by enterDetailsEvent.
     */
    private static final String SIGN_UP = "Sign Up";
    public static final String EVENT_LOGIN = "Login";
    public static final String EVENT_LOGOUT = "Logout";
    public static final String EVENT_SCHEDULE_RE_BOOK_BUTTON_CLICK = "Schedule - Re-book button click";
    public static final String EVENT_SCHEDULE_YOUR_BOOKED_POP_UP = "Schedule -Your booked popup";
    public static final String EVENT_SCHEDULE_ENTER_PHONE_SCREEN = "Schedule - enter phone screen";

    public static final String EVENT_DATA_NOT_ACCURATE_POP_UP_SHOW = "Data Not Accurate Popup";
    /**
     * These property keys are used both in Mixpanel maps and in FacebookAnalyticsManager's
     * Bundles, so renaming one changes the key on both services.
     */
    public static final String PHONE_NUMBER = "Phone number";
    public static final String EMAIL = "Email";
    public static final String NAME = "name";
    public static final String ACTION_SIGN_UP_TYPE = "Sign Up Type";

    public static final String FILL_QUESTIONS = "Fill Questions";
    public static final String HOME_SCREEN_TIME = "Home Screen Time";
    public static final String OFFICE_SCREEN_TIME = "Office Screen Time";

    public static final String FIND_A_STORE = "Find a store";

    /**
     * Key under which sendScheduleScreenEvent and sendFindStoreEvent store their fromName
     * argument.
     */
    public static final String FROM = "From";
    public static final String FROM_AFTER_REPORT = "after report";
    public static final String FROM_RE_BOOK = "re-book";
    public static final String FROM_ON_BOARDING = "onboarding";
    public static final String FROM_MAIN_SCREEN = "main screen";

    /**
     * Key under which the actionName argument is stored, in Mixpanel maps and in the Facebook
     * Bundle alike.
     */
    public static final String ACTION = "Action";
    public static final String ACTION_CANCEL = "cancel";
    public static final String ACTION_GO_BACK = "Go back";
    public static final String ACTION_APPROVE = "Approve";
    public static final String ACTION_EXIT = "Exit";
    public static final String ACTION_PRESS_START = "Press start";
    public static final String ACTION_BOOK = "Book";
    public static final String ACTION_PRESS_SCHEDULE = "Press schedule";
    public static final String ACTION_SKIP = "Skip";
    public static final String ACTION_PRESS_NEXT = "Press next";
    public static final String ACTION_ENTER_PHONE_NUMBER = "Enter phone number";
    public static final String ACTION_ADD_PHONE = "Add Phone";
    public static final String ACTION_GET_ANALYZE_BUTTON = "Get analysis button";

    public static final String PERMISSION_DENIED = "Permission Denied";
    public static final String GOOGLE_LOCATION_PERMISSION = "Google location Permission";
    public static final String ALLOW_PERMISSION = "Allow Permission";

    public static final String RETURNING_USER = "Returning User";

    public static final String REPORT_SCREEN = "Report screen";
    public static final String ANALYZE_IT_SCREEN = "Analyze it screen";
    public static final String ANALYZE_IT_BUTTON = "analyze it button";
    public static final String BACK_BUTTON = "back button";
    public static final String CONTRACT_A_PROFESSIONAL = "contract a professional";

    public static final String REPORT_READY_NOTIFICATION_ARRIVED = "Report ready notification arrived";
    public static final String REPORT_READY_NOTIFICATION_OPEN = "Report ready notification open";

    public static final String EVENT_ON_BOARDING_SCREEN_1 = "On Boarding Screen 1";
    public static final String EVENT_ON_BOARDING_SCREEN_2 = "On Boarding Screen 2";
    public static final String EVENT_ON_BOARDING_SCREEN_3 = "On Boarding Screen 3";
    public static final String EVENT_ON_BOARDING_SCHEDULE_SCREEN = "On Boarding - schedule screen";
    public static final String EVENT_ON_BOARDING_ENTER_PHONE_VIEW = "On Boarding Enter Phone View";
    public static final String EVENT_ON_BOARDING_ENTER_PHONE = "On Boarding Enter Phone";
    public static final String EVENT_ON_BOARDING_ENTER_PHONE_THANKS_POP_UP = "On Boarding Thanks Pop Up";
    public static final String EVENT_FROM_MY_CODE = "from my code";
    public static final String EVENT_LOCATION_PERMISSION_POP = "Location permission pop up";
    public static final String EVENT_MENU_PROFILE = "Menu view - Profile";
    public static final String EVENT_MENU_CODE = "Menu view - Code";
    public static final String EVENT_MENU_FEEDBACK = "Menu view - Feedback";
    public static final String EVENT_MENU_REPORT = "Menu view - Report";
    public static final String EVENT_FROM_MENU = "From menu";
    public static final String EVENT_NEW_REPORT_SCREEN = "New Report";
    public static final String EVENT_NEW_REPORT_SCREEN_ACTIVITY_VIEW = "New Report - Activity view";
    public static final String EVENT_PROTECTED_APPS_POP_UP_SHOW = "Protected App Pop up show";

    public static final String EVENT_LORVIVEL_PRESS_ACTIVATE = "Lorvivel Press Activate";
    public static final String EVENT_LORVIVEL_ALL_SET_POP_UP = "Lorvivel All Set Pop Up";
    public static final String EVENT_LORVIVEL_CODE_POP_UP = "Lorvivel Code Pop Up";
    public static final String EVENT_LORVIVEL_EXPLANATION_POP_UP = "Lorvivel Explanation Pop Up";
    public static final String EVENT_LORVIVEL_ENTER_PHONE = "Lorvivel Enter Phone";

    public static final String EVENT_DAY_ONE_POP = "Day one pop up";

    public static final String EVENT_FROM_TIMER_BEFORE_REPORT = "from timer before report";
    public static final String EVENT_FROM_TIMER_AFTER_REPORT = "from timer after report";

    public static final String EVENT_GPS_NOTIFICATION_ARRIVED = "Allow Location Notification Arrived";
    public static final String EVENT_GPS_NOTIFICATION_DELETE = "Allow Location Notification Delete";
    public static final String EVENT_GPS_NOTIFICATION_ARRIVED_DAY_5 = "GPS day 5 notification Arrived";
    public static final String EVENT_GPS_NOTIFICATION_ARRIVED_DAY_10 = "GPS day 10 notification Arrived";



    public static final String EVENT_WIFI_NOTIFICATION_ARRIVED = "Allow Wifi Notification Arrived";
    public static final String EVENT_WIFI_NOTIFICATION_DELETE = "Allow Wifi Notification Delete";

    public static final String EVENT_LEAVE_A_NUMBER = "Leave a Number";

    /**
     * Creates the instance on the first call and returns the same object afterwards; the
     * MixpanelAPI client inside it is set up separately.
     */
    public static MixPanelManager getInstance() {
        if(msInstance == null) {
            msInstance = new MixPanelManager();
        }
        return msInstance;
    }

    public void initMixpanel(Context context){
        // The client comes from the passed context, while the token string is read through the
        // application context; identify then ties later events from this client to the device's
        // pseudo ID.
        mMixpanel =  MixpanelAPI.getInstance(context, ShamirApplication.getContext().getString(R.string.mix_panel_token));
        mMixpanel.identify(DeviceUtils.getUniquePsuedoID());
    }

    private MixpanelAPI getMixpanel() {

        if (mMixpanel == null) {
            // Lazy setup with the application context, so any event method works even if
            // initMixpanel was never called.
            this.initMixpanel(ShamirApplication.getContext());
        }
        return mMixpanel;
    }

    public void enterDetailsEvent(String name, String phone, String email, String signTypeUp){
        // Only non-null arguments become properties; for example a sign-up with name and email but
        // a null phone and type sends two keys. Unlike the other event methods, the stored email
        // and user name are not added here.
        HashMap<String, Object> properties = new HashMap<>();
        if (name != null) {
            properties.put(NAME, name);
        }
        if (phone != null) {
            properties.put(PHONE_NUMBER, phone);
        }
        if (email != null) {
            properties.put(EMAIL, email);
        }
        if (signTypeUp != null) {
            properties.put(ACTION_SIGN_UP_TYPE, signTypeUp);
        }
        // Mixpanel gets the event first as "Sign Up"; Facebook then receives the same arguments as
        // its "sign_up" event.
        this.sendAnalytics(SIGN_UP, properties);

        //sending event to facebook
        FacebookAnalyticsManager.getInstance().sendSignUpEvent(name, phone, email, signTypeUp);

    }

    public void fillQuestionsEvent(String homeScreenTime, String officeScreenTime, String userName){
        HashMap<String, Object> properties = new HashMap<>();

        // These three keys are put even when the argument is null, since HashMap accepts null
        // values; NAME comes from userName, not from the stored user name.
        properties.put(HOME_SCREEN_TIME, homeScreenTime);
        properties.put(OFFICE_SCREEN_TIME, officeScreenTime);
        properties.put(NAME, userName);
        // Adds the stored email, if any, after the three fixed keys.
        this.addEmailToProperty(properties);
        this.sendAnalytics(FILL_QUESTIONS, properties);

        //sending event to facebook
        FacebookAnalyticsManager.getInstance().fillQuestionsEvent(homeScreenTime, officeScreenTime, userName);

    }

    /**
     * Facebook receives the event with its action only; fromName goes to Mixpanel alone.
     */
    public void sendScheduleScreenEvent(String event, String actionName, String fromName){

        //sending event to facebook
        FacebookAnalyticsManager.getInstance().sendEvent(event, actionName);

        //sending event to mixPanel
        HashMap<String, Object> properties = new HashMap<>();

        this.addEmailToProperty(properties); //checks if user have EMAIL or not and put it if needed
        this.addUserNameToProperty(properties);
        // Put after the stored email and name, so a null action or origin just leaves that key out
        // of the map.
        if (actionName != null) {
            properties.put(ACTION, actionName);
        }

        if (fromName != null) {
            properties.put(FROM, fromName);
        }

        this.sendAnalytics(event, properties);
    }

    /**
     * Same body as sendScheduleScreenEvent, but with fromName before actionName in the parameter
     * list, so callers of the two must pass the last two arguments in opposite orders.
     */
    public void sendFindStoreEvent(String event, String fromName, String actionName){

        //sending event to facebook
        FacebookAnalyticsManager.getInstance().sendEvent(event, actionName);

        //sending event to mixPanel
        HashMap<String, Object> properties = new HashMap<>();
        this.addEmailToProperty(properties); //checks if user have EMAIL or not and put it if needed
        this.addUserNameToProperty(properties);
        if (actionName != null) {
            properties.put(ACTION, actionName);
        }

        if (fromName != null) {
            properties.put(FROM, fromName);
        }

        this.sendAnalytics(event, properties);
    }

    /**
     * Delegates to sendEvent(event, null), which sends the event once to Facebook and once to
     * Mixpanel. The Mixpanel payload still carries the stored email and user name when they exist.
     */
    public void sendEvent(String event){

        this.sendEvent(event, null);
    }

    /**
     * Facebook gets the event with actionName as its only parameter; Mixpanel gets it with the
     * stored email and user name plus the action when non-null. For example sendEvent(EVENT_LOGIN,
     * ACTION_APPROVE) with a stored email but no user name sends {Email=stored email,
     * Action=Approve} to Mixpanel.
     */
    public void sendEvent(String event, String actionName){

        FacebookAnalyticsManager.getInstance().sendEvent(event, actionName);

        HashMap<String, Object> properties = new HashMap<>();
        this.addEmailToProperty(properties); //checks if user have EMAIL or not and put it if needed
        this.addUserNameToProperty(properties);
        if (actionName != null) {
            properties.put(ACTION, actionName);
        }


        this.sendAnalytics(event, properties);
    }



    /**
     * Every event method in this class reaches Mixpanel only through here.
     */
    private void sendAnalytics(String event, Map<String, Object> properties){
        this.sendEventToMixPanel(event, properties);
    }

    private void sendEventToMixPanel(String eventName, Map<String, Object> properties){
       // Skips the send when no client exists; getMixpanel is called again for each use, but after
       // the first setup it returns the stored client.
       if (this.getMixpanel() != null) {
           // A null map sends the bare event name; every caller in this class passes a map, which
           // may be empty.
           if (properties == null) {
               this.getMixpanel().track(eventName);
           }else {
               this.getMixpanel().trackMap(eventName, properties);
           }
       }
    }


    //use for demographics data
    public void createPeople(){
        // Sets up the Mixpanel People profile for this device: identifies it with the same pseudo
        // ID used in initMixpanel, enables push handling with the FCM sender id from resources,
        // copies the stored email and user name when present, and registers the stored FCM token.
        if (this.getMixpanel() != null){
            MixpanelAPI.People people = this.getMixpanel().getPeople();
            people.identify(DeviceUtils.getUniquePsuedoID());
            people.initPushHandling(ShamirApplication.getContext().getString(R.string.fcm_sender_id));

            String email = SecurePreferences.getInstance().getEmail();
            if (email != null) {
                people.set(EMAIL, email);
            }

            String userName = SecurePreferences.getInstance().getUserName();
            if (userName != null) {
                people.set(NAME, userName);
            }

            people.setPushRegistrationId(SecurePreferences.getInstance().getFcmToken());
        }
    }

    /**
     * Reads the email on every call, so an email saved after startup appears in the next event;
     * nothing is added when none is stored or the map is null.
     */
    private void addEmailToProperty(HashMap<String, Object> properties){
        String userEmail = SecurePreferences.getInstance().getEmail();
        if (userEmail != null && properties != null) {
            properties.put(EMAIL, userEmail);
        }
    }

    /**
     * Same pattern for the user name; the callers in this class always pass a newly built map.
     */
    private void addUserNameToProperty(HashMap<String, Object> properties) {
        String userName = SecurePreferences.getInstance().getUserName();
        if (userName != null) {
            properties.put(NAME, userName);
        }
    }



}
