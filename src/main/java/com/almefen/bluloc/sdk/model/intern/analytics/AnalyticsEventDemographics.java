/*
 * Holds a gender from a fixed three-value enum plus an age; only the two-argument constructor is
 * public, and age is stored without any range check.
 */
package com.almefen.bluloc.sdk.model.intern.analytics;

import java.io.Serializable;

import lombok.Data;

@Data
public class AnalyticsEventDemographics implements Serializable {
    public enum Gender {
        MALE, FEMALE, UNKNOWN
    }

    private Gender gender;
    private int age;

    private AnalyticsEventDemographics() {}

    public AnalyticsEventDemographics(Gender gender, int age) {
        this.setGender(gender);
        this.setAge(age);
    }

    @Override
    public String toString() {
        return " gender: " + gender + ", age: " + age;
    }
}
