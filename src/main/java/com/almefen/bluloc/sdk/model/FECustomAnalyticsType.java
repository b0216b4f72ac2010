package com.almefen.bluloc.sdk.model;

import com.almefen.bluloc.sdk.model.intern.FETypeIds;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * A custom analytics event type defined on the server; customAction sends its type as the event
 * type.
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class FECustomAnalyticsType extends AbstractDataModel {

    public static final String MODEL_NAME = "bl_custom_event_type";

    /**
     * the analytics event type sent by customAction
     */
    private String type;

    private String name;

    public FECustomAnalyticsType() {
        super(FETypeIds.CUSTOM_ANALYTICS_TYPE_ID);
    }

    @Override
    public String getModelName() {
        return MODEL_NAME;
    }
}
