/*
 * Stand-in for the maker's BLE library (cn.wandersnail.ble), which cannot be had: how a write
 * request is sent. packageSize: bytes per packet (unset: MTU - 3); writeType: a
 * BluetoothGattCharacteristic.WRITE_TYPE_* value (unset: the characteristic's own type).
 */
package cn.wandersnail.ble;

public class WriteOptions {
    final int packageSize;
    final int writeType;

    private WriteOptions(Builder builder) {
        packageSize = builder.packageSize;
        writeType = builder.writeType;
    }

    public static class Builder {
        private int packageSize;
        private int writeType;

        public Builder setPackageSize(int packageSize) {
            this.packageSize = packageSize;
            return this;
        }

        public Builder setWriteType(int writeType) {
            this.writeType = writeType;
            return this;
        }

        public WriteOptions build() {
            return new WriteOptions(this);
        }
    }
}
