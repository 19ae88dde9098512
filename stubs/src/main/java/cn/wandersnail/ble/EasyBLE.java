/*
 * Stand-in for the maker's BLE library (cn.wandersnail.ble), which cannot be had: the entry point.
 * A singleton bound to the Application given to initialize(); it scans (LE scanner, legacy
 * startLeScan or classic discovery), keeps one Connection per device address and calls the
 * registered EventObservers and ScanListeners. Scan and connection work runs on the main thread.
 */
package cn.wandersnail.ble;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import cn.wandersnail.ble.callback.ScanListener;
import cn.wandersnail.ble.util.Logger;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Drives scanning and connections from one replaceable singleton. getInstance() lazily makes a
 * default instance, while build() swaps in a new one and destroys the old. Scan work is posted to
 * the main thread. A start that fails its checks (adapter off, missing permission, location off)
 * reports onScanError only, with codes 0, 1 or 2. Once onScanStart has fired, a failure goes
 * through scanFailed, which reports onScanError and then onScanStop. Each platform callback
 * re-posts to the main thread and checks that it is still the current callback, so results from a
 * stopped scan are dropped. Connections are kept per address under the map's own lock and are
 * reused by connect().
 */
public class EasyBLE {
    /** Logger type of scan lines. */
    static final int LOG_TYPE_SCAN = 1;
    /** Logger type of every other line. */
    static final int LOG_TYPE_GENERAL = 0;

    private static EasyBLE instance;

    final Observers observers = new Observers();
    private final Logger logger;
    private final DeviceCreator deviceCreator;
    private final ScannerType scannerType;
    private final ScanConfiguration scanConfiguration = new ScanConfiguration();
    private final Map<String, Connection> connections = new LinkedHashMap<>();
    private final CopyOnWriteArrayList<ScanListener> scanListeners = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile Application application;
    private volatile boolean initialized;
    // scan state, main thread only
    private boolean scanning;
    private ScannerType activeType;
    private ScanCallback leCallback;
    private BluetoothAdapter.LeScanCallback legacyCallback;
    private BroadcastReceiver discoveryReceiver;
    private final Runnable scanPeriodEnd = this::stopScan;

    private EasyBLE(EasyBLEBuilder builder) {
        logger = builder.logger;
        deviceCreator = builder.deviceCreator;
        scannerType = builder.scannerType;
    }

    /** The installed instance; a default one when none is (never null). */
    public static synchronized EasyBLE getInstance() {
        if (instance == null) {
            instance = new EasyBLE(new EasyBLEBuilder());
        }
        return instance;
    }

    public static EasyBLEBuilder getBuilder() {
        return new EasyBLEBuilder();
    }

    static EasyBLE install(EasyBLEBuilder builder) {
        EasyBLE old;
        EasyBLE created = new EasyBLE(builder);
        synchronized (EasyBLE.class) {
            old = instance;
            instance = created;
        }
        if (old != null) {
            old.destroy();
        }
        return created;
    }

    /**
     * Binds to the application. Called again with another Application, it first drops the
     * scan, connections, listeners and observers that belonged to the old one (without events).
     */
    public synchronized void initialize(Application application) {
        if (initialized && application == this.application) {
            return;
        }
        Application old = this.application;
        if (old != null) {
            unbind(old);
        }
        this.application = application;
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            application.registerReceiver(adapterReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            application.registerReceiver(adapterReceiver, filter);
        }
        initialized = true;
        log(Log.INFO, "EasyBLE initialized");
    }

    public boolean isInitialized() {
        return initialized;
    }

    public boolean isBluetoothOn() {
        BluetoothAdapter adapter = getBluetoothAdapter();
        return adapter != null && adapter.isEnabled();
    }

    /** Null when the device has no Bluetooth. */
    public BluetoothAdapter getBluetoothAdapter() {
        Application app = application;
        if (app == null) {
            return BluetoothAdapter.getDefaultAdapter();
        }
        BluetoothManager manager = (BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE);
        return manager == null ? null : manager.getAdapter();
    }

    /** Turns the installed Logger on or off. */
    public void setLogEnabled(boolean enabled) {
        if (logger != null) {
            logger.setEnabled(enabled);
        }
    }

    /** Stops scanning, releases every connection (RELEASED events) and uninstalls this instance. */
    public void destroy() {
        synchronized (EasyBLE.class) {
            if (instance == this) {
                instance = null;
            }
        }
        runOnMain(() -> {
            stopScanQuietly();
            releaseAllConnections();
            synchronized (this) {
                Application app = application;
                if (app != null) {
                    unbind(app);
                    application = null;
                }
                initialized = false;
            }
            observers.shutdown();
        });
    }

    private void unbind(Application app) {
        if (scanning) {
            stopPlatformScan();
            scanning = false;
        }
        List<Connection> list;
        synchronized (connections) {
            list = new ArrayList<>(connections.values());
            connections.clear();
        }
        for (Connection c : list) {
            c.release(true);
        }
        scanListeners.clear();
        observers.clear();
        try {
            app.unregisterReceiver(adapterReceiver);
        } catch (IllegalArgumentException ignored) {
            // was not registered
        }
    }

    Context context() {
        return application;
    }

    void log(int priority, String msg) {
        Logger l = logger;
        if (l != null && l.isEnabled()) {
            l.log(priority, LOG_TYPE_GENERAL, msg);
        }
    }

    void log(int priority, String msg, Throwable tr) {
        Logger l = logger;
        if (l != null && l.isEnabled()) {
            l.log(priority, LOG_TYPE_GENERAL, msg, tr);
        }
    }

    private void runOnMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            mainHandler.post(r);
        }
    }

    // ---- observers and listeners ----

    /** Registering the same observer twice keeps one registration. */
    public void registerObserver(EventObserver observer) {
        observers.register(observer);
    }

    public void unregisterObserver(EventObserver observer) {
        observers.unregister(observer);
    }

    public void addScanListener(ScanListener listener) {
        scanListeners.addIfAbsent(listener);
    }

    public void removeScanListener(ScanListener listener) {
        scanListeners.remove(listener);
    }

    // ---- scanning (main thread) ----

    public ScanConfiguration getScanConfiguration() {
        return scanConfiguration;
    }

    /** Starts a scan unless one runs; results go to the ScanListeners on the main thread. */
    public void startScan() {
        runOnMain(this::doStartScan);
    }

    /** Ends the scan with onScanStop. */
    public void stopScan() {
        runOnMain(() -> {
            if (scanning) {
                stopPlatformScan();
                scanning = false;
                log(Log.DEBUG, LOG_TYPE_SCAN, "scan stop!");
                for (ScanListener l : scanListeners) {
                    l.onScanStop();
                }
            }
        });
    }

    /** Ends the scan without onScanStop. */
    public void stopScanQuietly() {
        runOnMain(() -> {
            if (scanning) {
                stopPlatformScan();
                scanning = false;
                log(Log.DEBUG, LOG_TYPE_SCAN, "scan stop quietly!");
            }
        });
    }

    private void log(int priority, int type, String msg) {
        Logger l = logger;
        if (l != null && l.isEnabled()) {
            l.log(priority, type, msg);
        }
    }

    private void doStartScan() {
        Application app = application;
        if (!initialized || app == null || scanning) {
            return;
        }
        BluetoothAdapter adapter = getBluetoothAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            scanError(2, "Bluetooth is off or missing");
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (!granted(app, Manifest.permission.BLUETOOTH_SCAN)) {
                scanError(0, "lacking permission BLUETOOTH_SCAN");
                return;
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!granted(app, Manifest.permission.ACCESS_FINE_LOCATION) && !granted(app, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                scanError(0, "lacking location permission");
                return;
            }
            if (!locationEnabled(app)) {
                scanError(1, "location service is off");
                return;
            }
        }
        ScannerType type = scannerType == null ? ScannerType.LE : scannerType;
        scanning = true;
        activeType = type;
        log(Log.DEBUG, LOG_TYPE_SCAN, "scan start! [type: " + type + "]");
        for (ScanListener l : scanListeners) {
            l.onScanStart();
        }
        if (scanConfiguration.getAcceptSysConnectedDevice()) {
            reportSystemConnected(app);
        }
        boolean started;
        try {
            started = startPlatformScan(app, adapter, type);
        } catch (SecurityException e) {
            scanFailed(0, "lacking permission: " + e.getMessage());
            return;
        }
        if (!started) {
            scanFailed(2, "the " + type + " scan could not start");
            return;
        }
        int period = scanConfiguration.getScanPeriodMillis();
        if (period > 0) {
            mainHandler.postDelayed(scanPeriodEnd, period);
        }
    }

    private boolean startPlatformScan(Application app, BluetoothAdapter adapter, ScannerType type) {
        switch (type) {
            case LEGACY: {
                BluetoothAdapter.LeScanCallback cb = new BluetoothAdapter.LeScanCallback() {
                    @Override
                    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                        mainHandler.post(() -> {
                            if (legacyCallback == this) {
                                found(device, rssi, scanRecord, null, null, false);
                            }
                        });
                    }
                };
                legacyCallback = cb;
                return adapter.startLeScan(cb);
            }
            case CLASSIC: {
                BroadcastReceiver receiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                        if (discoveryReceiver == this && device != null) {
                            found(device, intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, (short) 0), null, null,
                                    intent.getStringExtra(BluetoothDevice.EXTRA_NAME), false);
                        }
                    }
                };
                discoveryReceiver = receiver;
                IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    app.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
                } else {
                    app.registerReceiver(receiver, filter);
                }
                return adapter.startDiscovery();
            }
            default: {
                BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
                if (scanner == null) {
                    return false;
                }
                ScanCallback cb = new ScanCallback() {
                    @Override
                    public void onScanResult(int callbackType, ScanResult result) {
                        mainHandler.post(() -> {
                            if (leCallback == this) {
                                found(result.getDevice(), result.getRssi(),
                                        result.getScanRecord() == null ? null : result.getScanRecord().getBytes(), result,
                                        result.getScanRecord() == null ? null : result.getScanRecord().getDeviceName(), false);
                            }
                        });
                    }

                    @Override
                    public void onBatchScanResults(List<ScanResult> results) {
                        for (ScanResult result : results) {
                            onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
                        }
                    }

                    @Override
                    public void onScanFailed(int errorCode) {
                        mainHandler.post(() -> {
                            if (leCallback == this) {
                                scanFailed(2, "scan failed, platform error " + errorCode);
                            }
                        });
                    }
                };
                leCallback = cb;
                ScanSettings settings = scanConfiguration.getScanSettings();
                if (settings == null) {
                    settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
                }
                scanner.startScan(scanConfiguration.getFilters(), settings, cb);
                return true;
            }
        }
    }

    private void stopPlatformScan() {
        mainHandler.removeCallbacks(scanPeriodEnd);
        BluetoothAdapter adapter = getBluetoothAdapter();
        try {
            if (adapter != null) {
                if (activeType == ScannerType.LEGACY && legacyCallback != null) {
                    adapter.stopLeScan(legacyCallback);
                } else if (activeType == ScannerType.CLASSIC) {
                    adapter.cancelDiscovery();
                } else if (leCallback != null) {
                    BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
                    if (scanner != null) {
                        scanner.stopScan(leCallback);
                    }
                }
            }
        } catch (RuntimeException e) {
            // the adapter is going off, which ends the scan anyway
        }
        if (discoveryReceiver != null && application != null) {
            try {
                application.unregisterReceiver(discoveryReceiver);
            } catch (IllegalArgumentException ignored) {
                // not registered
            }
        }
        leCallback = null;
        legacyCallback = null;
        discoveryReceiver = null;
    }

    private void scanError(int code, String msg) {
        log(Log.ERROR, LOG_TYPE_SCAN, "scan error! [code: " + code + ", msg: " + msg + "]");
        for (ScanListener l : scanListeners) {
            l.onScanError(code, msg);
        }
    }

    /** After onScanStart: reports the error, then ends the scan with onScanStop. */
    private void scanFailed(int code, String msg) {
        stopPlatformScan();
        scanning = false;
        scanError(code, msg);
        for (ScanListener l : scanListeners) {
            l.onScanStop();
        }
    }

    private void reportSystemConnected(Application app) {
        BluetoothManager manager = (BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE);
        if (manager == null) {
            return;
        }
        List<BluetoothDevice> devices;
        try {
            devices = manager.getConnectedDevices(BluetoothProfile.GATT);
        } catch (SecurityException e) {
            return;
        }
        for (BluetoothDevice device : devices) {
            found(device, 0, null, null, null, true);
        }
    }

    /** Makes the Device through the DeviceCreator and reports it (dropped when the creator gives null). */
    private void found(BluetoothDevice origin, int rssi, byte[] scanRecord, ScanResult result, String advertisedName,
                       boolean bySystem) {
        if (!scanning) {
            return;
        }
        Device device = deviceCreator == null ? new Device(origin) : deviceCreator.create(origin, result);
        if (device == null) {
            return;
        }
        if (device.getName().isEmpty() && advertisedName != null) {
            device.setName(advertisedName);
        }
        device.setRssi(rssi);
        device.setScanRecord(scanRecord);
        device.setScanResult(result);
        if (result != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            device.setConnectable(result.isConnectable());
        }
        Connection connection = getConnection(device);
        if (connection != null) {
            device.setConnectionState(connection.getConnectionState());
        }
        log(Log.DEBUG, LOG_TYPE_SCAN, "found device! [name: " + device.getName() + ", addr: " + device.getAddress() + "]");
        for (ScanListener l : scanListeners) {
            l.onScanResult(device, bySystem);
        }
    }

    private static boolean granted(Context context, String permission) {
        return context.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid())
                == PackageManager.PERMISSION_GRANTED;
    }

    private static boolean locationEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return lm.isLocationEnabled();
        }
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    private final BroadcastReceiver adapterReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
            log(Log.INFO, "Bluetooth adapter state changed! [state: " + state + "]");
            observers.post(null, "onBluetoothAdapterStateChanged", new Class<?>[]{int.class},
                    o -> o.onBluetoothAdapterStateChanged(state));
            if (state == BluetoothAdapter.STATE_TURNING_OFF || state == BluetoothAdapter.STATE_OFF) {
                stopScan();
                for (Connection c : connectionList()) {
                    c.onAdapterOff();
                }
            } else if (state == BluetoothAdapter.STATE_ON) {
                for (Connection c : connectionList()) {
                    c.onAdapterOn();
                }
            }
        }
    };

    // ---- connections ----

    private List<Connection> connectionList() {
        synchronized (connections) {
            return new ArrayList<>(connections.values());
        }
    }

    /**
     * Connects to the device, reusing the connection of its address if there is one (which then
     * reports through this Device instance). Every event of the connection carries this instance.
     * Null before initialize().
     */
    public Connection connect(Device device, ConnectionConfiguration configuration, EventObserver observer) {
        if (!initialized || device == null) {
            return null;
        }
        Connection connection;
        synchronized (connections) {
            connection = connections.get(device.getAddress());
            if (connection == null) {
                connection = new Connection(this, device,
                        configuration == null ? new ConnectionConfiguration() : configuration, observer);
                connections.put(device.getAddress(), connection);
            } else {
                connection.adopt(device, configuration);
            }
        }
        log(Log.INFO, "connect! [addr: " + device.getAddress() + "]");
        runOnMain(connection::connectIfIdle);
        return connection;
    }

    /** The connection of the device's address, or null. */
    public Connection getConnection(Device device) {
        if (device == null) {
            return null;
        }
        synchronized (connections) {
            return connections.get(device.getAddress());
        }
    }

    /** Disconnects and keeps the connection (state DISCONNECTED); connect() connects it again. */
    public void disconnectConnection(Device device) {
        Connection connection = getConnection(device);
        if (connection != null) {
            runOnMain(connection::disconnect);
        }
    }

    /** Closes and forgets the connection; it ends with RELEASED. */
    public void releaseConnection(Device device) {
        if (device == null) {
            return;
        }
        Connection connection;
        synchronized (connections) {
            connection = connections.remove(device.getAddress());
        }
        if (connection != null) {
            runOnMain(() -> connection.release(false));
        }
    }

    public void releaseAllConnections() {
        List<Connection> list;
        synchronized (connections) {
            list = new ArrayList<>(connections.values());
            connections.clear();
        }
        runOnMain(() -> {
            for (Connection c : list) {
                c.release(false);
            }
        });
    }
}
