package com.almefen.bluloc.sdk.services.navigation;

import com.almefen.bluloc.sdk.gateway.Gateway;
import com.almefen.bluloc.sdk.model.FELocation;

import java.util.List;

/**
 * Route computation between two locations, either blocking the caller and returning the points, or
 * running in the background and reporting the result through a Gateway.
 */
public interface INavigator {
    /**
     * will return a list with points which symbolize the path for navigation.
     * IMPORTANT: This method BLOCKS the calling thread until the route is computed.
     * Please use "navigateAsync" instead!
     *
     * @param start                 The start location of the navigation.
     * @param destination           The destination location of the navigation.
     * @return the points of the navigation path
     */
    List<FELocation> navigate(FELocation start, FELocation destination);

    /**
     * computes the navigation in the background and reports the result via the gateway.
     *
     * @param start Location to start navigation
     * @param destination Location where navigation shall point to.
     * @param gateway Gateway used for communication.
     */
    void navigateAsync(FELocation start, FELocation destination, Gateway gateway);
}
