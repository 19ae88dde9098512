/*
 * Stand-in for the maker's BLE library (cn.wandersnail.ble), which cannot be had: one GATT
 * connection (BluetoothDevice.connectGatt) with its state machine, auto-reconnection (a filtered
 * LE scan for the device, then a new connectGatt) and its request queue. All work runs on the
 * main thread; GATT and scan callbacks are posted there, and execute() may be called from any
 * thread. Requests run one after another once services are discovered.
 */
package cn.wandersnail.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothStatusCodes;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.UUID;

public class Connection {
    /** failType of onRequestFailed when the platform refused to start the operation. */
    static final int FAIL_START = -1;
    /** failType when no answer came within REQUEST_TIMEOUT. */
    static final int FAIL_TIMEOUT = -2;
    /** failType when the device is not connected or the link dropped. */
    static final int FAIL_NOT_CONNECTED = -3;
    /** failType when the service, characteristic or its CCCD is not on the device. */
    static final int FAIL_NOT_FOUND = -4;

    private static final int DEFAULT_MTU = 23;
    private static final long CONNECT_TIMEOUT = 10000;
    private static final long DISCOVER_TIMEOUT = 10000;
    private static final long REQUEST_TIMEOUT = 3000;
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final Class<?>[] DEVICE = {Device.class};
    private static final Class<?>[] DEVICE_INT = {Device.class, int.class};
    private static final Class<?>[] REQUEST_BYTES = {Request.class, byte[].class};
    private static final Class<?>[] REQUEST_INT = {Request.class, int.class};

    private final EasyBLE ble;
    private final EventObserver observer;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final LinkedList<Request> queue = new LinkedList<>();
    private volatile ConnectionConfiguration configuration;
    private volatile Device device;
    private volatile BluetoothGatt gatt;
    private volatile int mtu = DEFAULT_MTU;
    private volatile ConnectionState state = ConnectionState.DISCONNECTED;
    // main thread only
    private boolean released;
    private boolean disconnectedByUser;
    private Request current;
    private byte[][] packets;
    private int packetIndex;
    private int writeType;
    private ScanCallback reconnectCallback;

    Connection(EasyBLE ble, Device device, ConnectionConfiguration configuration, EventObserver observer) {
        this.ble = ble;
        this.device = device;
        this.configuration = configuration;
        this.observer = observer;
    }

    /** The Device given to connect (the latest one, when connect was called again). */
    public Device getDevice() {
        return device;
    }

    public ConnectionState getConnectionState() {
        return state;
    }

    /** The ATT MTU: 23 until a change-MTU request succeeds, again 23 after a disconnection. */
    public int getMtu() {
        return mtu;
    }

    /** Null while not connected. */
    public BluetoothGatt getGatt() {
        return gatt;
    }

    /** Looked up in the discovered services; null when not there. */
    public BluetoothGattCharacteristic getCharacteristic(UUID service, UUID characteristic) {
        BluetoothGatt g = gatt;
        BluetoothGattService s = g == null ? null : g.getService(service);
        return s == null ? null : s.getCharacteristic(characteristic);
    }

    public ConnectionConfiguration getConnectionConfiguration() {
        return configuration;
    }

    /** Queues the request; it runs after the ones before it. Thread safe. */
    public void execute(Request request) {
        request.device = device;
        synchronized (queue) {
            queue.add(request);
        }
        handler.post(this::next);
    }

    /** Drops the queued requests of this type that have not started. */
    public void clearRequestQueueByType(RequestType type) {
        synchronized (queue) {
            for (Iterator<Request> it = queue.iterator(); it.hasNext(); ) {
                if (it.next().getType() == type) {
                    it.remove();
                }
            }
        }
    }

    void adopt(Device device, ConnectionConfiguration configuration) {
        device.setConnectionState(state);
        this.device = device;
        if (configuration != null) {
            this.configuration = configuration;
        }
    }

    // ---- connection state machine (main thread) ----

    /** Connects unless connected or on the way. */
    void connectIfIdle() {
        if (state == ConnectionState.DISCONNECTED) {
            connect();
        }
    }

    private void connect() {
        if (released) {
            return;
        }
        disconnectedByUser = false;
        stopReconnectScan();
        closeGatt();
        setState(ConnectionState.CONNECTING);
        if (released || state != ConnectionState.CONNECTING) {
            return;
        }
        BluetoothDevice bd = device.getOriginDevice();
        BluetoothGatt g = null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                g = bd.connectGatt(ble.context(), false, callback, configuration.transport);
            } else {
                g = bd.connectGatt(ble.context(), false, callback);
            }
        } catch (SecurityException e) {
            ble.log(Log.ERROR, "connect failed! [addr: " + device.getAddress() + "]", e);
        }
        if (g == null) {
            Device d = device;
            ble.observers.post(observer, "onConnectFailed", DEVICE_INT, o -> o.onConnectFailed(d, FAIL_START));
            if (!released) {
                setState(ConnectionState.DISCONNECTED);
            }
            return;
        }
        gatt = g;
        handler.postDelayed(connectTimeout, CONNECT_TIMEOUT);
    }

    void disconnect() {
        if (released) {
            return;
        }
        disconnectedByUser = true;
        stopReconnectScan();
        BluetoothGatt g = gatt;
        if (g != null) {
            try {
                g.disconnect();
            } catch (SecurityException ignored) {
                // closing below ends the link anyway
            }
        }
        closeGatt();
        if (state != ConnectionState.DISCONNECTED) {
            setState(ConnectionState.DISCONNECTED);
        }
    }

    /** Closes the link for good; ends with RELEASED unless quiet. */
    void release(boolean quiet) {
        if (released) {
            return;
        }
        released = true;
        stopReconnectScan();
        BluetoothGatt g = gatt;
        if (g != null) {
            try {
                g.disconnect();
            } catch (SecurityException ignored) {
                // closing below ends the link anyway
            }
        }
        if (quiet) {
            handler.removeCallbacksAndMessages(null);
            gatt = null;
            if (g != null) {
                try {
                    g.close();
                } catch (SecurityException ignored) {
                    // nothing more to do
                }
            }
            synchronized (queue) {
                queue.clear();
            }
            current = null;
            state = ConnectionState.RELEASED;
            device.setConnectionState(state);
        } else {
            closeGatt();
            setState(ConnectionState.RELEASED);
        }
    }

    void onAdapterOff() {
        if (released) {
            return;
        }
        stopReconnectScan();
        closeGatt();
        if (state != ConnectionState.DISCONNECTED) {
            setState(ConnectionState.DISCONNECTED);
        }
    }

    void onAdapterOn() {
        if (state == ConnectionState.DISCONNECTED && !disconnectedByUser) {
            reconnectIfWanted();
        }
    }

    private void setState(ConnectionState newState) {
        state = newState;
        Device d = device;
        d.setConnectionState(newState);
        ble.log(Log.INFO, "connection state changed! [addr: " + d.getAddress() + ", state: " + newState + "]");
        ble.observers.post(observer, "onConnectionStateChanged", DEVICE, o -> o.onConnectionStateChanged(d));
    }

    private void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
        if (g != gatt) {
            return;
        }
        if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
            if (state != ConnectionState.CONNECTING) {
                return;
            }
            handler.removeCallbacks(connectTimeout);
            setState(ConnectionState.CONNECTED);
            if (g == gatt) {
                handler.postDelayed(startDiscovery, Math.max(0, configuration.discoverServicesDelayMillis));
            }
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED || status != BluetoothGatt.GATT_SUCCESS) {
            boolean wasConnecting = state == ConnectionState.CONNECTING;
            ble.log(Log.WARN, "disconnected! [addr: " + device.getAddress() + ", status: " + status + "]");
            closeGatt();
            if (wasConnecting && status != BluetoothGatt.GATT_SUCCESS) {
                Device d = device;
                ble.observers.post(observer, "onConnectFailed", DEVICE_INT, o -> o.onConnectFailed(d, status));
            }
            if (!released) {
                setState(ConnectionState.DISCONNECTED);
                reconnectIfWanted();
            }
        }
    }

    private final Runnable startDiscovery = this::discoverServices;

    private void discoverServices() {
        BluetoothGatt g = gatt;
        if (g == null || state != ConnectionState.CONNECTED) {
            return;
        }
        setState(ConnectionState.SERVICE_DISCOVERING);
        if (g != gatt) {
            return;
        }
        handler.postDelayed(discoveryTimeout, DISCOVER_TIMEOUT);
        boolean started = false;
        try {
            started = g.discoverServices();
        } catch (SecurityException ignored) {
            // reported by the timeout
        }
        if (!started) {
            ble.log(Log.WARN, "discoverServices refused! [addr: " + device.getAddress() + "]");
        }
    }

    private void onServicesDiscovered(BluetoothGatt g, int status) {
        if (g != gatt || state != ConnectionState.SERVICE_DISCOVERING) {
            return;
        }
        handler.removeCallbacks(discoveryTimeout);
        if (status == BluetoothGatt.GATT_SUCCESS) {
            setState(ConnectionState.SERVICE_DISCOVERED);
            next();
        } else {
            ble.log(Log.WARN, "service discovery failed! [addr: " + device.getAddress() + ", status: " + status + "]");
            dropLink();
        }
    }

    private final Runnable connectTimeout = () -> timedOut(1);
    private final Runnable discoveryTimeout = () -> timedOut(2);
    private final Runnable reconnectTimeout = new Runnable() {
        @Override
        public void run() {
            timedOut(0);
            if (state == ConnectionState.SCANNING_FOR_RECONNECTION) {
                handler.postDelayed(this, CONNECT_TIMEOUT);
            }
        }
    };

    private void timedOut(int type) {
        Device d = device;
        ble.log(Log.WARN, "connect timeout! [addr: " + d.getAddress() + ", type: " + type + "]");
        ble.observers.post(observer, "onConnectTimeout", DEVICE_INT, o -> o.onConnectTimeout(d, type));
        if (type != 0 && !released && gatt != null) {
            dropLink();
        }
    }

    private void dropLink() {
        BluetoothGatt g = gatt;
        if (g != null) {
            try {
                g.disconnect();
            } catch (SecurityException ignored) {
                // closing below ends the link anyway
            }
        }
        closeGatt();
        if (!released) {
            setState(ConnectionState.DISCONNECTED);
            reconnectIfWanted();
        }
    }

    /** With auto-reconnect on: scans for the device and connects when it is seen. */
    private void reconnectIfWanted() {
        if (released || disconnectedByUser || !configuration.autoReconnect || state != ConnectionState.DISCONNECTED
                || !ble.isBluetoothOn()) {
            return;
        }
        setState(ConnectionState.SCANNING_FOR_RECONNECTION);
        if (released || state != ConnectionState.SCANNING_FOR_RECONNECTION) {
            return;
        }
        BluetoothAdapter adapter = ble.getBluetoothAdapter();
        BluetoothLeScanner scanner = adapter == null ? null : adapter.getBluetoothLeScanner();
        if (scanner == null) {
            connect();
            return;
        }
        ScanCallback cb = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                handler.post(() -> found(this));
            }

            @Override
            public void onScanFailed(int errorCode) {
                handler.post(() -> found(this));
            }
        };
        reconnectCallback = cb;
        handler.postDelayed(reconnectTimeout, CONNECT_TIMEOUT);
        try {
            ScanFilter filter = new ScanFilter.Builder().setDeviceAddress(device.getAddress()).build();
            ScanSettings settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
            scanner.startScan(Collections.singletonList(filter), settings, cb);
        } catch (RuntimeException e) {
            // no scan permission or adapter going off: try the device directly
            handler.post(() -> found(cb));
        }
    }

    private void found(ScanCallback cb) {
        if (cb == reconnectCallback && state == ConnectionState.SCANNING_FOR_RECONNECTION && !released) {
            connect();
        }
    }

    private void stopReconnectScan() {
        handler.removeCallbacks(reconnectTimeout);
        ScanCallback cb = reconnectCallback;
        reconnectCallback = null;
        if (cb != null) {
            try {
                BluetoothAdapter adapter = ble.getBluetoothAdapter();
                BluetoothLeScanner scanner = adapter == null ? null : adapter.getBluetoothLeScanner();
                if (scanner != null) {
                    scanner.stopScan(cb);
                }
            } catch (RuntimeException ignored) {
                // the scan ends with the adapter
            }
        }
    }

    /** Closes the GATT client and fails the requests that were waiting for it. */
    private void closeGatt() {
        handler.removeCallbacks(connectTimeout);
        handler.removeCallbacks(startDiscovery);
        handler.removeCallbacks(discoveryTimeout);
        handler.removeCallbacks(requestTimeout);
        BluetoothGatt g = gatt;
        gatt = null;
        mtu = DEFAULT_MTU;
        if (g != null) {
            try {
                g.close();
            } catch (SecurityException ignored) {
                // nothing more to do
            }
        }
        Request r = current;
        current = null;
        if (r != null) {
            fail(r, FAIL_NOT_CONNECTED);
        }
        while (true) {
            synchronized (queue) {
                r = queue.poll();
            }
            if (r == null) {
                break;
            }
            fail(r, FAIL_NOT_CONNECTED);
        }
    }

    // ---- request queue (main thread) ----

    private void next() {
        while (current == null) {
            Request r;
            synchronized (queue) {
                if (queue.isEmpty() || state == ConnectionState.CONNECTING || state == ConnectionState.CONNECTED
                        || state == ConnectionState.SERVICE_DISCOVERING) {
                    return; // requests wait for the services
                }
                r = queue.poll();
            }
            if (state != ConnectionState.SERVICE_DISCOVERED || gatt == null) {
                fail(r, FAIL_NOT_CONNECTED);
            } else {
                start(r);
            }
        }
    }

    private void start(Request r) {
        current = r;
        handler.postDelayed(requestTimeout, REQUEST_TIMEOUT);
        BluetoothGatt g = gatt;
        BluetoothGattCharacteristic c = null;
        if (r.getType() != RequestType.CHANGE_MTU) {
            c = getCharacteristic(r.getService(), r.getCharacteristic());
            if (c == null) {
                fail(r, FAIL_NOT_FOUND);
                return;
            }
        }
        boolean started = false;
        try {
            switch (r.getType()) {
                case CHANGE_MTU:
                    started = g.requestMtu(r.mtu);
                    break;
                case READ_CHARACTERISTIC:
                    started = g.readCharacteristic(c);
                    break;
                case SET_NOTIFICATION:
                case SET_INDICATION: {
                    BluetoothGattDescriptor d = c.getDescriptor(CCCD);
                    if (d == null) {
                        fail(r, FAIL_NOT_FOUND);
                        return;
                    }
                    if (g.setCharacteristicNotification(c, r.enable)) {
                        byte[] v = !r.enable ? BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE
                                : r.getType() == RequestType.SET_NOTIFICATION ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                                : BluetoothGattDescriptor.ENABLE_INDICATION_VALUE;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            started = g.writeDescriptor(d, v) == BluetoothStatusCodes.SUCCESS;
                        } else {
                            d.setValue(v);
                            started = g.writeDescriptor(d);
                        }
                    }
                    break;
                }
                case WRITE_CHARACTERISTIC: {
                    byte[] value = r.value == null ? new byte[0] : r.value;
                    WriteOptions options = r.writeOptions;
                    int size = options != null && options.packageSize > 0 ? options.packageSize : mtu - 3;
                    writeType = options != null && options.writeType > 0 ? options.writeType : c.getWriteType();
                    int count = Math.max(1, (value.length + size - 1) / size);
                    packets = new byte[count][];
                    for (int i = 0; i < count; i++) {
                        packets[i] = Arrays.copyOfRange(value, i * size, Math.min(value.length, (i + 1) * size));
                    }
                    packetIndex = 0;
                    started = writePacket(g, c);
                    break;
                }
                default:
                    break;
            }
        } catch (RuntimeException e) {
            ble.log(Log.ERROR, "request failed! [type: " + r.getType() + "]", e);
        }
        if (!started && current == r) {
            fail(r, FAIL_START);
        }
    }

    private boolean writePacket(BluetoothGatt g, BluetoothGattCharacteristic c) {
        byte[] packet = packets[packetIndex];
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return g.writeCharacteristic(c, packet, writeType) == BluetoothStatusCodes.SUCCESS;
        }
        c.setWriteType(writeType);
        c.setValue(packet);
        return g.writeCharacteristic(c);
    }

    private final Runnable requestTimeout = () -> {
        Request r = current;
        if (r != null) {
            fail(r, FAIL_TIMEOUT);
            next();
        }
    };

    /** The current request of this type on this characteristic, or null. */
    private Request currentFor(BluetoothGatt g, BluetoothGattCharacteristic c, RequestType... types) {
        Request r = current;
        if (g != gatt || r == null || !Arrays.asList(types).contains(r.getType())) {
            return null;
        }
        if (c != null && !(c.getUuid().equals(r.getCharacteristic()) && c.getService() != null
                && c.getService().getUuid().equals(r.getService()))) {
            return null;
        }
        return r;
    }

    private void done(Request r) {
        current = null;
        handler.removeCallbacks(requestTimeout);
        ble.log(Log.DEBUG, "request done! [type: " + r.getType() + ", tag: " + r.getTag() + "]");
    }

    private void fail(Request r, int failType) {
        if (r == current) {
            current = null;
            handler.removeCallbacks(requestTimeout);
        }
        Object value = r.getType() == RequestType.WRITE_CHARACTERISTIC ? r.value : null;
        ble.log(Log.WARN, "request failed! [type: " + r.getType() + ", tag: " + r.getTag() + ", failType: " + failType + "]");
        if (r.callback != null) {
            ble.observers.runOnMain(() -> r.callback.onRequestFailed(r, failType, value));
        } else {
            ble.observers.post(observer, "onRequestFailed", new Class<?>[]{Request.class, int.class, Object.class},
                    o -> o.onRequestFailed(r, failType, value));
        }
    }

    private void onRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value, int status) {
        Request r = currentFor(g, c, RequestType.READ_CHARACTERISTIC);
        if (r == null) {
            return;
        }
        if (status != BluetoothGatt.GATT_SUCCESS) {
            fail(r, status);
        } else {
            done(r);
            byte[] v = value == null ? new byte[0] : value;
            if (r.callback != null) {
                ble.observers.runOnMain(() -> r.callback.onCharacteristicRead(r, v));
            } else {
                ble.observers.post(observer, "onCharacteristicRead", REQUEST_BYTES, o -> o.onCharacteristicRead(r, v));
            }
        }
        next();
    }

    private void onWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
        Request r = currentFor(g, c, RequestType.WRITE_CHARACTERISTIC);
        if (r == null) {
            return;
        }
        if (status != BluetoothGatt.GATT_SUCCESS) {
            fail(r, status);
        } else if (++packetIndex < packets.length) {
            handler.removeCallbacks(requestTimeout);
            handler.postDelayed(requestTimeout, REQUEST_TIMEOUT);
            boolean started = false;
            try {
                started = writePacket(g, c);
            } catch (RuntimeException e) {
                ble.log(Log.ERROR, "write failed! [tag: " + r.getTag() + "]", e);
            }
            if (started) {
                return;
            }
            fail(r, FAIL_START);
        } else {
            done(r);
            byte[] v = r.value == null ? new byte[0] : r.value;
            ble.observers.post(observer, "onCharacteristicWrite", REQUEST_BYTES, o -> o.onCharacteristicWrite(r, v));
        }
        next();
    }

    private void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
        if (!CCCD.equals(d.getUuid())) {
            return;
        }
        Request r = currentFor(g, d.getCharacteristic(), RequestType.SET_NOTIFICATION, RequestType.SET_INDICATION);
        if (r == null) {
            return;
        }
        if (status != BluetoothGatt.GATT_SUCCESS) {
            fail(r, status);
        } else {
            done(r);
            ble.observers.post(observer, "onNotificationChanged", new Class<?>[]{Request.class, boolean.class},
                    o -> o.onNotificationChanged(r, r.enable));
        }
        next();
    }

    private void onMtu(BluetoothGatt g, int newMtu, int status) {
        if (g != gatt) {
            return;
        }
        if (status == BluetoothGatt.GATT_SUCCESS) {
            mtu = newMtu;
        }
        Request r = currentFor(g, null, RequestType.CHANGE_MTU);
        if (r == null) {
            return;
        }
        if (status != BluetoothGatt.GATT_SUCCESS) {
            fail(r, status);
        } else {
            done(r);
            ble.observers.post(observer, "onMtuChanged", REQUEST_INT, o -> o.onMtuChanged(r, newMtu));
        }
        next();
    }

    private void onChanged(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value) {
        if (g != gatt || c.getService() == null) {
            return;
        }
        Device d = device;
        UUID service = c.getService().getUuid();
        UUID characteristic = c.getUuid();
        ble.observers.post(observer, "onCharacteristicChanged",
                new Class<?>[]{Device.class, UUID.class, UUID.class, byte[].class},
                o -> o.onCharacteristicChanged(d, service, characteristic, value));
    }

    /** Hands every GATT event to the main thread (the platform calls from a binder thread). */
    private final BluetoothGattCallback callback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            handler.post(() -> Connection.this.onConnectionStateChange(g, status, newState));
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            handler.post(() -> Connection.this.onServicesDiscovered(g, status));
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            byte[] v = copy(c.getValue());
            handler.post(() -> onRead(g, c, v, status));
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value, int status) {
            byte[] v = copy(value);
            handler.post(() -> onRead(g, c, v, status));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            handler.post(() -> onWrite(g, c, status));
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
            byte[] v = copy(c.getValue());
            handler.post(() -> onChanged(g, c, v));
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value) {
            byte[] v = copy(value);
            handler.post(() -> onChanged(g, c, v));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            handler.post(() -> Connection.this.onDescriptorWrite(g, d, status));
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int newMtu, int status) {
            handler.post(() -> onMtu(g, newMtu, status));
        }
    };

    private static byte[] copy(byte[] value) {
        return value == null ? new byte[0] : value.clone();
    }
}
