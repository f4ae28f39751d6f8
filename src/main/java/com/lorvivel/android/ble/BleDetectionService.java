/*
 * Runs BLE commands one at a time inside a bound service: command 1 scans nearby devices for a
 * fixed time, and command 2 connects to a single device over GATT, reports its services and
 * manufacturer value, and asks for its signal strength. onCreate sets ready only when BLE works,
 * and handleIntent ignores everything until then. handleIntent then starts a command, drops a
 * duplicate scan, or queues the intent. currentCommand is the running command code, or -1 when
 * idle. Commands end in finishCommand, which frees the service, then either runs the oldest queued
 * intent or stops the service.
 */
package com.lorvivel.android.ble;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import com.lorvivel.android.database.DeviceDatabase;
import com.lorvivel.android.database.ResultReporter;
import com.lorvivel.android.service.BaseService;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.command.Preferences;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * this service enables the SDK identify devices around the user by scanning their BLE
 * a scan runs for 8 seconds and stores the devices that are seen more than once during it
 * the service closes itself when no commands are left to execute
 */
@Deprecated
public class BleDetectionService extends BaseService
{
    /**
     * Returned by onBind for every bind request.
     */
    private IBinder binder = new LocalBinder();
    /**
     * Code of the running command, or -1 when none runs; isExecuting and handleIntent read it to
     * choose between running and queueing a new intent.
     */
    private int currentCommand = -1;
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Intents that arrived while another command ran, kept in arrival order; finishCommand takes
     * them from the front.
     */
    private ArrayList<Intent> pendingCommands;
    private Preferences preferences;
    private DeviceDatabase deviceDatabase;
    private ResultReporter resultReporter;
    private Handler handler2;
    /**
     * True only after onCreate found BLE support and an enabled adapter; handleIntent only logs
     * intents while it is false.
     */
    private boolean ready;
    private final String manufacturerUuid = "00002a29-0000-1000-8000-00805f9b34fb";
    private boolean forceServicesDiscovery = false;

    /**
     * Devices seen once during the current scan; a second sighting of the same address goes to the
     * database instead. Cleared at the start of each scan.
     */
    private ArrayList<BluetoothDevice> foundDevices = new ArrayList<>();

    @Override
    public void onCreate()
    {
        super.onCreate();

        // Initializes Bluetooth adapter.
        ready = false;
        handler2 = new Handler();

        pendingCommands = new ArrayList<>();
        preferences = Preferences.getInstance(getApplicationContext());
        resultReporter = ResultReporter.getInstance();
        deviceDatabase = DeviceDatabase.getInstance();

        // Each of the three failed checks stops the service and leaves ready false.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE))
        {
            stopSelf();

        }else
        {
            final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
            bluetoothAdapter = bluetoothManager.getAdapter();

            // Checks if Bluetooth is supported on the device.
            if (bluetoothAdapter == null)
            {

                stopSelf();

            }else if (!bluetoothAdapter.isEnabled()) {

                // A switched-off adapter is the only failure announced to listeners before the
                // service stops.
                sendBroadcast(new Intent("com.lorvivel.android.ACTION_BLUETOOTH_IS_DISABLED"));
                stopSelf();
            } else {

                ready = true;
            }
        }
    }

    public boolean isExecuting()
    {
        return currentCommand != -1;
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return binder;
    }

    public class LocalBinder extends Binder
    {

    }

    @Override
    protected void handleIntent(Intent intent)
    {
        if (intent == null)
        {
            return;
        }

        // A command runs only with a stored access token and the readiness set in onCreate.
        if (preferences.getAccessToken() != null && ready)
        {
            int command = intent.getIntExtra("com.lorvivel.library.EXTRA_COMMAND", -1);
            // A scan request that arrives while anything runs is dropped, not queued; any other
            // command waits. For example, during a scan a second scan is logged and ignored, while
            // a command 2 intent goes into pendingCommands.
            if(isExecuting() && command == 1)
            {
                logger.write(Logger.Level.DEBUG, Logger.Category.SERVICE, Logger.Type.SCAN, BleDetectionService.class.getSimpleName(), "onStartCommand()", "Already executing command");

            }else if(!isExecuting()) {

                handleCommand(intent);

            }else
            {
                pendingCommands.add(intent);
            }


        }else
        {
            logger.write(Logger.Level.DEBUG, Logger.Category.SERVICE, Logger.Type.SCAN, getClass().getSimpleName(), "onStartCommand()", "access token is null or BLE not supproted");
        }
    }

    /**
     * Marks the command as running before dispatching, so intents arriving meanwhile are queued;
     * the command's own completion path must call finishCommand to free the service.
     */
    private void handleCommand(Intent intent)
    {
        int command = intent.getIntExtra("com.lorvivel.library.EXTRA_COMMAND", -1);

        logger.write(Logger.Level.DEBUG, Logger.Category.SERVICE, Logger.Type.SCAN, getClass().getSimpleName(), "handleCommand()", "Command = " + command);
        currentCommand = command;
        switch(command)
        {
            case 1:
                forceServicesDiscovery = intent.getBooleanExtra("com.nerua.android.EXTRA_FORCE_SERVICES_DISCOVERY", false);
                startScan();
                break;

            case 2:
                findGattServices(intent);
                break;


            default:
                break;
        }
    }

    /**
     * Walks the GATT flow through callbacks: connect, discover services, optionally read the
     * manufacturer characteristic, then disconnect. The disconnected callback closes the
     * connection and calls finishCommand, so the command ends only when the link drops or fails.
     */
    @TargetApi(18)
    private void findGattServices(Intent intent)
    {
        logger.write(Logger.Level.DEBUG, Logger.Category.SERVICE, Logger.Type.SCAN, getClass().getSimpleName(), "findGattServices()", null);
        final BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);


        // Without a device there is nothing to connect to, so the command ends at once and the
        // queue moves on.
        if(device == null)
        {
            finishCommand();

        }else
        {

            // autoConnect is false, so the system makes a direct connection attempt instead of
            // waiting for the device to appear.
            device.connectGatt(this, false, new BluetoothGattCallback()
            {
                // Built in onServicesDiscovered and kept on the callback so onCharacteristicRead
                // can put the same list into its report.
                JSONArray servicesArray;

                @Override
                public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState)
                {
                    // On a failed status the callback tears the link down and finishes the command
                    // itself instead of waiting for a disconnected state.
                    if (status != BluetoothGatt.GATT_SUCCESS)
                    {
                        gatt.disconnect();
                        gatt.close();
                        finishCommand();
                        return;
                    }

                    if (newState == BluetoothProfile.STATE_CONNECTED)
                    {
                        // If discovery cannot start, the disconnect leads to the disconnected
                        // branch below, which closes and finishes the command.
                        if (!gatt.discoverServices())
                        {
                            gatt.disconnect();
                        }

                    } else if (newState == BluetoothProfile.STATE_DISCONNECTED)
                    {
                        // Disconnects requested in the other callbacks end up here once the state
                        // change is reported, closing the connection and freeing the service for
                        // the next command.
                        gatt.close();
                        finishCommand();
                    }

                }

                @Override
                public void onServicesDiscovered(BluetoothGatt gatt, int status)
                {
                    super.onServicesDiscovered(gatt, status);

                    // Each service becomes an object like {"service_uuid": "...",
                    // "characteristics": ["...", "..."]}; a characteristic whose UUID equals
                    // manufacturerUuid ignoring case is remembered, and if several match the last
                    // one found wins.
                    List<BluetoothGattService> services = gatt.getServices();
                    servicesArray = new JSONArray();

                    BluetoothGattCharacteristic mainCharacteristic = null;
                    for (BluetoothGattService service : services)
                    {
                        JSONObject serviceObject = new JSONObject();
                        try
                        {
                            serviceObject.put("service_uuid", service.getUuid().toString());

                            JSONArray characteristicsArray = new JSONArray();
                            //Get the Characteristics
                            List<BluetoothGattCharacteristic> characteristicList = service.getCharacteristics();

                            for (BluetoothGattCharacteristic characteristic : characteristicList)
                            {
                                characteristicsArray.put(characteristic.getUuid().toString());

                                if (characteristic.getUuid().toString().equalsIgnoreCase(manufacturerUuid))
                                {
                                    mainCharacteristic = characteristic;
                                }
                            }

                            serviceObject.put("characteristics", characteristicsArray);

                        } catch (JSONException e)
                        {
                            // A JSON failure leaves the service object partly filled, and it is
                            // still added to the array.
                            e.printStackTrace();
                        }

                        servicesArray.put(serviceObject);
                    }

                    // Without the manufacturer characteristic the services are reported at once
                    // and the link is dropped; otherwise reporting waits for the read result.
                    if (mainCharacteristic == null)
                    {
                        JSONObject dataJson = new JSONObject();
                        try
                        {
                            dataJson.put("services", servicesArray);


                        } catch (JSONException e)
                        {
                            e.printStackTrace();
                        }

                        resultReporter.reportServices(BleDetectionService.this, device, dataJson);

                        // The RSSI report happens only if onReadRemoteRssi is delivered for this
                        // request.
                        gatt.readRemoteRssi();

                        gatt.disconnect();

                    } else
                    {
                        gatt.readCharacteristic(mainCharacteristic);
                    }

                }

                @Override
                public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status)
                {
                    super.onCharacteristicRead(gatt, characteristic, status);

                    // A failed read skips both the report and the broadcast, so this device's
                    // services go unreported.
                    if (status != BluetoothGatt.GATT_SUCCESS)
                    {
                        gatt.disconnect();
                        return;
                    }

                    // Reads the whole value from offset 0 as a string.
                    String data = characteristic.getStringValue(0);

                    JSONObject dataJson = new JSONObject();
                    try
                    {
                        dataJson.put("services", servicesArray);
                        dataJson.put("manufacturer", data);

                    } catch (JSONException e)
                    {
                        e.printStackTrace();
                        gatt.disconnect();
                        return;
                    }

                    resultReporter.reportServices(BleDetectionService.this, device, dataJson);

                    gatt.readRemoteRssi();

                    // Only devices whose manufacturer value was read are broadcast, with their
                    // address and that value.
                    Intent broadcastIntent = new Intent("com.lorvivel.android.ACTION_BLE_DEVICE_DISCOVERED");
                    broadcastIntent.putExtra("com.lorvivel.android.EXTRA_BLE_DEVICE_ADRESS", device.getAddress());
                    broadcastIntent.putExtra("com.lorvivel.android.EXTRA_BLE_DEVICE_MANUFACTOR_NAME", data);
                    sendBroadcast(broadcastIntent);

                    gatt.disconnect();

                }

                @Override
                public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status)
                {
                    // Reports the value whatever the read status is.
                    resultReporter.reportRssi(BleDetectionService.this, device, rssi);
                }
            });
        }
    }

    /**
     * Records the scan time, starts a legacy LE scan and schedules its stop; the command ends when
     * the stop task runs, not when this method returns.
     */
    @TargetApi(18)
    private void startScan()
    {
        // Saved before any check, so the time is stored even when no scan starts.
        Preferences.getInstance(this).putLong("KEY_LAST_SCAN_DATA", System.currentTimeMillis());

        logger.write(Logger.Level.DEBUG, Logger.Category.SERVICE, Logger.Type.SCAN, BleDetectionService.class.getSimpleName(), "scanForBLEDevices()", null);

        final BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback()
        {
            @Override
            public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord)
            {
                // For example, a device reported three times in one scan yields one entry in
                // foundDevices and two scan results with their RSSI and time.
                if (isKnownDevice(device))
                {
                    deviceDatabase.addScanResult(BleDetectionService.this, System.currentTimeMillis(), rssi, device);

                } else
                {
                    foundDevices.add(device);
                }
            }
        };

        foundDevices.clear();
        // If the adapter is not on, no scan starts, but the stop task is still posted and the
        // command still ends after the delay.
        if (bluetoothAdapter != null && bluetoothAdapter.getState() == BluetoothAdapter.STATE_ON)
        {
            bluetoothAdapter.stopLeScan(leScanCallback);
            bluetoothAdapter.startLeScan(leScanCallback);
        }

        Runnable stopScanTask = new Runnable()
        {
            @Override
            public void run()
            {
                // Checked again because the adapter may have been switched off during the scan;
                // finishCommand runs either way.
                if (bluetoothAdapter != null && bluetoothAdapter.getState() == BluetoothAdapter.STATE_ON)
                {
                    bluetoothAdapter.stopLeScan(leScanCallback);
                }

                finishCommand();
            }
        };

        // The product is the delay in milliseconds, 8000.
        handler2.postDelayed(stopScanTask, 1 * 8 * 1000);
    }

    /**
     * Frees the service; with an empty queue it stops, otherwise the oldest queued intent runs at
     * once on the same call stack. Queued intents never carry command 1, since handleIntent drops
     * scan requests while busy.
     */
    protected void finishCommand()
    {
        logger.write(Logger.Level.DEBUG, Logger.Category.SERVICE, Logger.Type.SCAN, BleDetectionService.class.getSimpleName(), "onCommandExecutionCompleted()", null);
        currentCommand = -1;
        if (pendingCommands.size() == 0)
        {
            stopSelf();

        } else
        {
            handleCommand(pendingCommands.remove(0));
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * Compares addresses ignoring case against each device in foundDevices; true if any matches,
     * false on an empty list.
     */
    protected boolean isKnownDevice(BluetoothDevice device)
    {
        boolean existingDevice = false;

        for (BluetoothDevice d : foundDevices)
        {
            if (d.getAddress().equalsIgnoreCase(device.getAddress()))
            {
                existingDevice = true;
            }
        }

        return existingDevice;
    }
}
