/*
 * Lists the reasons a navigation request can fail, each paired with a fixed readable message that
 * getNavigationError returns.
 */
package com.almefen.bluloc.sdk.navigation;

public enum NavigationError {
    NO_PATH_FOUND("No path has been found..."),
    NO_NAVIGATION_DATA_FOUND("Navigation data was not found..."),
    SDK_NOT_SETUP("SDK setup is not completed..."),
    UNKNOWN_ERROR("Unknown Error...");

    private String message;

    private NavigationError(String message) {
        this.message = message;
    }

    public String getNavigationError() {
        return message;
    }
}
