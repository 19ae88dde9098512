/*
 * Stand-in for the remote BLE devices (peripherals) that the app scans for and connects to, which
 * a host machine has none of. Runs and tests only; the app's code never refers to it. Built on
 * Robolectric's Bluetooth shadows: two devices advertise a name and the service 0xFFF0 (LE scanner
 * through ShadowBluetoothLeScanner.addScanResult, then every ADVERTISING_INTERVAL_MILLIS to the
 * active LE scans, legacy startLeScan callbacks and classic discovery as ACTION_FOUND); a
 * connectGatt to one of them (ShadowBluetoothDevice.setGattConnectionInterceptor) connects
 * (ShadowBluetoothGatt.notifyConnection) and offers, on discovery, the service
 *   0xFFF0: 0xFFF1 READ (a value), 0xFFF2 WRITE / WRITE_NO_RESPONSE (each packet written comes
 *   back on 0xFFF3 NOTIFY and 0xFFF4 INDICATE, on those the central subscribed to), both with a CCCD
 * and the Generic Access service 0x1800 with the Device Name 0x2A00. Call start() in each test
 * (Robolectric makes a new adapter and new devices for every test); everything runs on the main
 * looper, so a test advances it (ShadowLooper.idleMainLooper / idleFor).
 */
package standin;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.shadows.ShadowBluetoothManager;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class BleDevices {
    public static final String ADDRESS_A = "5A:00:00:00:00:0A";
    public static final String NAME_A = "Stand-in Sensor A";
    public static final int RSSI_A = -48;
    public static final String ADDRESS_B = "5A:00:00:00:00:0B";
    public static final String NAME_B = "Stand-in Sensor B";
    public static final int RSSI_B = -72;

    public static final UUID SERVICE = uuid16(0xFFF0);
    public static final UUID READ = uuid16(0xFFF1);
    public static final UUID WRITE = uuid16(0xFFF2);
    public static final UUID NOTIFY = uuid16(0xFFF3);
    public static final UUID INDICATE = uuid16(0xFFF4);
    public static final UUID GENERIC_ACCESS = uuid16(0x1800);
    public static final UUID DEVICE_NAME = uuid16(0x2A00);
    public static final UUID CCCD = uuid16(0x2902);
    /** Largest MTU the devices accept. */
    public static final int MAX_MTU = 517;
    public static final long ADVERTISING_INTERVAL_MILLIS = 1000;

    private static final Map<String, Peer> peers = new LinkedHashMap<>();
    private static Handler handler;
    private static int round;

    private BleDevices() {
    }

    /**
     * Turns the Bluetooth adapter on, grants the app the location and Bluetooth permissions (as a
     * user would), puts both devices in range and starts their advertising.
     */
    public static void start() {
        stop();
        peers.clear();
        round = 0;
        Application app = RuntimeEnvironment.getApplication();
        ShadowApplication shadowApp = Shadow.extract(app);
        shadowApp.grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = adapter();
        ((ShadowBluetoothAdapter) Shadow.extract(adapter)).setEnabled(true);
        ShadowBluetoothLeScanner scanner = Shadow.extract(adapter.getBluetoothLeScanner());
        for (Peer peer : new Peer[]{new Peer(ADDRESS_A, NAME_A, RSSI_A), new Peer(ADDRESS_B, NAME_B, RSSI_B)}) {
            peers.put(peer.address, peer);
            scanner.addScanResult(peer.scanResult(peer.rssi));
        }
        handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(BleDevices::advertise, ADVERTISING_INTERVAL_MILLIS);
    }

    /** Ends the advertising rounds (the LE scanner keeps the first advertisement of each device). */
    public static void stop() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    /** The device breaks its live connections (the central sees a disconnection). */
    public static void dropLink(String address) {
        Peer peer = peer(address);
        for (BluetoothGatt gatt : peer.liveGatts()) {
            ((ShadowBluetoothGatt) Shadow.extract(gatt)).notifyDisconnection(address);
        }
    }

    /** While set, every characteristic write is refused (GATT_WRITE_NOT_PERMITTED). */
    public static void refuseWrites(String address, boolean refuse) {
        Peer peer = peer(address);
        peer.refuseWrites = refuse;
        for (BluetoothGatt gatt : peer.liveGatts()) {
            peer.applyRefusals(gatt);
        }
    }

    /** While set, enabling or disabling notifications and indications is refused. */
    public static void refuseNotifications(String address, boolean refuse) {
        Peer peer = peer(address);
        peer.refuseNotifications = refuse;
        for (BluetoothGatt gatt : peer.liveGatts()) {
            peer.applyRefusals(gatt);
        }
    }

    /**
     * Sends value on NOTIFY or INDICATE to every connected central that subscribed to it; returns
     * whether one had.
     */
    public static boolean notify(String address, UUID characteristic, byte[] value) {
        boolean sent = false;
        Peer peer = peer(address);
        for (BluetoothGatt gatt : peer.liveGatts()) {
            sent |= peer.push(gatt, characteristic, value);
        }
        return sent;
    }

    /** The packets written to WRITE so far, in order. */
    public static List<byte[]> received(String address) {
        return new ArrayList<>(peer(address).received);
    }

    /** The value of the READ characteristic. */
    public static byte[] readValue(String address) {
        return ("Hello from " + peer(address).name).getBytes(StandardCharsets.UTF_8);
    }

    /** The system reports the device as connected (BluetoothManager.getConnectedDevices(GATT)). */
    public static void setConnectedBySystem(String address) {
        BluetoothManager manager = (BluetoothManager) RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE);
        ((ShadowBluetoothManager) Shadow.extract(manager)).addDevice(BluetoothProfile.GATT, BluetoothProfile.STATE_CONNECTED,
                peer(address).device);
    }

    private static Peer peer(String address) {
        Peer peer = peers.get(address);
        if (peer == null) {
            throw new IllegalArgumentException("no stand-in device " + address + " (call BleDevices.start() first)");
        }
        return peer;
    }

    private static BluetoothAdapter adapter() {
        return BluetoothAdapter.getDefaultAdapter();
    }

    /** One advertising round: to active LE scans, legacy LE scans and classic discovery. */
    private static void advertise() {
        round++;
        BluetoothAdapter adapter = adapter();
        if (adapter.isEnabled()) {
            ShadowBluetoothLeScanner scanner = Shadow.extract(adapter.getBluetoothLeScanner());
            ShadowBluetoothAdapter shadowAdapter = Shadow.extract(adapter);
            for (Peer peer : peers.values()) {
                int rssi = peer.rssi + round % 3 - 1;
                ScanResult result = peer.scanResult(rssi);
                for (ShadowBluetoothLeScanner.ScanParams params : scanner.getActiveScans()) {
                    ScanCallback callback = params.scanCallback();
                    if (callback != null && (params.scanFilters().isEmpty()
                            || params.scanFilters().stream().anyMatch(f -> f.matches(result)))) {
                        callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
                    }
                }
                for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowAdapter.getLeScanCallbacks())) {
                    callback.onLeScan(peer.device, rssi, peer.advertisement);
                }
                if (adapter.isDiscovering()) {
                    RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                            .putExtra(BluetoothDevice.EXTRA_DEVICE, peer.device)
                            .putExtra(BluetoothDevice.EXTRA_NAME, peer.name)
                            .putExtra(BluetoothDevice.EXTRA_RSSI, (short) rssi));
                }
            }
        }
        handler.postDelayed(BleDevices::advertise, ADVERTISING_INTERVAL_MILLIS);
    }

    private static UUID uuid16(int value) {
        return UUID.fromString(String.format("%08x-0000-1000-8000-00805f9b34fb", value));
    }

    private static final class Peer {
        final String address;
        final String name;
        final int rssi;
        final BluetoothDevice device;
        final byte[] advertisement;
        /** Each GATT client of a central, with its own copy of the offered services. */
        final Map<BluetoothGatt, List<BluetoothGattService>> gatts = new LinkedHashMap<>();
        final List<byte[]> received = new ArrayList<>();
        boolean refuseWrites;
        boolean refuseNotifications;

        Peer(String address, String name, int rssi) {
            this.address = address;
            this.name = name;
            this.rssi = rssi;
            device = adapter().getRemoteDevice(address);
            ShadowBluetoothDevice shadow = Shadow.extract(device);
            shadow.setName(name);
            shadow.setType(BluetoothDevice.DEVICE_TYPE_LE);
            shadow.setGattConnectionInterceptor(this::onNewGatt);
            ByteArrayOutputStream adv = new ByteArrayOutputStream();
            byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
            adv.write(new byte[]{2, 0x01, 0x06}, 0, 3); // flags: LE general discoverable, no BR/EDR
            adv.write(nameBytes.length + 1);
            adv.write(0x09); // complete local name
            adv.write(nameBytes, 0, nameBytes.length);
            adv.write(new byte[]{3, 0x03, (byte) 0xF0, (byte) 0xFF}, 0, 4); // complete 16-bit service UUIDs: FFF0
            advertisement = adv.toByteArray();
        }

        ScanResult scanResult(int rssi) {
            // event type 0x11: connectable, legacy advertisement
            return new ScanResult(device, 0x11, BluetoothDevice.PHY_LE_1M, ScanResult.PHY_UNUSED,
                    ScanResult.SID_NOT_PRESENT, ScanResult.TX_POWER_NOT_PRESENT, rssi,
                    ScanResult.PERIODIC_INTERVAL_NOT_PRESENT, ScanRecord.parseFromBytes(advertisement),
                    SystemClock.elapsedRealtimeNanos());
        }

        List<BluetoothGatt> liveGatts() {
            List<BluetoothGatt> live = new ArrayList<>();
            for (BluetoothGatt gatt : gatts.keySet()) {
                ShadowBluetoothGatt shadow = Shadow.extract(gatt);
                if (!shadow.isClosed() && shadow.isConnected()) {
                    live.add(gatt);
                }
            }
            return live;
        }

        /** A central called connectGatt: offer the services and accept the connection shortly. */
        void onNewGatt(BluetoothGatt gatt) {
            ShadowBluetoothGatt shadow = Shadow.extract(gatt);
            shadow.setGattCallback(new Peripheral(shadow.getGattCallback()));
            BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            BluetoothGattCharacteristic read = new BluetoothGattCharacteristic(READ,
                    BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
            read.setValue(readValue(address));
            service.addCharacteristic(read);
            service.addCharacteristic(new BluetoothGattCharacteristic(WRITE,
                    BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                    BluetoothGattCharacteristic.PERMISSION_WRITE));
            service.addCharacteristic(subscribable(NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY));
            service.addCharacteristic(subscribable(INDICATE, BluetoothGattCharacteristic.PROPERTY_INDICATE));
            BluetoothGattService access = new BluetoothGattService(GENERIC_ACCESS, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            BluetoothGattCharacteristic deviceName = new BluetoothGattCharacteristic(DEVICE_NAME,
                    BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
            deviceName.setValue(name.getBytes(StandardCharsets.UTF_8));
            access.addCharacteristic(deviceName);
            shadow.addDiscoverableService(access);
            shadow.addDiscoverableService(service);
            gatts.put(gatt, Arrays.asList(access, service));
            applyRefusals(gatt);
            handler.post(() -> {
                if (!shadow.isClosed()) {
                    shadow.notifyConnection(address);
                }
            });
        }

        private static BluetoothGattCharacteristic subscribable(UUID uuid, int property) {
            BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid, property, 0);
            c.addDescriptor(new BluetoothGattDescriptor(CCCD,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
            return c;
        }

        /** Applies the refusal switches to one GATT client (which holds its own copy of the services). */
        void applyRefusals(BluetoothGatt gatt) {
            ShadowBluetoothGatt shadow = Shadow.extract(gatt);
            shadow.setWriteCharacteristicResult(refuseWrites ? BluetoothGatt.GATT_WRITE_NOT_PERMITTED : BluetoothGatt.GATT_SUCCESS);
            for (BluetoothGattService s : gatts.get(gatt)) {
                for (BluetoothGattCharacteristic c : s.getCharacteristics()) {
                    if (c.getDescriptor(CCCD) != null) {
                        if (refuseNotifications) {
                            shadow.disallowCharacteristicNotification(c);
                        } else {
                            shadow.allowCharacteristicNotification(c);
                        }
                    }
                }
            }
        }

        /** Sends value on characteristic if the central subscribed to it on this GATT client. */
        boolean push(BluetoothGatt gatt, UUID characteristic, byte[] value) {
            for (BluetoothGattService s : gatts.get(gatt)) {
                BluetoothGattCharacteristic c = s.getCharacteristic(characteristic);
                BluetoothGattDescriptor cccd = c == null ? null : c.getDescriptor(CCCD);
                if (cccd != null && cccd.getValue() != null && cccd.getValue().length == 2 && cccd.getValue()[0] != 0) {
                    c.setValue(value);
                    ((ShadowBluetoothGatt) Shadow.extract(gatt)).getGattCallback().onCharacteristicChanged(gatt, c, value.clone());
                    return true;
                }
            }
            return false;
        }

        /** Passes every event on to the central's callback, and answers writes with notifications. */
        private final class Peripheral extends BluetoothGattCallback {
            private final BluetoothGattCallback central;

            Peripheral(BluetoothGattCallback central) {
                this.central = central;
            }

            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                central.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                central.onServicesDiscovered(g, status);
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                central.onCharacteristicRead(g, c, status);
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value, int status) {
                central.onCharacteristicRead(g, c, value, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                byte[] packet = c.getValue() == null ? new byte[0] : c.getValue().clone();
                central.onCharacteristicWrite(g, c, status);
                if (WRITE.equals(c.getUuid())) {
                    received.add(packet);
                    push(g, NOTIFY, packet);
                    push(g, INDICATE, packet);
                }
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
                central.onCharacteristicChanged(g, c);
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value) {
                central.onCharacteristicChanged(g, c, value);
            }

            @Override
            public void onDescriptorRead(BluetoothGatt g, BluetoothGattDescriptor d, int status, byte[] value) {
                central.onDescriptorRead(g, d, status, value);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                central.onDescriptorWrite(g, d, status);
            }

            @Override
            public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
                central.onMtuChanged(g, Math.max(23, Math.min(mtu, MAX_MTU)), status);
            }

            @Override
            public void onReadRemoteRssi(BluetoothGatt g, int rssi, int status) {
                central.onReadRemoteRssi(g, BleDevices.Peer.this.rssi, status);
            }
        }
    }
}
