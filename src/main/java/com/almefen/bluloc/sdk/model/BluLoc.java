package com.almefen.bluloc.sdk.model;

/**
 * represents a BluLoc in the business logic
 */
@Deprecated
public class BluLoc extends FEBluloc {

    /**
     * create a new instance, corresponding to a {@link BluLoc}
     *
     * @deprecated do not call this manually
     */
    @Deprecated
    public BluLoc(String name, String proximityId, long major, long minor, long bluLocId) {
        // bluLocId is not stored; getId() still derives the id from href.
        super(name, proximityId, major, minor);
    }

}
