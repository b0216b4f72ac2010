/*
 * Runs a route search off the main thread and passes the result to an INavigationCallback.
 * AsyncTask calls doInBackground on a worker thread, which asks the navigation service for the
 * locations between start and destination. AsyncTask then calls onPostExecute on the main thread,
 * which converts that list to the legacy location type and hands it on with the floors given to
 * the constructor.
 */
package com.almefen.bluloc.sdk.navigation;

import android.os.AsyncTask;

import com.almefen.bluloc.sdk.model.FELatLng;
import com.almefen.bluloc.sdk.model.FELocation;
import com.almefen.bluloc.sdk.services.ServiceHelper;
import com.almefen.bluloc.sdk.services.android.LegacyTranslator;

import java.util.List;

@Deprecated
public class NavigationTask extends AsyncTask {


    private FELatLng start;
    private FELatLng destination;
    private INavigationCallback navigationController;

    private int startFloor = -1;
    private int destinationFloor = -1;


    public NavigationTask(FELatLng start, FELatLng destination, int startFloor, int destinationFloor, INavigationCallback navigationController) {
        this.start = start;
        this.destination = destination;
        this.navigationController = navigationController;
        this.startFloor = startFloor;
        this.destinationFloor = destinationFloor;
    }

    @Override
    protected List<FELocation> doInBackground(Object[] params) {
        return ServiceHelper.getNavigationService().navigate(start, destination);
    }


    @Override
    protected void onPostExecute(Object locations) {
        // The floors are passed destination first, then start, which matches the parameter order
        // of presentNavigation.
        navigationController.presentNavigation(LegacyTranslator.transformLocations((List<FELocation>) locations), destination, destinationFloor, startFloor);
    }
}
