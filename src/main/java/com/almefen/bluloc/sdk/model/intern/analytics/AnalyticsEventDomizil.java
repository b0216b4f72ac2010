/*
 * Carries postcode, state and country for an event's home region; toString prints only state and
 * country, so the postcode is visible through its getter or equality.
 */
package com.almefen.bluloc.sdk.model.intern.analytics;

import java.io.Serializable;

import lombok.Data;

@Data
public class AnalyticsEventDomizil implements Serializable {
    private String postcode;
    private String state;
    private String country;

    private AnalyticsEventDomizil() {}


    public AnalyticsEventDomizil(String postCode, String state, String country) {
        this.setPostcode(postCode);
        this.state = state;
        this.country = country;
    }

    @Override
    public String toString() {
        return " state: " + state + ", country: " + country;
    }
}
