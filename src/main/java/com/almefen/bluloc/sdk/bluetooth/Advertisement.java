/*
 * Parses a raw BLE scan record into a beacon advertisement. parse splits the record into
 * length-type-data entries and keeps only manufacturer-specific ones. The constructor reads the
 * UUID, major, minor, TX power and an optional battery byte from fixed payload offsets, and
 * getAdvertisement picks one entry from the result.
 */
package com.almefen.bluloc.sdk.bluetooth;

import android.util.SparseArray;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class Advertisement {

    /**
     * AD type byte for manufacturer-specific data; parse filters on it and getAdvertisement
     * prefers it.
     */
    private final static int TYPE_MANUFACTURER_SPECIFIC_DATA = 0xFF;

    private static boolean USE_KRYPTO_ADVERTISEMENTS = false;

    private int type;

    private int major;

    private int minor;

    private String proximityUuid;

    private int txPower;

    /**
     * Stays -1 when the payload has no byte at offset 25.
     */
    private int batteryState = -1;

    /**
     * The payload excludes the length and type bytes. Fields are set only when it has at least 25
     * bytes, otherwise major, minor and TX power stay 0 and the UUID stays null. Offsets are UUID
     * 4-19, major 20-21, minor 22-23, TX power 24 and battery 25.
     */
    private Advertisement(int type, byte[] payload) {
        this.type = type;
        if (payload.length > 24) {
            major = getIntFrom2ByteArray(Arrays.copyOfRange(payload, 20, 22));
            minor = getIntFrom2ByteArray(Arrays.copyOfRange(payload, 22, 24));
            // Only when the flag is set, major and minor are folded into one value by
            // getButtonNum, stored as minor, and major is cleared.
            if (USE_KRYPTO_ADVERTISEMENTS) {
                minor = getButtonNum(major, minor);
                major = 0;
            }
            proximityUuid = retrieveProximityUUID(Arrays.copyOfRange(payload, 4, 20));
            // Signed read, so byte 0xC5 gives -59.
            txPower = payload[24];
            if(payload.length > 25) {
                batteryState = payload[25];
            }
        }
    }


    private int getType() {
        return type;
    }

    public int getMajor(){
        return major;
    }

    public int getMinor(){
        return minor;
    }

    public int getBatteryState() {return batteryState;}

    public int getTxPower() {return txPower;}

    public String getProximityUuid() {
        return proximityUuid;
    }

    /**
     * A single entry is returned whatever its type. With several, the last manufacturer-specific
     * one in key order wins, and an empty array returns null because the loop finds nothing.
     */
    public static Advertisement getAdvertisement(SparseArray<Advertisement> advertisement) {

        if (advertisement == null)
            return null;

        if (advertisement.size() == 1) {
            int key = advertisement.keyAt(0);
            return advertisement.get(key);
        } else {

            Advertisement manufAdv = null;

            // Get the manuf. advertisement if available.
            for (int i = 0; i < advertisement.size(); i++) {
                int key = advertisement.keyAt(i);
                if (advertisement.get(key).getType() == TYPE_MANUFACTURER_SPECIFIC_DATA)
                    manufAdv = advertisement.get(key);
            }
            return manufAdv;
        }
    }


    /**
     * Packs minor into the low 16 bits and major above them, and takes the top two bits as shift
     * (0-3). It clears those bits, XORs shift back in, divides by shift+1, XORs a constant and
     * keeps the low 20 bits, so the result lies in 0 to 1048575.
     */
    private static int getButtonNum(long major, long minor) {
        int combined = (int) minor | ((int) major << 16);
        int shift = (combined >> 30) & 3;
        combined = (combined & (0xffffffff >>> 2)) ^ shift;
        return ((combined / (shift + 1)) ^ 0xfe6482a7) & 0xfffff;
    }

    /**
     * Because of the filter, the result is the manufacturer-specific record's advertisement, or
     * null when there is none.
     */
    public static Advertisement parse(final byte[] scanRecord) {
        SparseArray<Advertisement> parsed = parseScanRecordAsSparseArray(scanRecord, TYPE_MANUFACTURER_SPECIFIC_DATA);
        return getAdvertisement(parsed);
    }

    /**
     * Splits a scan record into its length-type-data records, keyed by type.
     * Only records of the given type are kept unless the filter is null.
     */
    private static SparseArray<Advertisement> parseScanRecordAsSparseArray(
            byte[] scanRecord, Integer filter_type) {
        SparseArray<Advertisement> records = new SparseArray<Advertisement>();
        int index = 0;
        while (index < scanRecord.length) {
            // The unsigned length counts the type byte plus the data; index now points at the type
            // byte.
            int length = getIntFromByte(scanRecord[index++]);
            // Done once we run out of records
            if (length == 0)
                break;
            // Done if the record does not fit into the scan record
            if (length > scanRecord.length - index)
                break;
            int type = getIntFromByte(scanRecord[index]);
            // Done if our record isn't a valid type
            if (type == 0)
                break;
            if (filter_type != null) {
                if (type == filter_type) {
                    // The data spans length-1 bytes after the type, so length 26 gives a 25-byte
                    // payload. A later record of the same type replaces the earlier one.
                    byte[] data = Arrays.copyOfRange(scanRecord, index + 1, index + length);

                    records.put(type, new Advertisement(type, data));
                }
            } else {
                byte[] data = Arrays.copyOfRange(scanRecord, index + 1, index + length);
                records.put(type, new Advertisement(type, data));
            }

            index += length;
        }

        return records;
    }

    private static int getIntFromByte(byte b) {
        // Masks to unsigned, so (byte)0xFF yields 255 rather than -1.
        return Integer.valueOf(b & 0xFF);
    }

    /**
     * Formats 16 bytes as lowercase hex in 8-4-4-4-12 groups, with hyphens before bytes 4, 6, 8
     * and 10. Each byte is zero-padded, so 0x0A becomes 0a.
     */
    private static String retrieveProximityUUID(byte[] array) {
        StringBuffer sb = new StringBuffer();

        for (int i = 0; i < array.length; i++) {
            if (i == 4)
                sb.append('-');
            if (i == 6)
                sb.append('-');
            if (i == 8)
                sb.append('-');
            if (i == 10)
                sb.append('-');

            String hexString = Integer.toHexString(getIntFromByte(array[i]));
            if (hexString.length() == 1)
                sb.append(String.valueOf(0));
            sb.append(hexString);
        }

        return sb.toString();
    }

    /**
     * Places the two bytes low in a big-endian int with zero high bytes, giving unsigned 0-65535;
     * bytes 01 02 give 258.
     */
    private static int getIntFrom2ByteArray(byte[] arr) {

        byte[] newArr = new byte[4];
        newArr[0] = 0;
        newArr[1] = 0;
        newArr[2] = arr[0];
        newArr[3] = arr[1];

        return getIntFromByteArray(newArr);
    }

    private static int getIntFromByteArray(byte[] arr) {
        return ByteBuffer.wrap(arr).getInt();
    }
}
