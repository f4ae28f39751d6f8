package com.lorvivel.dashboard.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;

import com.lorvivel.android.consts.Consts;
import com.lorvivel.android.statealert.SensorsManager;
import com.lorvivel.command.Preferences;
import com.lorvivel.resources.sensors.SensorType;

/**
 * Opened from a state-alert notification, with no screen of its own: for a missing permission it
 * asks for it, for a sensor turned off it opens that sensor's settings, then it closes.
 */
public class TransparentPermissionActivity extends Activity {

    private static final int PERMISSION_REQUEST_CODE = 1790;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        int alertId = intent.getIntExtra("com.lorvivel.android.EXTRA_LORVIVEL_STATE_ALERT", Consts.LorvivelStateAlert.None.ordinal());

        if (alertId == Consts.LorvivelStateAlert.Permission.ordinal()) {
            String permission = intent.getStringExtra("com.lorvivel.android.EXTRA_LORVIVEL_STATE_INFO");
            if (permission != null && savedInstanceState == null) {
                ActivityCompat.requestPermissions(this, new String[]{permission}, PERMISSION_REQUEST_CODE);
                return;
            }
        } else if (alertId == Consts.LorvivelStateAlert.Sensor.ordinal()) {
            SensorType type = SensorsManager.getInstance().getSensorType(intent.getIntExtra("com.lorvivel.android.EXTRA_LORVIVEL_STATE_INFO", -1));
            String settings = type == SensorType.wifi ? Settings.ACTION_WIFI_SETTINGS : Settings.ACTION_WIRELESS_SETTINGS;
            try {
                startActivity(new Intent(settings));
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
        finish();
    }

    /**
     * A refusal with "never ask again" stops the SDK from raising the permission alert again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUEST_CODE && grantResults.length > 0
                && grantResults[0] != PackageManager.PERMISSION_GRANTED
                && !ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
            Preferences.getInstance(this).setShouldDisplayPermissionLocationDialog(false);
        }
        finish();
    }
}
