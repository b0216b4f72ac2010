package com.almefen.bluloc.sdk.bluetooth.storage;

import com.almefen.bluloc.sdk.bluetooth.Advertisement;
import com.almefen.bluloc.sdk.bluetooth.storage.weighting.IWeight;
import com.almefen.bluloc.sdk.bluetooth.storage.weighting.MeanWeighting;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class DeviceStorage {

    public static final String LOG_TAG = DeviceStorage.class.getSimpleName();
    /**
     * Default weighting algorithm
     */
    private static IWeight weighting = new MeanWeighting();

    // Here ALL devices are saved and keept alive over different scan iterations
    private final Map<String, BleHolder> storage = new HashMap<>();
    // Make current scans only visible here!
    private Set<String> currentScans = new HashSet<>();

    /**
     * Updates a device wit the given address, rssi value, and manufacturer data
     */
    public void updateDevice(String address, int rssi, Advertisement advertisement) {
        // Scans with a null advertisement are ignored completely: they create no entry and are not
        // marked as current.
        if (advertisement != null) {

            BleHolder holder;
            // The check and the insert share one lock, so two threads cannot create two holders
            // for the same address.
            synchronized (storage) {
                if (!storage.containsKey(address)) {

                    // A holder keeps the advertisement from its first scan; later advertisements
                    // for that address are not stored.
                    storage.put(address, new BleHolder(address, advertisement));

                }
                holder = storage.get(address);

            }
            // The weighting is set again on every update, so a change made through setWeighting
            // reaches existing holders at their next scan.
            holder.setweighting(getWeighting());
            holder.addRSSIScan(rssi);
            currentScans.add(address);
        }
    }


    /**
     * Updates a device wit the given address, rssi value, and manufacturer data
     */
    public void updateDevice(String address, int rssi, byte[] manufacturerData) {
        updateDevice(address, rssi, Advertisement.parse(manufacturerData));
    }


    /**
     * Returns a copy of the current storage
     */
    public Map<String, BleHolder> popStorage() {
        synchronized (storage) {
            final Map<String, BleHolder> result = new HashMap<>(storage);
            // Without a window, the storage is emptied on each pop, so every pop sees only scans
            // since the previous one. Windowed weightings keep the holders so their history spans
            // several rounds.
            if (!getWeighting().hasWindow()) {
                storage.clear();
            }
            return result;
        }
    }

    /**
     * Adds a scan value for this device if it wasn't included in the storage
     */
    public void updateUnscannedEntries(Map<String, BleHolder> storage) {
        // Devices missing from this round get a 0 reading. Mean weightings skip zeros, so once
        // five misses fill the window the weighted rssi becomes 0 and cleanUpStorage drops the
        // device.
        for (Entry<String, BleHolder> entry : storage.entrySet()) {
            if (!this.currentScans.contains(entry.getKey())) {
                entry.getValue().addRSSIScan(0);
            }
        }
        currentScans.clear();
    }

    /**
     * Removes all persisted entries with a weighted rssi of 0
     */
    public void cleanUpStorage() {
        synchronized (storage) {
            cleanUpStorage(storage);
        }
    }

    /**
     * Keys are collected first and removed afterwards, so the map is not changed while its entry
     * set is being iterated.
     */
    public void cleanUpStorage(Map<String, BleHolder> storage) {
        final LinkedList<String> keysToDelete = new LinkedList<>();
        final Iterator<Entry<String, BleHolder>> it = storage.entrySet().iterator();
        while (it.hasNext()) {
            final Entry<String, BleHolder> entry = it.next();
            final BleHolder holder = entry.getValue();
            if (holder.getWindowedRssi() == 0) {
                keysToDelete.add(entry.getKey());
            }
        }

        final Iterator<String> keyIt = keysToDelete.iterator();
        while (keyIt.hasNext()) {
            final String removeKey = keyIt.next();
            storage.remove(removeKey);
        }
    }

    /**
     * Clears the currentScans and the storage;
     */
    public void resetStorage() {
        storage.clear();
        currentScans.clear();
    }

    /**
     * This is static, so the choice applies to every DeviceStorage instance.
     */
    public static void setWeighting(IWeight weighting) {
        DeviceStorage.weighting = weighting;
    }

    public static IWeight getWeighting() {
        return weighting;
    }

}
