/*
 * Fixes the event type to free_event and adds customPayload, a map kept apart from the inherited
 * payload; the addCustom methods fill it, and toString appends it after the base output.
 */
package com.almefen.bluloc.sdk.model.intern.analytics;

import java.util.HashMap;
import java.util.Map;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = false)
public class FreeAnalyticsEvent extends AnalyticsEvent {
    private Map<String, Object> customPayload = new HashMap<>();

    public FreeAnalyticsEvent() {
        super("free_event");
    }

    public void addCustomLongPayload(String key, long value) {
        customPayload.put(key, value);
    }

    public void addCustomStringPayload(String key, String value) {
        customPayload.put(key, value);
    }

    public void addCustomIntPayload(String key, int value) {
        customPayload.put(key, value);
    }

    public void addCustomDoublePayload(String key, double value) {
        customPayload.put(key, value);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(super.toString());

        if (customPayload != null) {
            sb.append("\n customPayload: {");
            for(Map.Entry e : customPayload.entrySet())
                sb.append(e.getKey()).append(": ").append(e.getValue()).append(", ");
        }
        return sb.toString();
    }
}
