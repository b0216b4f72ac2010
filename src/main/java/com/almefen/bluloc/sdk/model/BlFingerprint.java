package com.almefen.bluloc.sdk.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

@Deprecated
public class BlFingerprint implements Serializable {

    protected static final String BLFINGERPRINT = "blfingerprint";

    /**
     * list of recognized {@link BluLoc}
     */
    private Map<String, SingleBlulocFingerprint> listOfBlulocs = new HashMap<>();
    /**
     * the ID of the device this fingerprint was made from
     */
    private String deviceUserId;

    /**
     * timestamp, when this fingerprint was scanned by the device
     */
    private long timestampScanned;

    /**
     * create an empty {@link BlFingerprint}, don't use
     */
    @Deprecated
    public BlFingerprint(){
    }

    /**
     * create a {@link BlFingerprint} object for all {@link BluLoc} that are in the fingerprint
     * @param deviceUserId ID of the user
     * @param timestampScanned timestamp of the fingerprint
     * @param data the data of the fingerprint
     */
    @Deprecated
    public BlFingerprint(String deviceUserId, long timestampScanned, Map<String, SingleBlulocFingerprint> data){
        // The no-arg constructor leaves an empty map, a null user id and timestamp 0; this one
        // sets all three.
        this.deviceUserId = deviceUserId;
        this.timestampScanned = timestampScanned;
        // The caller's map is kept as this reference, so later changes to it show in getData();
        // passing null replaces the empty default.
        this.listOfBlulocs = data;
    }

    /**
     * return the object that represents the user
     * @return {@link String} representing the device ID
     */
    @Deprecated
    public String getDeviceUserId() {
        return this.deviceUserId;
    }

    /**
     * set the user ID of this device
     * @param deviceUserId of ths device
     */
    @Deprecated
    public void setDeviceUserId(String deviceUserId) {
        this.deviceUserId = deviceUserId;
    }

    /**
     * return the timestamp when the fingerprint was scanned
     * @return timestamp of this fingerprint
     */
    @Deprecated
    public long getTimestampScanned() {
        return this.timestampScanned;
    }
    /**
     * set the timestampScanned of this fingerprint
     * @param timestampScanned time in milliseconds since epoch
     */
    @Deprecated
    public void setTimestampScanned(long timestampScanned) {
        this.timestampScanned = timestampScanned;
    }


    /**
     * return the data of this {@link BlFingerprint}
     * @return a map between the major/minor ID of the beacon and the corresponding value object
     */
    @Deprecated
    public Map<String, SingleBlulocFingerprint> getData() {
        // Returns the stored map itself, so changes made through it alter this fingerprint.
        return this.listOfBlulocs;
    }

    /**
     *
     * sets the list of {@link BluLoc} which were recognized during the scan process with additional data
     * @param listOfBlulocs same as in {@link BlFingerprint#getData()}
     */
    @Deprecated
    public void setListOfBlulocs(Map<String, SingleBlulocFingerprint> listOfBlulocs) {
        // Same as the constructor: the reference is kept, and null is stored as given.
        this.listOfBlulocs = listOfBlulocs;
    }

}
