package com.almefen.bluloc.sdk.services;

import com.almefen.matooi.client.service.IService;
import com.almefen.matooi.client.service.ServiceManager;

public class ServiceHelper {


    /**
     * Gives access to your local DataService. Only call after API_Ready
     */
    public static DataService getDataService() {
        return (DataService) getServiceByName(DataService.NAME);
    }

    /**
     * Gives access to your local ConnectionService. Only call after API_Ready
     */
    public static ConnectionService getConnectionService() {
        return (ConnectionService) getServiceByName(ConnectionService.NAME);
    }

    /**
     * Gives access to your local AnalyticsService. Only call after API_Ready
     */
    public static AnalyticsService getAnalyticsService() {
        return (AnalyticsService) getServiceByName(AnalyticsService.NAME);
    }

    /**
     * Gives access to your local NavigationService. Only call after API_Ready
     */
    public static NavigationService getNavigationService() {
        return (NavigationService) getServiceByName(NavigationService.NAME);
    }

    /**
     * Gives access to your local PositioningService. Only call after API_Ready
     */
    public static PositioningService getPositioningService() {
        return (PositioningService) getServiceByName(PositioningService.NAME);
    }

    /**
     * Same precondition as the getters above: throws until the API is ready.
     */
    public static TaskWorkerService getTaskWorkerService() { return (TaskWorkerService) getServiceByName(TaskWorkerService.NAME); }

    public static MotionDetectorService getMotionDetectorService(){
        return (MotionDetectorService ) getServiceByName(MotionDetectorService.NAME);
    }

    /**
     * Looks the service up in ServiceManager by name and throws a RuntimeException if nothing is
     * registered under it. Each getter above casts the result to its own type.
     */
    private static IService getServiceByName(String serviceName){
        IService result = ServiceManager.getInstance().getServiceByName(serviceName);
        if ( result == null) {
            throw new RuntimeException("BlulocApi is not ready yet. Please wait for SdkStatus.API_READY");
        } else {
            return ServiceManager.getInstance().getServiceByName(serviceName);
        }
    }
}
