/*
 * Models one analytics record: a type tag and creation time, optional location, platform,
 * demographics and home-region blocks, and a key-value payload filled through typed adders.
 * Callers construct it with a type, attach blocks through the Lombok setters, then add payload
 * entries; toString prints these fields and skips any block that is null.
 */
package com.almefen.bluloc.sdk.model.intern.analytics;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import lombok.Data;

@Data
public class AnalyticsEvent implements Serializable {
    private Date timestamp;
    private String type;
    private String sessionId;
    private AnalyticsEventLocation location;
    private AnalyticsEventPlatform platform;
    private AnalyticsEventDemographics demographics;
    private AnalyticsEventDomizil domizil;
    /**
     * Each typed adder boxes its value into this one map; reusing a key replaces the earlier
     * value, even one of another type.
     */
    private Map<String, Object> payload = new HashMap<>();
    /**
     * Holds -1 until the generated setter assigns a store.
     */
    private long storeId = -1;

    public AnalyticsEvent(String type) {
        this.setType(type);
        // Set once at construction; setTimestamp can overwrite it later.
        this.timestamp = new Date();
    }

    public void addLongPayload(String key, long value) {
        payload.put(key, value);
    }

    public void addStringPayload(String key, String value) {
        payload.put(key, value);
    }

    public void addIntPayload(String key, int value) {
        payload.put(key, value);
    }

    public void addDoublePayload(String key, double value) {
        payload.put(key, value);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("type: ").append(type)
                .append(", timestamp: ").append(timestamp)
                .append(", sessionId: ").append(sessionId);
        if (demographics != null)
            sb.append("\n  demographics: ").append(demographics.toString());
        if (location != null)
            sb.append("\n location: ").append(location.toString());
        if (platform != null)
            sb.append("\n platform: ").append(platform.toString());
        if (domizil != null)
            sb.append("\n domizil: ").append(domizil.toString());
        // Null only after setPayload(null), since the field starts as an empty map.
        if (payload != null) {
            sb.append("\n payload: {");
            for(Map.Entry e : payload.entrySet())
                sb.append(e.getKey()).append(": ").append(e.getValue()).append(", ");
        }

        return sb.toString();
    }
}
