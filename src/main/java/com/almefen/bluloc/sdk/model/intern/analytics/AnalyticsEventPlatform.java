/*
 * Records device, platform name and platform version as three free strings through the public
 * constructor; toString lists all three with a leading space so they follow their label in the
 * event dump.
 */
package com.almefen.bluloc.sdk.model.intern.analytics;

import java.io.Serializable;

import lombok.Data;

@Data
public class AnalyticsEventPlatform implements Serializable {
    private String device;
    private String platform;
    private String platformVersion;

    private AnalyticsEventPlatform() {}

    public AnalyticsEventPlatform(String device, String platform, String platform_version) {
        this.setDevice(device);
        this.setPlatform(platform);
        this.setPlatformVersion(platform_version);
    }

    @Override
    public String toString() {
        return " device: " + device + ", platform: " + platform + ", platformVersion: " + platformVersion;
    }
}
