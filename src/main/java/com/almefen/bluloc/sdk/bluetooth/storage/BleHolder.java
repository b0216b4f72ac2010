/*
 * Keeps per-device Bluetooth scan state: the address, the first advertisement seen, a sliding
 * window of recent RSSI readings and a total scan count. DeviceStorage sets the weighting and
 * feeds readings through addRSSIScan. getWindowedRssi hands the window to that weighting to get
 * one value, with the history list serving as the lock for both.
 */
package com.almefen.bluloc.sdk.bluetooth.storage;

import com.almefen.bluloc.sdk.bluetooth.Advertisement;
import com.almefen.bluloc.sdk.bluetooth.storage.weighting.IWeight;

import java.util.ArrayList;
import java.util.List;

public class BleHolder {

    private String address;
    private int scanCount = 0;

    /**
     * Amount of scans we will save for the ble.
     */
    private static final int MAXSCAN = 5;

    private Advertisement advertisement;

    /**
     * Capacity is only a hint: the MAXSCAN limit is enforced by addRSSIScan.
     */
    private final List<Integer> rssiHistory = new ArrayList<>(MAXSCAN);

    private IWeight weighting;


    /**
     * Holds information about a particular ble device
     *
     * @param address       MAC address of the beacon
     * @param advertisement Provides additional beacon information like CompanyIdentifier etc
     */
    public BleHolder(String address, Advertisement advertisement) {
        init(address, advertisement);
    }

    private void init(String address, Advertisement advertisement) {
        this.address = address;
        scanCount = 0;
        this.advertisement = advertisement;
    }

    public void setweighting(IWeight weighting) {
        this.weighting = weighting;
    }


    /**
     * Appends the reading, then drops index 0 once the size exceeds MAXSCAN, so the list stays
     * ordered oldest to newest. With five readings held, a sixth evicts the first.
     */
    public void addRSSIScan(int rssi) {

        synchronized (rssiHistory) {
            rssiHistory.add(rssi);

            if (rssiHistory.size() > MAXSCAN) {
                rssiHistory.remove(0);
            }
        }
        // Counts every scan since construction and is never capped by the window.
        scanCount++;
    }

    public String getAddress() {
        return address;
    }

    /**
     * Requires setweighting first; with no weighting set this throws NullPointerException.
     */
    public double getWindowedRssi() {
        synchronized (rssiHistory) {
            return this.weighting.calculateWeightedRssi(rssiHistory);
        }
    }

    /**
     * An empty history throws IndexOutOfBoundsException.
     */
    public int getLastRssi() {
        return rssiHistory.get(rssiHistory.size() - 1);
    }

    public Advertisement getAdvertisement() {
        return advertisement;
    }

    /**
     * Returns the live list, so callers see later additions.
     */
    public List<Integer> getRssiHistory() {
        return rssiHistory;
    }

    @Override
    public String toString() {
        return address + ":" + getWindowedRssi() + "(" + scanCount + ")";
    }

}
