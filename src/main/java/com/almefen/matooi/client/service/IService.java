package com.almefen.matooi.client.service;

/**
 *  Simple interface defining the interface to a service.
 */
public interface IService {
    /*
     * returns the name of the service.
     */
	public String getName();

    /*
     * returns a list of service names the service depends on.
     */
	public String[] getDependencies();

    /*
     * this method is called when the service is being started.
     */
	public void start();

    /*
     * this method is called when the service is being stopped.
     */
	public void stop();
}
