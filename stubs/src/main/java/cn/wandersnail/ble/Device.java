/*
 * Stand-in for the maker's BLE library (cn.wandersnail.ble), which cannot be had: a remote device
 * as seen by scans and connections. Equal by address. The parcel holds the BluetoothDevice first,
 * then Device's own fields (readFromParcel reads only the latter, for subclasses' constructors).
 */
package cn.wandersnail.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;
import android.os.Parcel;
import android.os.Parcelable;

public class Device implements Parcelable, Comparable<Device> {
    private final BluetoothDevice originDevice;
    private final String address;
    private String name = "";
    private int rssi;
    private byte[] scanRecord;
    private ScanResult scanResult;
    private Boolean connectable;
    private volatile ConnectionState connectionState = ConnectionState.DISCONNECTED;

    public Device(BluetoothDevice originDevice) {
        this.originDevice = originDevice;
        this.address = originDevice.getAddress();
        try {
            String n = originDevice.getName();
            if (n != null) {
                name = n;
            }
        } catch (SecurityException ignored) {
            // BLUETOOTH_CONNECT missing: the name stays unknown
        }
    }

    public BluetoothDevice getOriginDevice() {
        return originDevice;
    }

    /** "" when unknown. */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name == null ? "" : name;
    }

    public String getAddress() {
        return address;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    /** Raw advertisement bytes; null when not from a scan. */
    public byte[] getScanRecord() {
        return scanRecord;
    }

    void setScanRecord(byte[] scanRecord) {
        this.scanRecord = scanRecord;
    }

    /** Null unless found by the LE scanner. */
    public ScanResult getScanResult() {
        return scanResult;
    }

    void setScanResult(ScanResult scanResult) {
        this.scanResult = scanResult;
    }

    /** Null when unknown (before API 26, or not from the LE scanner). */
    public Boolean isConnectable() {
        return connectable;
    }

    void setConnectable(Boolean connectable) {
        this.connectable = connectable;
    }

    public ConnectionState getConnectionState() {
        return connectionState;
    }

    void setConnectionState(ConnectionState connectionState) {
        this.connectionState = connectionState;
    }

    /** Connected, whether or not services are discovered. */
    public boolean isConnected() {
        ConnectionState s = connectionState;
        return s == ConnectionState.CONNECTED || s == ConnectionState.SERVICE_DISCOVERING
                || s == ConnectionState.SERVICE_DISCOVERED;
    }

    public boolean isConnecting() {
        ConnectionState s = connectionState;
        return s == ConnectionState.CONNECTING || s == ConnectionState.SCANNING_FOR_RECONNECTION;
    }

    public boolean isDisconnected() {
        return connectionState == ConnectionState.DISCONNECTED;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(originDevice, flags);
        dest.writeString(name);
        dest.writeInt(rssi);
        dest.writeByteArray(scanRecord);
        dest.writeParcelable(scanResult, flags);
        dest.writeInt(connectable == null ? -1 : connectable ? 1 : 0);
        dest.writeInt(connectionState.ordinal());
    }

    /** Reads the fields written after the BluetoothDevice, in writeToParcel's order. */
    protected void readFromParcel(Parcel source) {
        setName(source.readString());
        rssi = source.readInt();
        scanRecord = source.createByteArray();
        scanResult = source.readParcelable(ScanResult.class.getClassLoader());
        int c = source.readInt();
        connectable = c == -1 ? null : c == 1;
        connectionState = ConnectionState.values()[source.readInt()];
    }

    public static final Creator<Device> CREATOR = new Creator<Device>() {
        @Override
        public Device createFromParcel(Parcel source) {
            Device device = new Device(source.readParcelable(BluetoothDevice.class.getClassLoader()));
            device.readFromParcel(source);
            return device;
        }

        @Override
        public Device[] newArray(int size) {
            return new Device[size];
        }
    };

    /** Stronger signal first, then by address. */
    @Override
    public int compareTo(Device other) {
        int c = Integer.compare(other.rssi, rssi);
        return c != 0 ? c : address.compareTo(other.address);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Device && address.equals(((Device) o).address);
    }

    @Override
    public int hashCode() {
        return address.hashCode();
    }
}
