package com.almefen.bluloc.sdk.services;

/**
 * Object holding all information about a specific error during setup.
 * @deprecated Use com.almefen.bluloc.sdk.gateway.Message implementation instead of this class
 */
@Deprecated
public class SetupError {
    /**
     * Stored as given and returned unchanged by getDefaultMessage, null included.
     */
    private String message;
    public SetupError(String message) {
        this.message = message;
    }
    public String getDefaultMessage(){
        return this.message;
    }
}
