/*
 * Finds routes between two FELocations by handing both to a BrinovoNavigator. navigate returns the
 * path directly, and navigateAsync delivers it through the Gateway. The service depends on
 * DataService.
 */
package com.almefen.bluloc.sdk.services;

import com.almefen.bluloc.sdk.gateway.Gateway;
import com.almefen.bluloc.sdk.model.FELocation;
import com.almefen.bluloc.sdk.services.navigation.INavigator;
import com.almefen.bluloc.sdk.services.navigation.brinovo.BrinovoNavigator;
import com.almefen.matooi.client.service.AbstractService;

import java.util.List;

/**
 * Navigation over the downloaded regions and waypoints, done by the BrinovoNavigator.
 */
public class NavigationService extends AbstractService {
    public static final String NAME = NavigationService.class.getSimpleName();

    private INavigator navigator;

    public NavigationService() {
        super(NAME, new String[]{DataService.NAME});
    }

    @Override
    public void onStart() {
        // The navigator exists only after onStart; navigate or navigateAsync called before that
        // throws NullPointerException.
        navigator = new BrinovoNavigator();
    }

    @Override
    public void onStop() {
    }

    public List<FELocation> navigate(FELocation start, FELocation destination) {
        return navigator.navigate(start, destination);
    }

    public void navigateAsync(FELocation start, FELocation destination, Gateway gateway) {
        navigator.navigateAsync(start, destination, gateway);
    }
}
