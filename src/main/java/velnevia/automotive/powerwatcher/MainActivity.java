/*
 * MainActivity runs a full-screen dashboard and links a shared PwEngine to a measuring device over
 * Bluetooth, TCP, a USB serial adapter or a USB accessory. Incoming bytes come from a reader
 * thread or from the serial I/O manager and go to _PwEngine.OnReceiveData. The engine calls back
 * the IUpdatingDataSite methods here, and each one forwards its value to the current
 * ParmeterVisualizerView. Outgoing bytes come back through SendData, which picks a channel by
 * ActiveConnectionType. The engine, the streams, the socket and gActivity are static, so they
 * outlive the recreation of an activity. onStart launches a background scan that retries until a
 * link is up, then loads settings and subscribes to parameters; demo mode feeds the view synthetic
 * values instead.
 */
package velnevia.automotive.powerwatcher;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;
import com.hoho.android.usbserial.driver.UsbSerialDriver;
import com.hoho.android.usbserial.driver.UsbSerialProber;
import com.hoho.android.usbserial.util.SerialInputOutputManager;

import velnevia.automotive.powerwatcher.ParameterVisualiserStorage.eParmeterVisualizerMode;
import velnevia.automotive.powerwatcherlib.BmsCellStates;
import velnevia.automotive.powerwatcherlib.CellInfo;
import velnevia.automotive.powerwatcherlib.ISendDataSite;
import velnevia.automotive.powerwatcherlib.IUpdatingDataSite;
import velnevia.automotive.powerwatcherlib.PwEngine;
import velnevia.automotive.powerwatcherlib.PwEngine.TransmittedParameters;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Serves as both the engine's data sink (IUpdatingDataSite) and its byte sender (ISendDataSite).
 * The engine is built with this instance in both roles.
 */
public class MainActivity extends Activity implements IUpdatingDataSite, ISendDataSite {

    /**
     * Points at the most recently created activity. Reader threads, timer tasks and static
     * callbacks reach the view through gActivity._pv rather than through their own outer instance.
     */
    public static MainActivity gActivity;
    public static final String SELECTED_FIELD_ID = "velnevia.automotive.powerwatcher.SFI";
    /**
     * Created once per process and rebound to each new activity in onCreate. Its Settings object
     * is read after a connection and in DeviceConnected.
     */
    static PwEngine _PwEngine = null;

    /**
     * When true, onCreate registers no receivers and takes no Bluetooth adapter, and onStart
     * starts no scan. Synthetic values from _RunAnimation drive the view instead.
     */
    static boolean _IsDemo = false;
    /**
     * Gates every LOG helper and the stdout redirect in _RedirectOutputToFile.
     */
    static boolean _TraceEnabled = true;
    static java.io.PrintStream _TraceStream = null;

    /**
     * SentRequest makes _ScanUsbPorts return at once. The receiver moves the state to Permitted
     * after any permission answer, and a detach resets it to None.
     */
    enum RequestingPermissionStates {None, SentRequest, Permitted}

    /**
     * Records which link is open. SendData switches on it, and the scan loop in Usb mode waits for
     * it to become Usb or UsbAccessory.
     */
    enum ActiveConnectionTypes {None, Usb, BlueTooth, UsbAccessory, TcpIp}

    static ActiveConnectionTypes ActiveConnectionType = ActiveConnectionTypes.None;

    static AlertDialog dialogWaitConnection = null;
    /**
     * Set while a scan thread runs, so a second call to _TryConnectDevice does not start another
     * thread. The scan thread clears it on exit.
     */
    static boolean _TryConnectDeviceInProcess = false;
    static BluetoothDevice _BtPw = null;
    static UUID _BtPwUuid = new UUID(1, 1);
    /**
     * Reused when non-null. Any failure to connect closes it and nulls it, and so does
     * _CloseConnections, so that the next attempt creates a fresh socket.
     */
    static BluetoothSocket _BtPwSocket = null;

    /**
     * Shared by the Bluetooth, TCP and accessory links. Each reader loop exits once this becomes
     * null, and onStart and onResume take a non-null value to mean a link is still open.
     */
    private static InputStream _PwInStream = null;
    private static OutputStream _PwOutStream = null;
    private static BluetoothDevice _BluetoothDevice = null;
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    /**
     * A single worker thread that runs the SerialInputOutputManager loop of a USB serial adapter,
     * away from the UI thread.
     */
    public static ExecutorService _ExecutorService = Executors.newSingleThreadExecutor();

    private GoogleApiClient client;
    private Timer _RedrawTimer = null;

    /**
     * Chosen in onCreate from the "DataChannel" preference: 1 gives Usb, 2 gives WiFi, and any
     * other value gives Bluetooth.
     */
    enum DataConnectionTypes {None, Bluetooth, Usb, WiFi}

    DataConnectionTypes DataConnectionType = DataConnectionTypes.Bluetooth;

    public ParmeterVisualizerView _pv = null;
    PendingIntent mPermissionIntent = null;
    UsbManager mUsbManager = null;
    BluetoothAdapter mBluetoothAdapter = null;
    /**
     * Holds the view that asked for a field choice until onActivityResult hands it the result.
     */
    private ParmeterVisualizerView _SelectFieldSender = null;

    /**
     * The same action string is used for the permission PendingIntent and for the receiver filter,
     * so permission answers come back to mUsbReceiver.
     */
    private static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";

    @SuppressLint("UseSparseArrays")
    Map<Integer, UsedUsb> _ConnectedDevices = new HashMap<Integer, MainActivity.UsedUsb>();
    /**
     * The serial adapter that SendData writes to in Usb mode and that onDestroy closes.
     */
    UsedUsb _LastUsedUsb = null;
    boolean _RedirDataToSocket = false;
    RequestingPermissionStates _RequestingPermissionState = RequestingPermissionStates.None;

    public enum EventChangedParameters {TurnOverStyle, MeasurementSystem}

    /**
     * Handles USB permission answers, USB detaches and Bluetooth pairing requests. Any other
     * action only gets logged.
     */
    private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                LOGV("BroadcastReceiver", "Received action NULL ");
                return;
            }
            String action = intent.getAction();
            LOGV("BroadcastReceiver", "Received action - " + action);
            if (ACTION_USB_PERMISSION.equals(action)) {
                synchronized (this) {
                    UsbAccessory accessory = intent.getParcelableExtra(UsbManager.EXTRA_ACCESSORY);
                    UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    // A granted permission opens whichever object the intent carries: an accessory
                    // through openAccessory, or a serial device through _StartBridge.
                    if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                        if (accessory != null) {
                            openAccessory(accessory);
                        }
                        if (device != null) {
                            _StartBridge(device);
                        }
                    } else {
                        Log.d("ContentValues", "permission denied for accessory " + accessory);
                    }
                    // This runs for a denial too. A later Connect click is therefore not blocked,
                    // because only SentRequest stops _ScanUsbPorts.
                    _RequestingPermissionState = RequestingPermissionStates.Permitted;
                }
            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                // Losing either kind of USB peer ends the whole process through _Quit.
                _RequestingPermissionState = RequestingPermissionStates.None;
                _Quit();
            } else if (UsbManager.ACTION_USB_ACCESSORY_DETACHED.equals(action)) {
                _RequestingPermissionState = RequestingPermissionStates.None;
                _Quit();
            } else if (BluetoothDevice.ACTION_PAIRING_REQUEST.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                int type = intent.getIntExtra(BluetoothDevice.EXTRA_PAIRING_VARIANT, BluetoothDevice.ERROR);

                // Copies the device and the pairing variant into a new intent with the same action
                // and starts it as an activity. FLAG_ACTIVITY_NEW_TASK lets it start from the
                // receiver's context.
                Intent myIntent = new Intent();
                myIntent.putExtra(BluetoothDevice.EXTRA_DEVICE, device);
                myIntent.putExtra(BluetoothDevice.EXTRA_PAIRING_VARIANT, type);
                myIntent.setAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
                myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (device != null) {
                    device.getAddress();
                }
                context.startActivity(myIntent);
            } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
            } else if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
            }
        }
    };

    /**
     * Returns Configuration.ORIENTATION_PORTRAIT or ORIENTATION_LANDSCAPE. _StartUI uses it when
     * the orientation preference is 0.
     */
    private int _getScreenOrientation() {
        return getResources().getConfiguration().orientation;
    }

    @SuppressWarnings("deprecation")
    private int _getScreenRotation() {
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        return display.getRotation();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // gActivity is assigned before anything else, so code running on other threads that reads
        // gActivity sees this instance.
        gActivity = this;
        // Redirects stdout before the first LOG call, so the startup trace lands in the file.
        _RedirectOutputToFile();

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_main);
        // The theme must provide an action bar, because hide() is called on the result without a
        // null check.
        ActionBar actionBar = getActionBar();
        actionBar.hide();

        Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        // Example: a stored "DataChannel" of 2 selects WiFi. A missing key reads as 0 and selects
        // Bluetooth.
        SharedPreferences sp = ParmeterVisualizerView.GetMainSharedPreferences();
        int dch = sp.getInt("DataChannel", 0);
        switch (dch) {
            case 1:
                DataConnectionType = DataConnectionTypes.Usb;
                break;
            case 2:
                DataConnectionType = DataConnectionTypes.WiFi;
                break;
            default:
                DataConnectionType = DataConnectionTypes.Bluetooth;
                break;
        }
        mUsbManager = (UsbManager) getSystemService(Context.USB_SERVICE);

        if (_IsDemo == false) {
            // The PendingIntent is handed to UsbManager.requestPermission. The user's answer comes
            // back as an ACTION_USB_PERMISSION broadcast.
            mPermissionIntent = PendingIntent.getBroadcast(this, 0, new Intent(ACTION_USB_PERMISSION), 0);
            IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
            filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
            filter.addAction(UsbManager.ACTION_USB_ACCESSORY_DETACHED);
            filter.addAction(UsbManager.ACTION_USB_ACCESSORY_ATTACHED);
            registerReceiver(mUsbReceiver, filter);
            // The same receiver is registered a second time with its own filter, so that it also
            // gets pairing requests.
            registerReceiver(mUsbReceiver, new IntentFilter(BluetoothDevice.ACTION_PAIRING_REQUEST));
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }

        // Only the first onCreate in a process builds the engine. Later ones rebind it so that
        // callbacks reach the new activity and not a destroyed one.
        if (_PwEngine == null) {
            _PwEngine = new PwEngine(this, this);
        } else {
            _PwEngine.SetUpdatingDataSite(this);
        }
        _PwEngine.SetUpdatingDataSite(this);

        // _RunAnimation runs before the view exists. Its first pass finds _pv null and just
        // reposts itself, and later passes find the view that _StartUI creates.
        if (_IsDemo) {
            _RunAnimation();
            _StartUI();
            _StartUI();
        } else {
            _StartUI();

            TimerTask tasknew = new TimerTask() {
                @Override
                public void run() {
                    // The TimerTask runs on the Timer's own thread, so the redraw is posted to the
                    // UI thread, where view changes must happen.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (gActivity._pv != null)
                                gActivity._pv.RedrawChangedItems(false);
                        }
                    });
                }
            };
            _RedrawTimer = new Timer();
            // The view refresh starts after 200 ms and then repeats every 20 ms (about 50 times a
            // second) on the UI thread. onDestroy cancels this Timer.
            _RedrawTimer.scheduleAtFixedRate(tasknew, 200, 20);
        }

        LOGV(Tag, "OnCreate ok");

        // Connected in onStart and disconnected in onStop, around the app-indexing start and end
        // calls.
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }


    @SuppressWarnings("deprecation")
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The default handling runs first. Its result is returned unless the view claims the
        // volume key, in which case true stops further handling.
        boolean res = super.onKeyDown(keyCode, event);
        if (gActivity._pv == null)
            return res;
        switch (keyCode) {

            case KeyEvent.KEYCODE_VOLUME_UP:
                if (gActivity._pv.OnVolumeUp() == true) return true;
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (gActivity._pv.OnVolumeDown() == true) return true;
                break;
        }
        return res;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // AppIndex start here is paired with AppIndex end in onStop.
        client.connect();
        // A link still open from an earlier start is kept; a new scan would open a second one.
        if (_IsDemo == false && _PwInStream == null) {
            _TryConnectDevice();
        }
        AppIndex.AppIndexApi.start(client, getIndexApiAction());
    }

    void _Quit() {
        // Drops the engine's subscriptions and closes the streams before System.exit(0) kills the
        // process. The next launch starts with fresh static state.
        if (_PwEngine != null) {
            _PwEngine.SetUpdatingParameters(null);
        }
        _CloseConnections();
        System.exit(0);
    }

    /**
     * Only TurnOverStyle acts, and it needs gActivity._pv to be set. MeasurementSystem falls into
     * the default branch and does nothing.
     */
    public static void onChangeParameter(EventChangedParameters ev) {
        switch (ev) {
            case TurnOverStyle:
                gActivity._pv.ReinitTurnOverStyle();
                break;

            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // A view that can step back to an earlier window consumes the press. Otherwise Back quits
        // the whole process, and it only falls back to the default behavior while no view exists.
        if (gActivity._pv != null) {
            if (gActivity._pv.ShowPrevWindow()) {
                return;
            }
            _Quit();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Opens FieldSelectionActivity with the current index under SELECTED_FIELD_ID. The sender is
     * kept so that the chosen index can be delivered back to that exact view.
     */
    public void SelectField(ParmeterVisualizerView sender, int selectedIndex) {
        Intent selectFldIntent = new Intent(MainActivity.this, FieldSelectionActivity.class);
        selectFldIntent.putExtra(SELECTED_FIELD_ID, selectedIndex);
        _SelectFieldSender = sender;
        startActivityForResult(selectFldIntent, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled selection drops the stored sender. On RESULT_OK a missing extra reads as
        // index 0, and _SelectFieldSender must still be set.
        if (resultCode != RESULT_OK) {
            _SelectFieldSender = null;
            return;
        }
        int selectedIndex = data.getIntExtra(SELECTED_FIELD_ID, 0);
        _SelectFieldSender._OnFieldSelected(selectedIndex);
    }

    protected void onDestroy() {
        LOGV(Tag, "onDestroy");
        // The engine is detached from this activity first, so that callbacks arriving during
        // teardown no longer reach it. Its subscriptions are then cleared.
        if (_PwEngine != null) {
            _PwEngine.SetUpdatingDataSite(null);
        }
        super.onDestroy();
        if (_PwEngine != null) {
            _PwEngine.SetUpdatingParameters(null);
        }

        // The serial driver is closed and the I/O manager then stopped, only for the adapter that
        // was opened last.
        if (_LastUsedUsb != null && _LastUsedUsb._UsbSerialDriver != null) {
            try {
                _LastUsedUsb._UsbSerialDriver.close();
                if (_LastUsedUsb._SerialInputOutputManager != null) {
                    _LastUsedUsb._SerialInputOutputManager.stop();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        unregisterReceiver(mUsbReceiver);
        // Stops the 20 ms redraw task, so that it no longer posts work against this destroyed
        // activity.
        if (_RedrawTimer != null)
            _RedrawTimer.cancel();
    }

    /**
     * Builds the view action that onStart reports to AppIndex and that onStop ends.
     */
    public Action getIndexApiAction() {
        Thing object = new Thing.Builder()
                .setName("Main Page")
                .setUrl(Uri.parse("http://[ENTER-YOUR-URL-HERE]"))
                .build();
        return new Action.Builder(Action.TYPE_VIEW)
                .setObject(object)
                .setActionStatus(Action.STATUS_TYPE_COMPLETED)
                .build();
    }

    private void _CreateAlertDialog(boolean recreateDialog) {
    }

    /**
     * Nulling each static stream makes the reader loops stop at their next null check. The
     * Bluetooth device reference is cleared, so the next scan picks the device afresh.
     */
    private void _CloseConnections()
    {
        try {
            if (_PwInStream != null) {
                _PwInStream.close();
                _PwInStream = null;
            }
            if (_PwOutStream != null) {
                _PwOutStream.close();
                _PwOutStream = null;
            }
            if (_BtPwSocket != null) {
                _BtPwSocket.close();
                _BtPwSocket = null;
            }
            if (_BluetoothDevice != null) {
                _BluetoothDevice = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Page index 1 shows the BMS page while it exists, so only BMS data is requested there. Any
     * other page, or a missing BMS page, requests every dashboard parameter.
     */
    public void OnActiveWindowChanged(int index) {
        if (_IsBmsPagePresent && index == 1) {
            SubscribeOnBmsEvents();
        } else {
            SubscribeOnAllPwEvents();
        }
    }

    private void _TryConnectDevice() {
        // While a scan is running, a repeat call only touches the dialog and returns. This keeps a
        // single scan thread at a time.
        if (_TryConnectDeviceInProcess) {
            _CreateAlertDialog(true);
            return;
        }
        _TryConnectDeviceInProcess = true;
        _CreateAlertDialog(false);
        Runnable scanRunnable = new Runnable() {
            @Override
            public void run() {
                // The loop retries the chosen channel every 10 ms. Example: with Bluetooth
                // switched off, _FindBtPwPairedDevice returns false on each pass, so there are
                // about 100 cheap attempts a second until the adapter comes on. An interrupt
                // leaves the loop unconnected.
                boolean connected = false;
                while (connected == false) {
                    switch (DataConnectionType) {
                        case WiFi:
                            if (_TryStartTcpPwDeviceConnection()) {
                                ActiveConnectionType = ActiveConnectionTypes.TcpIp;
                                connected = true;
                            }
                            break;
                        case Bluetooth:
                            if (_FindBtPwPairedDevice()) {
                                ActiveConnectionType = ActiveConnectionTypes.BlueTooth;
                                connected = true;
                            }
                            break;
                        case Usb:
                            // Usb mode never opens anything here. It only waits for the broadcast
                            // receiver or onResume to open an accessory, or the Connect button to
                            // open a USB serial adapter, and set ActiveConnectionType.
                            if (ActiveConnectionType == ActiveConnectionTypes.UsbAccessory
                                    || ActiveConnectionType == ActiveConnectionTypes.Usb) {
                                connected = true;
                            }
                            break;
                    }
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        break;
                    }
                }

                if (connected) {
                    {
                        // LoadFromServer runs on this background thread after the link is up, so
                        // the device's settings and firmware type are known before the view is
                        // updated.
                        _PwEngine.Settings.LoadFromServer();
                        // The BMS chart gets one bar per cell the device reports.
                        if (_PwEngine.Settings.GetFirmwareDevType() == PwEngine.EmkDevTypes.PowerWatcherBms) {
                            final int cellCount = _PwEngine.Settings.GetCellCount();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    gActivity._pv.BmsSetCellCount(cellCount);
                                }
                            });
                        }
                        // The settings layout is refreshed on the UI thread. Subscriptions are
                        // then set from this thread, and only when a view exists.
                        synchronized (this) {
                            if (gActivity._pv != null) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ParmeterVisualizerView.UpdateSettingsLayout();
                                    }
                                });
                                _ReinitAllComponentsAfterConnection();
                            }
                        }
                    }
                }
                // Cleared last, so that a later disconnect can start a new scan.
                _TryConnectDeviceInProcess = false;
            }
        };
        new Thread(scanRunnable).start();
    }

    /**
     * Subscribes to every parameter the dashboard can show, then posts a jump to the first page
     * onto the UI thread.
     */
    private void _ReinitAllComponentsAfterConnection() {
        SubscribeOnAllPwEvents();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                gActivity._pv.GoToFirstPage();
            }
        });

    }

    /**
     * Picks the first bonded device named "PowerWatcher" (case ignored) and connects to it. No
     * discovery runs. A missing or disabled adapter, an empty bond list or no matching name
     * returns false, and so does a failed connection to the matching device.
     */
    private boolean _FindBtPwPairedDevice() {
        if (mBluetoothAdapter == null) {
            return false;
        }
        if (!mBluetoothAdapter.isEnabled()) {
            return false;
        }
        Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
        if (pairedDevices != null) {
            if (pairedDevices.size() > 0) {
                for (BluetoothDevice device : pairedDevices) {
                    if (device == null) {
                        continue;
                    }
                    String devName = device.getName();
                    // Devices with a null name are skipped, because the name comparison below
                    // would throw on them.
                    if (devName == null) {
                        continue;
                    }
                    LOGV(Tag, "Paired device: " + device.getName() + " - " + device.getAddress());
                    if (device.getName().equalsIgnoreCase("PowerWatcher")) {
                        _BluetoothDevice = device;
                        return _StartBtPwDeviceConnection(_BluetoothDevice);
                    }
                }
            }
        }
        return false;
    }

    /**
     * Opens an insecure RFCOMM link to SPP_UUID and starts a reader thread. It returns true only
     * when the socket is connected and both streams were obtained.
     */
    private boolean _StartBtPwDeviceConnection(BluetoothDevice device) {
        try {
            if (_BtPwSocket == null) {
                _BtPwSocket = device.createInsecureRfcommSocketToServiceRecord(SPP_UUID);
            }
        } catch (IOException e) {
            if (_BtPwSocket != null) {
                try {
                    _BtPwSocket.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                _BtPwSocket = null;
            }
            LOGV(Tag, e.getMessage());
            e.printStackTrace();
            return false;
        }

        if (_BtPwSocket == null)
            return false;

        try {
            // Any ongoing discovery is cancelled before connect(), because discovery slows a
            // connection.
            if (mBluetoothAdapter.isDiscovering()) {
                mBluetoothAdapter.cancelDiscovery();
            }
        } catch (Exception e) {
            LOGD(Tag, e.getMessage());
            e.printStackTrace();
            return false;
        }

        try {
            // connect() blocks until the link is up or fails. On failure the socket is closed and
            // nulled, so the next pass of the scan builds a new one.
            if (_BtPwSocket.isConnected() == false)
                _BtPwSocket.connect();
        } catch (IOException e) {
            LOGD(Tag, e.getMessage());
            e.printStackTrace();
            try {
                if (_BtPwSocket != null) {
                    _BtPwSocket.close();
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            _BtPwSocket = null;
            return false;
        }
        try {
            _PwInStream = _BtPwSocket.getInputStream();
            _PwOutStream = _BtPwSocket.getOutputStream();

            Runnable inpStreamRunnable = new Runnable() {
                @Override
                public void run() {
                    // Bytes are read one at a time and handed to the engine in a reused
                    // single-byte array. OnReceiveData must finish with the array before it
                    // returns, because the next read overwrites it.
                    byte[] data = new byte[1];
                    while (true)
                        try {
                            if (_PwInStream == null) {
                                break;
                            }
                            int b = _PwInStream.read();
                            // read() returns -1 at end of stream. That case, like an IOException,
                            // closes every stream and starts a new scan for the device.
                            if (b < 0) {
                                _CloseConnections();
                                _TryConnectDevice();
                                break;
                            }
                            data[0] = (byte) b;
                            _PwEngine.OnReceiveData(data);

                        } catch (IOException e) {
                            e.printStackTrace();
                            _CloseConnections();
                            _TryConnectDevice();
                            break;
                        }
                }
            };
            new Thread(inpStreamRunnable).start();
        } catch (IOException e) {
            LOGD(Tag, e.getMessage());
            e.printStackTrace();
            return false;
        }
        return true;
    }

    private boolean _TryStartTcpPwDeviceConnection() {
        Socket tcpSocket;
        try {
            // The device's host and port come from the app's settings. The socket constructor
            // connects synchronously and throws when the host is unreachable. That exception makes
            // this return false, and the scan loop tries again.
            SharedPreferences sp = ParmeterVisualizerView.GetMainSharedPreferences();
            // When the keys are absent, the default host and port literals are used.
            tcpSocket = new Socket(sp.getString("TcpHost", "192.168.16.254"), sp.getInt("TcpPort", 8080));
            _PwOutStream = tcpSocket.getOutputStream();
            _PwInStream = tcpSocket.getInputStream();

            // The reader works like the Bluetooth reader: single bytes go to the engine, and end
            // of stream or an IOException closes everything and starts a new scan.
            Runnable inpStreamRunnable = new Runnable() {
                @Override
                public void run() {
                    byte[] data = new byte[1];
                    while (true)
                        try {
                            if (_PwInStream == null) {
                                break;
                            }
                            int b = _PwInStream.read();
                            if (b < 0) {
                                _CloseConnections();
                                _TryConnectDevice();
                                break;
                            }
                            data[0] = (byte) b;
                            _PwEngine.OnReceiveData(data);

                        } catch (IOException e) {
                            e.printStackTrace();
                            _CloseConnections();
                            _TryConnectDevice();
                            break;
                        }
                }
            };
            new Thread(inpStreamRunnable).start();


        } catch (Exception e1) {
            return false;
        }
        return true;
    }


    /**
     * Sends System.out, and with it every LOG helper, to pwErr.txt in the app's private files
     * directory. PrintStream(File) truncates the file, so each onCreate starts a new trace.
     */
    private void _RedirectOutputToFile() {
        if (!_TraceEnabled)
            return;
        java.io.PrintStream ps;
        try {
            ContextWrapper c = new ContextWrapper(this);
            String logPath = c.getFilesDir().getPath() + "/pwErr.txt";
            ps = new java.io.PrintStream(new java.io.File(logPath));
            java.lang.System.setOut(ps);
            // The trace stream of an earlier creation is closed once stdout no longer uses it.
            if (_TraceStream != null)
                _TraceStream.close();
            _TraceStream = ps;
            LOGV(Tag, "start");
        } catch (Exception e) {
            LOGV(Tag, e.toString());
        }
    }

    void _ShowMessageBox(String message) {
        // Both buttons only dismiss the dialog. Any message text is shown with an alert icon.
        new AlertDialog.Builder(this).setTitle("Message").setMessage(message).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // do nothing
            }
        }).setIcon(android.R.drawable.ic_dialog_alert).show();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    protected void setOrientation() {
        // Returns early when sensor landscape is already requested, so the orientation is not
        // requested again.
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE)
            return;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }

    void _StartUI() {
        // Each activity builds its view once. gActivity is this instance by now, so a non-null _pv
        // means the view already exists.
        if (gActivity._pv != null) {
            return;
        }
        // "Orientation" 1 locks sensor landscape and 2 locks sensor portrait. Example: with 0 and
        // the phone upright, sOrient stays ORIENTATION_PORTRAIT from the current configuration,
        // and no orientation is requested.
        int settingsOrientation = ParmeterVisualizerView.GetMainSharedPreferences().getInt("Orientation", 0);

        int sOrient = _getScreenOrientation();
        switch (settingsOrientation) {
            case 1:
                sOrient = Configuration.ORIENTATION_LANDSCAPE;
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                break;
            case 2:
                sOrient = Configuration.ORIENTATION_PORTRAIT;
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                break;
        }
        RelativeLayout rLayout = (RelativeLayout) findViewById(R.id.activity_main);
        ParmeterVisualizerView pv = new ParmeterVisualizerView(null, this);
        pv.setId(77);

        // The view fills the root RelativeLayout before InitTopLevelLayout builds its pages for
        // the chosen orientation.
        rLayout.addView(pv, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        pv.InitTopLevelLayout(rLayout, this, sOrient);
        // The BMS page starts out present. DeviceConnected removes it and clears this flag when
        // the firmware is not a BMS type.
        _IsBmsPagePresent = true;
        gActivity._pv = pv;
        gActivity._pv.setVisibility(View.VISIBLE);
        gActivity._pv.DoRedraw();
    }

    /**
     * Read by OnActiveWindowChanged to decide whether page 1 is the BMS page.
     */
    boolean _IsBmsPagePresent = false;

    private void SubscribeOnBmsEvents() {
        // Replaces the engine's whole subscription with the two BMS parameters only.
        EnumSet<TransmittedParameters> params = EnumSet.noneOf(TransmittedParameters.class);
        params.add(TransmittedParameters.BmsState);
        params.add(TransmittedParameters.BmsCellsState);
        _PwEngine.SetUpdatingParameters(params);
    }

    private void SubscribeOnAllPwEvents() {
        // The set is the union of what each mode in arrParmsAll needs, and EnumSet drops
        // duplicates. Example: Power adds Voltage and Current, Battery adds ChargeLevel and Wh,
        // and WhKm adds Wh and Distance. Wh is held once even if all three modes are listed, and a
        // mode not named in the switch adds nothing.
        EnumSet<TransmittedParameters> params = EnumSet.noneOf(TransmittedParameters.class);
        for (eParmeterVisualizerMode param : ParmeterVisualizerView.arrParmsAll) {
            switch (param) {
                case ePVModeVelocity:
                    params.add(TransmittedParameters.Velocity);
                    break;
                case ePVModeChargeLevel:
                    params.add(TransmittedParameters.ChargeLevel);
                    break;
                case ePVModeRecuperationPercent:
                    params.add(TransmittedParameters.RegenPercent);
                    break;
                case ePVModeCurrentMax:
                    params.add(TransmittedParameters.CurrentMax);
                    break;
                case ePVModeVoltage:
                    params.add(TransmittedParameters.Voltage);
                    break;
                case ePVModeVoltageMax:
                    params.add(TransmittedParameters.VoltageMax);
                    break;
                case ePVModeVoltageMin:
                    params.add(TransmittedParameters.VoltageMin);
                    break;
                case ePVModeCurrent:
                    params.add(TransmittedParameters.Current);
                    break;
                case ePVModeDistance:
                    params.add(TransmittedParameters.Distance);
                    break;
                case ePVModeTimeOnRoad:
                    params.add(TransmittedParameters.TimeOnRoad);
                    break;
                case ePVModeCycleCount:
                    params.add(TransmittedParameters.CycleCount);
                    break;
                case ePVModeTotalDistance:
                    params.add(TransmittedParameters.TotalDistance);
                    break;
                case ePVModeRestDistance:
                    params.add(TransmittedParameters.RestDistance);
                    break;
                case ePVModeAhSpent:
                    params.add(TransmittedParameters.AhSpent);
                    break;
                case ePVModeAhRecuperated:
                    params.add(TransmittedParameters.AhRegen);
                    break;
                case ePVModePower:
                    params.add(TransmittedParameters.Voltage);
                    params.add(TransmittedParameters.Current);
                    break;
                case ePVModeBattery:
                    params.add(TransmittedParameters.ChargeLevel);
                    params.add(TransmittedParameters.Wh);
                    break;
                case ePVModeTemperature:
                    params.add(TransmittedParameters.Temperature);
                    params.add(TransmittedParameters.Temperature2);
                    params.add(TransmittedParameters.TemperatureCurSens);
                    break;
                case ePVModeAh:
                    params.add(TransmittedParameters.Ah);
                    break;
                case ePVModeAhCharged:
                    params.add(TransmittedParameters.AhChargd);
                    break;
                case ePVModeWh:
                    params.add(TransmittedParameters.Wh);
                    break;
                case ePVModeWhKm:
                    params.add(TransmittedParameters.Wh);
                    params.add(TransmittedParameters.Distance);
                    break;
                case ePVModeTotalAh:
                    params.add(TransmittedParameters.TotalAh);
                    break;
                case ePVModeVelocityMax:
                    params.add(TransmittedParameters.VelocityMax);
                    break;
                case ePVModeVelocityAverage:
                    params.add(TransmittedParameters.VelocityAverage);
                    break;
                case ePVModeMaxTemperature:
                    params.add(TransmittedParameters.MaxTemperature);
                    break;
                case ePVModeMaxTemperature2:
                    params.add(TransmittedParameters.MaxTemperature2);
                    break;
            }
        }
        _PwEngine.SetUpdatingParameters(params);
    }

    /**
     * Replaces the current subscription with the given set.
     */
    public void SubscribeOnEvents(EnumSet<TransmittedParameters> params) {
        _PwEngine.SetUpdatingParameters(params);
    }

    /**
     * Demo-mode state for _UpdateAnimationValues. Each value walks by its step and bounces inside
     * its range.
     */
    float fValueVelocity = 0.0f;
    float fValueChargeLevel = 0.0f;
    float fValueVoltage = 100.0f;
    float fValueCurrent = 0.0f;
    float fValueWh = 0.0f;

    float fStepVelocity = 2.0f;
    float fStepChargeLevel = 5.0f;
    float fStepVoltage = 1.0f;
    float fStepCurrent = 1.0f;
    float fStepWh = 100.0f;

    float fCellValue = 3.f;
    /**
     * Number of demo cells. _RunAnimation passes it to BmsSetCellCount before the first update.
     */
    int _BmsCellCount = 20;
    int _BmsIter = 0;

    String Tag = "Pw";

    /**
     * Each value moves by its step. When the next value would leave its range, the step flips sign
     * and is applied from the old value. Example: velocity at 100 with step +2 would give 102, so
     * the step becomes -2 and velocity goes to 98. Wh starts at 0 with step 100 and so alternates
     * between 0 and 100.
     */
    void _UpdateAnimationValues(IUpdatingDataSite updatingDataSite) {

        float f = fValueVelocity + fStepVelocity;
        if ((f > 100.0f) || (f < 0.0f)) {
            fStepVelocity *= -1;
            f = fValueVelocity + fStepVelocity;
        }
        fValueVelocity = f;
        updatingDataSite.Velocity(f);

        f = fValueChargeLevel + fStepChargeLevel;
        if ((f > 100.0f) || (f < 0.0f)) {
            fStepChargeLevel *= -1;
            f = fValueChargeLevel + fStepChargeLevel;
        }
        fValueChargeLevel = f;
        updatingDataSite.ChargeLevel(f);

        f = fValueVoltage + fStepVoltage;
        if ((f > 120.0f) || (f < 100.0f)) {
            fStepVoltage *= -1;
            f = fValueVoltage + fStepVoltage;
        }
        fValueVoltage = f;
        updatingDataSite.Voltage(f);

        f = fValueCurrent + fStepCurrent;
        if ((f > 100.0f) || (f < -20.0f)) {
            fStepCurrent *= -1;
            f = fValueCurrent + fStepCurrent;
        }
        fValueCurrent = f;
        updatingDataSite.Current(f);

        f = fValueWh + fStepWh;
        if ((f > 100.0f) || (f < 0.0f)) {
            fStepWh *= -1;
            f = fValueWh + fStepWh;
        }
        fValueWh = f;
        updatingDataSite.Wh(f);

        // Each cell update adds 0.1 V and wraps above 4.4 back to 3. Cell updates stop for good
        // once _BmsIter passes 200, so 201 cell values are sent in total: ten full ticks of 20
        // cells plus one cell.
        int cnt = _BmsCellCount;
        for (int i = 0; i < cnt; i++) {
            fCellValue += 0.1f;
            if (fCellValue > 4.4f) {
                fCellValue = 3;
            }
            if (_BmsIter > 200)
                break;

            CellInfo ci = new CellInfo();
            ci.Num = (byte) i;
            ci.State = BmsCellStates.NormalVoltage;
            ci.Voltage = fCellValue;
            updatingDataSite.BmsCellState(ci);
            _BmsIter++;
        }
    }

    /**
     * A Handler runnable that reposts itself on the thread that called _RunAnimation, which is the
     * UI thread from onCreate. It polls every 25 ms until the view exists.
     */
    private void _RunAnimation() {

        Runnable timerRunnable = new Runnable() {
            Handler timerHandler = new Handler();
            boolean isFirstCall = true;
            int nDelay = 25;

            @Override
            public void run() {
                IUpdatingDataSite updatingDataSite = null;
                if (gActivity._pv != null) {
                    updatingDataSite = gActivity._pv;
                }
                if (updatingDataSite != null) {
                    // The first pass that finds a view only sets the cell count and reposts with
                    // no delay. From then on each pass updates the values and redraws.
                    if (isFirstCall) {
                        isFirstCall = false;
                        timerHandler.postDelayed(this, 0);
                        gActivity._pv.BmsSetCellCount(_BmsCellCount);
                        return;
                    }
                    _UpdateAnimationValues(updatingDataSite);
                    gActivity._pv.RedrawChangedItems(false);
                }
                timerHandler.postDelayed(this, nDelay);
            }
        };
        timerRunnable.run();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Ends the app-indexing action begun in onStart before the client disconnects.
        AppIndex.AppIndexApi.end(client, getIndexApiAction());
        client.disconnect();
    }

    @SuppressWarnings("unused")
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    /**
     * Returns the resource text as a String, or defVal when it is null.
     */
    public String ResGet(int resName, String defVal) {
        String val = getResources().getText(resName).toString();
        if (val == null)
            return defVal;
        return val;
    }

    /**
     * Starts a scan of attached USB serial adapters.
     */
    public void OnClickConnect(View view) {
        _ScanUsbPorts();
    }

    /**
     * Narrows the engine's subscription to Voltage and Current only.
     */
    public void OnClickCallPw(View view) {
        EnumSet<TransmittedParameters> params = EnumSet.of(TransmittedParameters.Voltage, TransmittedParameters.Current);
        _PwEngine.SetUpdatingParameters(params);
    }

    private boolean _ScanUsbPorts() {
        LOGV(Tag, "ScanUsbPorts");
        // Returns while a permission request is still pending. The receiver opens the device once
        // the answer arrives.
        if (_RequestingPermissionState == RequestingPermissionStates.SentRequest) {
            return false;
        }
        try {
            UsbDevice mUsbDevice = null;
            HashMap<String, UsbDevice> devicelist = mUsbManager.getDeviceList();
            if (devicelist == null) {
                return false;
            }
            Iterator<UsbDevice> deviceIterator = devicelist.values().iterator();
            if (deviceIterator.hasNext()) {
                while (deviceIterator.hasNext()) {
                    UsbDevice mUsbDeviceX = deviceIterator.next();
                    if (mUsbDeviceX != null) {
                        LOGV(Tag, "ProdID: " + String.valueOf(mUsbDeviceX.getProductId()));
                        LOGV(Tag, "VendID: " + String.valueOf(mUsbDeviceX.getVendorId()));
                        LOGV(Tag, "Name:   " + String.valueOf(mUsbDeviceX.getDeviceName()));
                        LOGV(Tag, "toStr:   " + String.valueOf(mUsbDeviceX.toString()));
                    }
                    // && binds tighter than ||, so a device matches only when both its vendor and
                    // product ids equal one of the two listed pairs. Any other device is skipped.
                    if (mUsbDeviceX.getVendorId() == 1027 && mUsbDeviceX.getProductId() == 24577
                            || mUsbDeviceX.getVendorId() == 1003 && mUsbDeviceX.getProductId() == 8262) {

                        LOGV(Tag, "Finded right chip!");
                    } else {
                        continue;
                    }
                    mUsbDevice = mUsbDeviceX;
                    // The first matching device that already has permission is opened, and the
                    // scan returns true. A device without permission gets a request, and the loop
                    // goes on, so several requests can be sent in one scan.
                    if (mUsbManager.hasPermission(mUsbDevice)) {
                        _StartBridge(mUsbDevice);
                        return true;
                    } else {
                        mUsbManager.requestPermission(mUsbDevice, mPermissionIntent);
                        _RequestingPermissionState = RequestingPermissionStates.SentRequest;
                    }
                }
            } else {
                LOGV("a", "No Usb Devices Attached");
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    private void _StartBridge(UsbDevice device) {
        // Opens the serial adapter through _InitUsb2SerialForPowerWatcher.
        _InitUsb2SerialForPowerWatcher(device);
    }

    // Connect usb device and create data reception stream
    private void _InitUsb2SerialForPowerWatcher(UsbDevice device) {
        // A device already recorded is not reopened. Example: a permission broadcast for an open
        // device does nothing.
        if (_ConnectedDevices.containsKey(device.getDeviceId())) {
            return;
        }
        LOGV(Tag, "USB port " + String.valueOf(device.getDeviceId()) + " data captured\n");
        UsedUsb usedUsb = new UsedUsb();
        usedUsb._UsbDevice = device;
        try {
            try {
                // If open() throws, the device is never added to the map, so a later Connect click
                // can retry it. The manager goes onto the executor only after a successful open.
                usedUsb._UsbSerialDriver = UsbSerialProber.acquire(mUsbManager, device);
                usedUsb._SerialInputOutputManager = new SerialInputOutputManager(usedUsb._UsbSerialDriver, mListener);
                usedUsb._UsbSerialDriver.open();
                _ConnectedDevices.put(device.getDeviceId(), usedUsb);
                _LastUsedUsb = usedUsb;
                ActiveConnectionType = ActiveConnectionTypes.Usb;
                _ExecutorService.submit(usedUsb._SerialInputOutputManager);
                LOGV(Tag, "Initialized ok");
            } catch (IOException ex) {
                LOGE(Tag, "Exception - " + ex.getMessage());
            }
        } finally {

        }
    }

    /**
     * Callbacks of the serial I/O manager, which run on the executor thread. onRunError only logs.
     */
    private final SerialInputOutputManager.Listener mListener = new SerialInputOutputManager.Listener() {

        @SuppressWarnings("unused")
        @Override
        public void onRunError(Exception e) {
            Log.d(Tag, "Runner stopped.");
        }

        @Override
        public void onNewData(final byte[] data) {
            // Incoming chunks go straight to the engine. Exceptions from the engine are caught
            // here, so a bad chunk does not stop the I/O loop.
            LOGV("Data", "" + data.length);
            try {
                if (_PwEngine != null)
                    _PwEngine.OnReceiveData(data);
            } catch (Exception e) {
                LOGE("onNewData", e.getMessage());
            }
        }
    };

    /**
     * The descriptor of the open accessory. Both stream directions wrap it, and closeAccessory
     * releases it.
     */
    ParcelFileDescriptor _AccessoryFileDescriptor = null;
    UsbAccessory _UsbAccessory = null;

    private void openAccessory(UsbAccessory accessory) {
        // openAccessory returns null when the accessory cannot be opened. In that case the streams
        // and the connection type stay unchanged.
        _AccessoryFileDescriptor = mUsbManager.openAccessory(accessory);
        if (_AccessoryFileDescriptor != null) {
            _UsbAccessory = accessory;
            FileDescriptor fd = _AccessoryFileDescriptor.getFileDescriptor();
            _PwInStream = new FileInputStream(fd);
            _PwOutStream = new FileOutputStream(fd);
            ActiveConnectionType = ActiveConnectionTypes.UsbAccessory;

            Runnable inpStreamRunnable = new Runnable() {
                @Override
                public void run() {
                    // Reads up to 64 bytes at a time and passes only the count actually read. An
                    // IOException ends this reader without starting a new scan.
                    byte[] data = new byte[64];
                    while (true) {
                        try {
                            if (_PwInStream == null) {
                                break;
                            }
                            int readed = _PwInStream.read(data);
                            if (readed > 0) {
                                _PwEngine.OnReceiveData(data, 0, readed);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            break;
                        }
                    }
                }
            };
            new Thread(inpStreamRunnable).start();
        } else {
            Log.d("ContentValues", "accessory open fail");
        }
    }

    private void closeAccessory() {
        // Close errors are ignored. Both fields are cleared in finally, so this is safe to call
        // again.
        try {
            if (_AccessoryFileDescriptor != null) {
                _AccessoryFileDescriptor.close();
            }
        } catch (IOException e) {
        } finally {
            _AccessoryFileDescriptor = null;
            _UsbAccessory = null;
        }
    }

    public void onResume() {
        super.onResume();
        UsbAccessory accessory = null;
        // A link that is already open, with both streams set, is left alone.
        if (_PwInStream != null && _PwOutStream != null) {
            return;
        }
        UsbAccessory[] accessories = mUsbManager.getAccessoryList();
        // Only the first listed accessory is tried. It is opened only if permission was already
        // granted, and no request is made here.
        accessory = (accessories == null ? null : accessories[0]);
        if (accessory != null) {
            if (mUsbManager.hasPermission(accessory)) {
                openAccessory(accessory);
            }
        } else {
            Log.d("ContentValues", "mAccessory is null");
        }
    }

    public void onPause() {
        super.onPause();
    }

    @Override
    public void Voltage(float value) {
        // Each engine callback forwards its value to the current view when one exists and drops it
        // otherwise. The call stays on the caller's thread, with no hop to the UI thread.
        IUpdatingDataSite updatingDataSite = null;
        if (gActivity._pv != null) {
            updatingDataSite = gActivity._pv;
        }
        if (updatingDataSite != null) {
            updatingDataSite.Voltage(value);
        }
    }

    @Override
    public void Current(float value) {
        IUpdatingDataSite updatingDataSite = null;
        if (gActivity._pv != null) {
            updatingDataSite = gActivity._pv;
        }
        if (updatingDataSite != null) {
            updatingDataSite.Current(value);
        }
    }

    @Override
    public void Ah(float value) {
        IUpdatingDataSite updatingDataSite = null;
        if (gActivity._pv != null) {
            updatingDataSite = gActivity._pv;
        }
        if (updatingDataSite != null) {
            updatingDataSite.Ah(value);
        }
    }

    @Override
    public void Distance(float value) {
        IUpdatingDataSite updatingDataSite = null;
        if (gActivity._pv != null) {
            updatingDataSite = gActivity._pv;
        }
        if (updatingDataSite != null) {
            updatingDataSite.Distance(value);
        }
    }

    @Override
    public void RestDistance(float value) {
        IUpdatingDataSite updatingDataSite = null;
        if (gActivity._pv != null) {
            updatingDataSite = gActivity._pv;
        }
        if (updatingDataSite != null) {
            updatingDataSite.RestDistance(value);
        }
    }

    @Override
    public void Velocity(float value) {
        IUpdatingDataSite updatingDataSite = null;
        if (gActivity._pv != null) {
            updatingDataSite = gActivity._pv;
        }
        if (updatingDataSite != null) {
            updatingDataSite.Velocity(value);
        }
    }

    @Override
    public void Wh(float value) {
        IUpdatingDataSite updatingDataSite = null;
        if (gActivity._pv != null) {
            updatingDataSite = gActivity._pv;
        }
        if (updatingDataSite != null) {
            updatingDataSite.Wh(value);
        }
    }

    @Override
    public void WhKm(float value) {
        IUpdatingDataSite updatingDataSite = null;
        if (gActivity._pv != null) {
            updatingDataSite = gActivity._pv;
        }
        if (updatingDataSite != null) {
            updatingDataSite.WhKm(value);
        }
    }

    @Override
    public void RecuperationPercent(float value) {
        IUpdatingDataSite updatingDataSite = null;
        if (gActivity._pv != null) {
            updatingDataSite = gActivity._pv;
        }
        if (updatingDataSite != null) {
            updatingDataSite.RecuperationPercent(value);
        }
    }

    @Override
    public void AhSpent(float value) {
        IUpdatingDataSite updatingDataSite = null;
        if (gActivity._pv != null) {
            updatingDataSite = gActivity._pv;
        }
        if (updatingDataSite != null) {
            updatingDataSite.AhSpent(value);
        }
    }

    @Override
    public void AhRecuperated(float value) {
        IUpdatingDataSite updatingDataSite = null;
        if (gActivity._pv != null) {
            updatingDataSite = gActivity._pv;
        }
        if (updatingDataSite != null) {
            updatingDataSite.AhRecuperated(value);
        }
    }

    @Override
    public void AhCharged(float value) {
        IUpdatingDataSite updatingDataSite = null;
        if (gActivity._pv != null) {
            updatingDataSite = gActivity._pv;
        }
        if (updatingDataSite != null) {
            updatingDataSite.AhCharged(value);
        }
    }

    @Override
    public void ChargeLevel(float value) {
        IUpdatingDataSite updatingDataSite = null;
        if (gActivity._pv != null) {
            updatingDataSite = gActivity._pv;
        }
        if (updatingDataSite != null) {
            updatingDataSite.ChargeLevel(value);
        }
    }

    @Override
    public void CurrentMax(float value) {
        IUpdatingDataSite updatingDataSite = null;
        if (gActivity._pv != null) {
            updatingDataSite = gActivity._pv;
        }
        if (updatingDataSite != null) {
            updatingDataSite.CurrentMax(value);
        }
    }

    @Override
    public void VoltageMin(float value) {
        IUpdatingDataSite updatingDataSite = null;
        if (gActivity._pv != null) {
            updatingDataSite = gActivity._pv;
        }
        if (updatingDataSite != null) {
            updatingDataSite.VoltageMin(value);
        }
    }

    @Override
    public void VoltageMax(float value) {
        IUpdatingDataSite updatingDataSite = null;
        if (gActivity._pv != null) {
            updatingDataSite = gActivity._pv;
        }
        if (updatingDataSite != null) {
            updatingDataSite.VoltageMax(value);
        }
    }

    @Override
    public void VelocityMax(float value) {
        IUpdatingDataSite updatingDataSite = null;
        if (gActivity._pv != null) {
            updatingDataSite = gActivity._pv;
        }
        if (updatingDataSite != null) {
            updatingDataSite.VelocityMax(value);
        }
    }

    @Override
    public void VelocityAverage(float value) {
        IUpdatingDataSite updatingDataSite = null;
        if (gActivity._pv != null) {
            updatingDataSite = gActivity._pv;
        }
        if (updatingDataSite != null) {
            updatingDataSite.VelocityAverage(value);
        }
    }

    @Override
    public void TimeOnRoad(long value) {
        IUpdatingDataSite updatingDataSite = null;
        if (gActivity._pv != null) {
            updatingDataSite = gActivity._pv;
        }
        if (updatingDataSite != null) {
            updatingDataSite.TimeOnRoad(value);
        }
    }

    @Override
    public void CycleCount(long value) {
        IUpdatingDataSite updatingDataSite = null;
        if (gActivity._pv != null) {
            updatingDataSite = gActivity._pv;
        }
        if (updatingDataSite != null) {
            updatingDataSite.CycleCount(value);
        }
    }

    @Override
    public void TotalDistance(long value) {
        IUpdatingDataSite updatingDataSite = null;
        if (gActivity._pv != null) {
            updatingDataSite = gActivity._pv;
        }
        if (updatingDataSite != null) {
            updatingDataSite.TotalDistance(value);
        }
    }

    @Override
    public void TotalAh(float value) {
        IUpdatingDataSite updatingDataSite = null;
        if (gActivity._pv != null) {
            updatingDataSite = gActivity._pv;
        }
        if (updatingDataSite != null) {
            updatingDataSite.TotalAh(value);
        }
    }

    @Override
    public void Temperature(float value) {
        IUpdatingDataSite updatingDataSite = null;
        if (gActivity._pv != null) {
            updatingDataSite = gActivity._pv;
        }
        if (updatingDataSite != null) {
            updatingDataSite.Temperature(value);
        }
    }

    @Override
    public void Temperature2(float value) {
        IUpdatingDataSite updatingDataSite = null;
        if (gActivity._pv != null) {
            updatingDataSite = gActivity._pv;
        }
        if (updatingDataSite != null) {
            updatingDataSite.Temperature2(value);
        }
    }

    @Override
    public void TemperatureCurSens(float value) {
        IUpdatingDataSite updatingDataSite = null;
        if (gActivity._pv != null) {
            updatingDataSite = gActivity._pv;
        }
        if (updatingDataSite != null) {
            updatingDataSite.TemperatureCurSens(value);
        }
    }

    @Override
    public void MaxTemperature(float value) {
        IUpdatingDataSite updatingDataSite = null;
        if (gActivity._pv != null) {
            updatingDataSite = gActivity._pv;
        }
        if (updatingDataSite != null) {
            updatingDataSite.MaxTemperature(value);
        }
    }

    @Override
    public void MaxTemperature2(float value) {
        IUpdatingDataSite updatingDataSite = null;
        if (gActivity._pv != null) {
            updatingDataSite = gActivity._pv;
        }
        if (updatingDataSite != null) {
            updatingDataSite.MaxTemperature2(value);
        }
    }

    @Override
    public void BmsState(BmsStates bmsState) {
        IUpdatingDataSite updatingDataSite = null;
        if (gActivity._pv != null) {
            updatingDataSite = gActivity._pv;
        }
        if (updatingDataSite != null) {
            updatingDataSite.BmsState(bmsState);
        }
    }

    @Override
    public void BmsCellState(CellInfo ci) {
        IUpdatingDataSite updatingDataSite = null;
        if (gActivity._pv != null) {
            updatingDataSite = gActivity._pv;
        }
        if (updatingDataSite != null) {
            updatingDataSite.BmsCellState(ci);
        }
    }

    @Override
    public void DeviceConnected() {
        // Runs only when a view exists. For any firmware other than PowerWatcherBms it removes the
        // BMS page and clears the flag, so OnActiveWindowChanged never narrows the subscription to
        // BMS data afterwards.
        if (gActivity._pv != null) {
            if (_PwEngine.Settings.GetFirmwareDevType() != PwEngine.EmkDevTypes.PowerWatcherBms) {
                gActivity._pv.RemoveTopLevelLayoutAddBmsInfo();
                _IsBmsPagePresent = false;
            }
        }
    }

    /**
     * Groups the device, its serial driver and its I/O manager for one opened USB serial adapter.
     */
    public class UsedUsb {
        public UsbDevice _UsbDevice = null;
        public UsbSerialDriver _UsbSerialDriver = null;
        public SerialInputOutputManager _SerialInputOutputManager = null;
    }

    @Override
    public void SendData(byte[] data, int startPos, int count) {
        // A copy is made only when the slice is not the whole array. Example: startPos 2, count 5
        // on a 10-byte array gives a copy of bytes 2 to 6, while startPos 0 with count 10 sends
        // the array itself.
        byte[] dataForSend = data;
        if (startPos != 0 || count < data.length) {
            dataForSend = Arrays.copyOfRange(data, startPos, startPos + count);
        }
        try {
            // With no active link (None), nothing is sent. Write errors are printed and never
            // thrown back to the engine.
            switch (ActiveConnectionType) {
                case TcpIp:
                    if (_PwOutStream != null) {
                        _PwOutStream.write(data, startPos, count);
                        _PwOutStream.flush();
                    }
                    break;
                case Usb:
                    if (_LastUsedUsb != null) {
                        // The serial driver gets the sliced copy with a 100 ms write timeout.
                        _LastUsedUsb._UsbSerialDriver.write(dataForSend, 100);
                    }
                    break;
                case BlueTooth:
                case UsbAccessory:
                    // Stream links write the slice straight from the original array and flush, so
                    // the bytes leave at once.
                    if (_PwOutStream != null) {
                        _PwOutStream.write(data, startPos, count);
                        _PwOutStream.flush();
                    }
                    break;
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The view gets the first chance at a context item. The default handling runs only if the
        // view declines.
        if (_pv != null) {
            if (_pv.DoHandle_onContextItemSelected(item)) {
                return true;
            }
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Menu items go to the view first, the same way as context items.
        if (_pv != null) {
            if (_pv.DoHandle_onOptionsItemSelected(item)) {
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Writes to the Android log only when the tag is loggable at DEBUG, but always writes to
     * stdout, which is the trace file after the redirect.
     */
    public static void LOGD(String tag, String msg) {
        if (!_TraceEnabled) {
            return;
        }
        if (Log.isLoggable(tag, Log.DEBUG)) {
            Log.d(tag, msg);
        }
        System.out.println(tag + ":D: " + msg);
    }

    /**
     * Like LOGD, but marks the line with E and flushes, so an error line reaches the file even if
     * the process dies right after.
     */
    public static void LOGE(String tag, String msg) {
        if (!_TraceEnabled) {
            return;
        }
        if (Log.isLoggable(tag, Log.DEBUG)) {
            Log.d(tag, msg);
        }
        System.out.println(tag + ":E: " + msg);
        System.out.flush();
    }

    /**
     * Writes to the Android log only in debug builds. It always prints to stdout and flushes.
     */
    public static void LOGV(String tag, String msg) {
        if (!_TraceEnabled) {
            return;
        }
        if (BuildConfig.DEBUG) {
            Log.v(tag, msg);
        }
        System.out.println(tag + ":V: " + msg);
        System.out.flush();
    }

    /**
     * Writes only to the Android log at info level, never to the trace file.
     */
    public static void LOGI(String tag, String msg) {
        if (!_TraceEnabled) {
            return;
        }
        Log.i(tag, msg);
    }



}
