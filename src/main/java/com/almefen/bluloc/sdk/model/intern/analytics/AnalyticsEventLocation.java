/*
 * Pairs latitude and longitude as doubles with no range check; toString brackets them, so 52.5 and
 * 13.4 print as [ 52.5, 13.4 ].
 */
package com.almefen.bluloc.sdk.model.intern.analytics;

import java.io.Serializable;

import lombok.Data;

@Data
public class AnalyticsEventLocation implements Serializable {
    private double latitude;
    private double longitude;

    private AnalyticsEventLocation() {}

    public AnalyticsEventLocation(double latitude, double longitude) {
        this.setLatitude(latitude);
        this.setLongitude(longitude);
    }

    @Override
    public String toString() {
        return "[ " + latitude + ", " + longitude + " ]";
    }
}
