package com.galtarel.shamir.utils;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.LocationManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.util.Patterns;
import android.widget.TextView;
import android.widget.Toast;

import com.galtarel.shamir.BuildConfig;
import com.galtarel.shamir.R;
import com.galtarel.shamir.ShamirApplication;
import com.galtarel.shamir.services.db.models.RealmBarDataModel;
import com.galtarel.shamir.services.model.DataModelProviderImpl;
import com.galtarel.shamir.services.model.DeviceDetails;
import com.galtarel.shamir.services.network.RequestsManager;
import com.galtarel.shamir.services.network.interfaces.OnRequestManagerResponseListener;
import com.galtarel.shamir.services.services.DataCollectingService;
import com.galtarel.shamir.services.services.LocationService;
import com.galtarel.shamir.ui.activities.FindStoreActivity;
import com.galtarel.shamir.utils.constants.Constants;
import com.galtarel.shamir.utils.helpers.RealmHelper;

import io.realm.Realm;

import java.util.List;
import java.util.Locale;

import uk.co.chrisjenx.calligraphy.CalligraphyTypefaceSpan;
import uk.co.chrisjenx.calligraphy.TypefaceUtils;

/**
 * Util class for general methods
 */

public class GeneralMethods {

    /**
     * check if context is null
     *
     * @param i_context
     * @return the context if not null
     */
    public static Context getContext(Context i_context) {
        // Falls back to the application-wide context only when the caller passes null; may still
        // return null if the application context is not set yet.
        if (i_context == null) {
            if (ShamirApplication.getContext() != null) {
                i_context = ShamirApplication.getContext();
            } else {
                i_context = null;
            }
        }

        return i_context;
    }



    /**
     * Add the application name to string resource.
     *
     * @param iContext        the application context
     * @param iTextView       the text view to set the text
     * @param stringBaseRes the string resource with at least one arg for the application name
     */
    public static void addAppNameToString(Context iContext, TextView iTextView, int stringBaseRes) {
        // Resource ids are positive, so a zero or negative id is treated as "no string" and the
        // view is left untouched.
        if (iContext != null && iTextView != null && stringBaseRes > 0) {
            // The base string must take the app name as its first format argument, e.g. "Welcome
            // to %1$s".
            iTextView.setText(iContext.getString(stringBaseRes, iContext.getString(R.string.app_name)));
        }
    }



    /**
     * Helper class for delayed actions
     *
     * @param runnable - action code
     * @param delayTime    miliseconds
     */
    public static void customHandler(Runnable runnable, long delayTime) {

        if (runnable != null) {

            // A new Handler binds to the calling thread's looper, so this must be called from a
            // thread that has one, normally the main thread.
            Handler handler = new Handler();
            handler.postDelayed(runnable, delayTime);
        }
    }

    /**
     *
     * @return true who the envorument is ojoli production
     */
    public static boolean isOjoliProdVersion() {
        return BuildConfig.FLAVOR.equals("OjoliProd");
    }

    /**
     *
     * @return true who the envorument is ojoli development
     */
    public static boolean isOjoliDevelopVersion() {
        return BuildConfig.FLAVOR.equals("OjoliDev");
    }

    public static boolean isOjoliStagingVersion() {
        return BuildConfig.FLAVOR.equals("OjoliStaging");
    }

    public static boolean isOjoliVersion() {

        // True for any of the three Ojoli flavors; other flavors such as Rudy or Aflalu return
        // false.
        return isOjoliDevelopVersion() || isOjoliStagingVersion() || isOjoliProdVersion();

    }

    public static boolean isOjoliFrenchVersion() {

        // Operator precedence groups this as (saved language is "fr") OR (resource language code
        // is "fr"), each only within an Ojoli flavor; the resource check runs whenever the saved
        // language is null or not "fr".
        return isOjoliVersion() && SecurePreferences.getInstance().getUserLanguage() != null && SecurePreferences.getInstance().getUserLanguage().equals("fr") || isOjoliVersion() && ShamirApplication.getContext().getString(R.string.language_code).equals("fr");
    }

    public static boolean isOjoliEnglishVersion() {

        // Same grouping as the French check, matching "en_US" exactly, so a plain "en" code does
        // not count.
        return isOjoliVersion() && SecurePreferences.getInstance().getUserLanguage() != null && SecurePreferences.getInstance().getUserLanguage().equals("en_US") || isOjoliVersion() && ShamirApplication.getContext().getString(R.string.language_code).equals("en_US");
    }



    /**
     *
     * @return true who environment is afflea production
     */
    public static boolean isAfflelouVersion() {
        return BuildConfig.FLAVOR.equals("AflaluProd");
    }

    /**
     *
     * @return true who the envometel is Rudy production
     */
    public static boolean isRudyProdVersion() {
        return BuildConfig.FLAVOR.equals("RudyProd");
    }

    /**
     *
     * @return true who environment is Rudy development
     */
    public static boolean isRudyDevVersion() {

        return BuildConfig.FLAVOR.equals("RudyDev");
    }

    /**
     * Maps null to an empty string so callers can concatenate or compare without a null check.
     */
    public static String nullCheck(String stringToCheck) {
        return stringToCheck == null ? "" : stringToCheck;
    }



    //<editor-fold desc="--Text validation methods--" defaultstate="collapsed">

    /**
     * validate email address
     *
     * @param target - email value
     * @return true is email is valid , otherwise return false.
     */
    public static boolean isValidEmail(CharSequence target) {
        return target != null && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    //</editor-fold>

    /**
     * check if the string value is not empty/no null
     *
     * @param value - string to check
     * @return true if the string is Valid
     */
    public static boolean isValidString(String value) {


        // TextUtils.isEmpty already treats null as empty, so a null or "" value returns false;
        // whitespace-only strings still count as valid.
        return value != null && !TextUtils.isEmpty(value);


    }


        /**
         * Set A TextView with spannable bold text.
         *
         * @param i_context    Application context
         * @param i_textView   The text view to set the text.
         * @param baseString   first text to set
         * @param targetString string to set inside been
         */
        public static void setBoldSpannableTextWithTwoStrings(Context i_context, TextView i_textView,
                                                              String baseString, String targetString) {

            if (i_context != null && baseString != null && targetString != null && i_textView != null) {
                CalligraphyTypefaceSpan boldText;
                int start;
                int end;

                //get the position of target spannable text
                start = baseString.length();
                // The bold span covers exactly the appended target text, e.g. base "Hi " (3) and
                // target "Ann" (3) give span 3 to 6.
                end = baseString.length() + targetString.length();

                //load the font to span bold
                boldText = new CalligraphyTypefaceSpan
                        (TypefaceUtils.load(i_context.getAssets(), i_context.getString(R.string.avenir_next_lt_pro_demi)));

                String totalText = baseString + targetString;
                Spannable text = new SpannableString(totalText);
                // Exclusive-exclusive means text inserted later at either edge of the span does
                // not become bold.
                text.setSpan(boldText, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                i_textView.setText(text, TextView.BufferType.SPANNABLE);
            }
        }



    public static void setUnderLineSpannableText(TextView i_textView, String fullString, int startSpannable, int endSpannable){

        if(fullString != null && i_textView != null){
            SpannableString spannableString = new SpannableString(fullString);
            // Indices are not checked here; they must satisfy 0 <= start <= end <=
            // fullString.length() or setSpan throws.
            spannableString.setSpan(new UnderlineSpan(), startSpannable, endSpannable, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            i_textView.setText(spannableString, TextView.BufferType.SPANNABLE);
        }
    }

        /**
         * Set A TextView with spannable bold text.
         *
         * @param i_context    Application context
         * @param i_textView   The text view to set the text.
         * @param targetString string to set inside been
         */
        public static void setBoldSpannableText(Context i_context, TextView i_textView, String targetString, int startSpannable, int endSpannable) {

            if (i_context != null && targetString != null && i_textView != null) {
                CalligraphyTypefaceSpan boldText;

                //load the font to span bold
                boldText = new CalligraphyTypefaceSpan
                        (TypefaceUtils.load(i_context.getAssets(), i_context.getString(R.string.avenir_next_lt_pro_demi)));


                Spannable text = new SpannableString(targetString);
                // Same index rule as above, measured against targetString, which is the whole
                // displayed text here.
                text.setSpan(boldText, startSpannable, endSpannable, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                i_textView.setText(text, TextView.BufferType.SPANNABLE);
            }
        }

    /**
     *  check if report is ready
     */
    public static boolean isReportReady() {
        return SecurePreferences.getInstance().isReportCounterFinished();
    }

    /**
     * check if gps is enabled
     *
     * @param context
     * @return true is gps enabled, false is not
     */
    public static boolean isGPSEnable(Context context) {
        if (context != null) {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // Reports only whether the GPS provider is switched on, not whether location
            // permission is granted.
            boolean gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
            return gps_enabled;
        }

        return false;
    }

    /**
     * Start service for maps
     *
     * @param i_context
     */
    public static void startServiceForCurrentLocation(Context i_context) {


        // Skips starting when a LocationService is already running, so repeated calls do not stack
        // start requests.
        if (i_context != null && !isLocationServiceRunning(i_context)) {

            Intent serviceIntent = new Intent(i_context, LocationService.class);

            // The "whereFrom" extra tells the service which caller started it; any other context
            // type starts it without the extra.
            if (i_context instanceof FindStoreActivity){ //mapFragment
                serviceIntent.putExtra("whereFrom",FindStoreActivity.class.getSimpleName());
            }
            else if (i_context instanceof DataCollectingService){
                serviceIntent.putExtra("whereFrom",DataCollectingService.class.getSimpleName());
            }

            i_context.startService(serviceIntent);
        }
    }


    /**
     * Open native phone dialer to call the received phoneNumber
     *
     * @param i_context
     * @param phoneNumber - string representing phone number to be dialed
     */
    public static void openPhoneDialer(Context i_context, String phoneNumber) {

        // A null context falls back to the application context.
        Context ctx = getContext(i_context);

        if (ctx != null && phoneNumber != null && !phoneNumber.isEmpty()) {

            // ACTION_DIAL only opens the dialer with the number filled in, so no call permission
            // is needed.
            Intent callIntent = new Intent(Intent.ACTION_DIAL);
            callIntent.setData(Uri.parse("tel:" + phoneNumber));
            ctx.startActivity(callIntent);
        }
    }

    /**
     * This method returns the brand id specified in the flavor relevant xml (integers.xml (of specified flavor))
     * @return
     */
    public static int getBrandId(){

        // Stays 0 when no application context or resources are available, so callers must treat 0
        // as "unknown brand".
        int id = 0;

        if(ShamirApplication.getContext() != null && ShamirApplication.getContext().getResources() != null) {
            id = ShamirApplication.getContext().getResources().getInteger(R.integer.brand_id);
        }

        return id;

    }

    public static boolean didLocationPermissionGranted(Context ctx) {
        return ctx != null && ActivityCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isLocationServiceRunning(Context i_context){

        if (i_context != null){
            ActivityManager manager = (ActivityManager) i_context.getSystemService(Context.ACTIVITY_SERVICE);
            // Matches by fully qualified class name against every running service the system
            // reports.
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (LocationService.class.getName().equals(service.service.getClassName())) {
                    return true;
                }    }
        }

        return false;
    }


    public static String getUserFirstName(){

        String userName = SecurePreferences.getInstance().getUserName();

        if (userName != null){
            // Splits at the first space only, e.g. "Ann Lee Smith" gives "Ann" and "Lee Smith"; a
            // name without spaces is returned whole.
            String[] arr = userName.split(" ", 2);
            // split always yields at least one element, so a non-null name always reaches this
            // return.
            if (arr.length >= 1){
                String firstName = arr[0];
                return firstName.trim();
            }
        }
       // Null only when no user name is stored.
       return null;
    }


    public static boolean isWifiEnabled(Context context){
        if (context != null){
            // Looked up through the application context rather than the caller's context.
            WifiManager wifi = (WifiManager) context.getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            if (wifi != null && wifi.isWifiEnabled()){
                return true;
            }
        }

        return false;
    }

    /**
     * Check whether neither exposure nor lifestyle data is stored for the user
     */
    public static boolean isNoDataForUser(boolean isFromOnBoarding) {

        // This value is read but does not affect the result.
        int totalTimeInMinutes = (int) DataModelProviderImpl.getInstance().getTimeOfTracking();

        // During onboarding the check is skipped and data is reported as present.
        if (!isFromOnBoarding) {
            Realm realm = Realm.getDefaultInstance();
            RealmBarDataModel exposureBarDataMode = RealmHelper.getInstance().getExposureBarDataModelWithData(realm);
            RealmBarDataModel activitiesBarDataMode = RealmHelper.getInstance().getLifeStyleBarDataModelWithData(realm);
            // The Realm instance is closed right after both queries, so the returned models are
            // only compared with null here and not used further.
            realm.close();

            return exposureBarDataMode == null && activitiesBarDataMode == null;
        }

        // Only the non-onboarding path inspects stored data.
        return false;
    }

    public static void sendEmailToSupport(@NonNull  Activity i_activity) {

        Intent email = new Intent(Intent.ACTION_SEND);
        // The "message/rfc822" type narrows the chooser to apps that handle email.
        email.setType("message/rfc822");
        email.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@company.example"});
        email.putExtra(Intent.EXTRA_SUBJECT, " OjOli Support - Forgot Password");

        try {
            // The caller's onActivityResult gets this request code when the chooser returns.
            i_activity.startActivityForResult(Intent.createChooser(email, "Send mail..."), Constants.INTENT_EMAIL);
        } catch (android.content.ActivityNotFoundException e) {
            // Thrown when no app can handle the send intent; the user is told instead of the app
            // crashing.
            Toast.makeText(i_activity, R.string.there_are_no_email_clients_installed, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * update new details
     */
    public static void updateUserDetails() {
        DeviceDetails deviceDetails = new DeviceDetails();
        // Result callbacks only log; neither failure nor an invalid token is acted on here.
        RequestsManager.getInstance().updateDeviceDetails(deviceDetails, new OnRequestManagerResponseListener<Void>() {
            @Override
            public void onRequestSucceed(Void response) {Logger.Log("onRequestSucceed"); }

            @Override
            public void onRequestFailed(String errorDescription) {Logger.Log("onRequestFailed");}

            @Override
            public void onInvalidToken() {Logger.Log("onInvalidToken");}
        });
    }


        public static boolean hasOpenedDialogs(FragmentActivity activity)
        {
            // getFragments lists only fragments of this activity's manager, so dialogs nested in
            // child fragment managers are not seen.
            final List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
            // Older support library versions could return null here, so it is checked before
            // looping.
            if (fragments != null) {
                for (Fragment fragment : fragments)
                    if (fragment instanceof DialogFragment) {
                        return true;
                    }
            }

            return false;
        }

    public static void setAppLanguage(Context iContext, String iLangCode){

        if (iLangCode != null && iContext != null){

            // The code is taken as a language only; "en_US" becomes a language named "en_us" with
            // no country, not English with a US region.
            Locale locale = new Locale(iLangCode);
        /*
        * update the default locale
        * */
            Locale.setDefault(locale);
            // A fresh Configuration replaces the resources' configuration, so only the locale is
            // set here and the other fields keep their defaults.
            Configuration config = new Configuration();
            config.locale = locale;
        /*
        * Update the current resources
        * */
            iContext.getResources().updateConfiguration(config, null);

        }
    }
}
