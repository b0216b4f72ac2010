package com.almefen.matooi.client.service;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Registers services and helps the launching and shutdown of the service classes.
 *
 */

public class ServiceManager {

	/** singleton instance */
	private static ServiceManager instance;

	/** hashtable of servicedescriptors */
	private Hashtable serviceDescriptorHashtable;

	/** Vector of IServiceDescriptors to store the starting order */
	private Vector serviceDescriptors;

	/**
	 * constructor
	 */
	public ServiceManager() {
		super();

		// The table maps name to descriptor. The vector keeps start order so stopAllServices can
		// run in reverse.
		serviceDescriptorHashtable = new Hashtable();
		serviceDescriptors = new Vector();
	}

	/**
	 * returns singleton service manager.
	 *
	 * @return the service manager
	 */
	public static synchronized ServiceManager getInstance() {
		// Synchronized so concurrent first calls create a single instance.
		if (instance == null) {
			instance = new ServiceManager();
		}

		return instance;
	}

	/**
	 * Registers a service
	 *
	 * @param p_service
	 *            service object
	 * @throws ServiceManagerException
	 *             if registering service fails
	 */
	public void registerService(final IService p_service) throws ServiceManagerException {
		String name = p_service.getName();

		// A second service with the same name is rejected, not replaced. The name is the Hashtable
		// key, so it must not be null.
		if (!serviceDescriptorHashtable.containsKey(name)) {
			serviceDescriptorHashtable.put(name, new ServiceDescriptor(p_service));
		} else {
			throw new ServiceManagerException("Service " + name + " is already registered.");
		}
	}

	/**
	 * Returns service instance by name.
	 *
	 * @param p_name
	 *            name of the service
	 * @return an IService or <code>null</code> if it does not exist
	 */
	public IService getServiceByName(final String p_name) {
		IService service = null;
		ServiceDescriptor serviceDescriptor;

		if (serviceDescriptorHashtable.containsKey(p_name)) {
			serviceDescriptor = (ServiceDescriptor) serviceDescriptorHashtable.get(p_name);
			service = serviceDescriptor.getInstance();
		}

		return service;
	}

	/**
	 * Start a service and it's dependencies.
	 *
	 * @param p_service
	 *            name of the service
	 * @throws ServiceManagerException
	 *             if service could not be started.
	 */
	protected void startService(final String p_service) throws ServiceManagerException {
		ServiceDescriptor serviceDescriptor = (ServiceDescriptor) serviceDescriptorHashtable.get(p_service);

		if (serviceDescriptor == null) {
			throw new ServiceManagerException("Service " + p_service + " is unknown.");
		}

		int state = serviceDescriptor.getStatus();
		// A started service returns at once, so shared dependencies start only once. An errored
		// service is never retried.
		switch (state) {
			case ServiceDescriptor.STATUS_STARTED:
				return;
			case ServiceDescriptor.STATUS_STARTING:
				serviceDescriptor.setStatus(ServiceDescriptor.STATUS_ERROR);
				serviceDescriptor.setError(ServiceDescriptor.ERROR_CIRCULAR_DEPENDENT);
				throw new ServiceManagerException("Service " + p_service + " is circular dependent.");
			case ServiceDescriptor.STATUS_ERROR:
				throw new ServiceManagerException("There were errors while starting service " + p_service + ".");
			default:
			    break;
		}

		// Marked before its dependencies start, so a dependency that leads back here is caught
		// above as circular.
		serviceDescriptor.setStatus(ServiceDescriptor.STATUS_STARTING);

		IService instance = null;
		instance = serviceDescriptor.getInstance();

		// first start service dependencies
		String[] serviceDependencies = instance.getDependencies();

		// Null means no dependencies.
		if (serviceDependencies != null) {
			try {
				// Dependencies start depth-first, in array order, before this service.
				for (int i = 0; i < serviceDependencies.length; i++) {
					startService(serviceDependencies[i]);
				}
			} catch (ServiceManagerException ex) {
				// Any failure below, including an unknown name, is recorded as a missing
				// dependency, with the original failure nested.
				serviceDescriptor.setStatus(ServiceDescriptor.STATUS_ERROR);
				serviceDescriptor.setError(ServiceDescriptor.ERROR_MISSING_DEPENDENCY);
				throw new ServiceManagerException("Missing dependency.", ex);
			} finally {
				// Recorded after its dependencies, whether or not they started.
				serviceDescriptors.addElement(serviceDescriptor);
			}
		} else {
			serviceDescriptors.addElement(serviceDescriptor);
		}

		try {
			// Any exception from start() marks the service STATUS_ERROR with
			// ERROR_COULD_NOT_START.
			instance.start();
			serviceDescriptor.setStatus(ServiceDescriptor.STATUS_STARTED);
		} catch (Exception ex) {
			ex.printStackTrace();
			serviceDescriptor.setStatus(ServiceDescriptor.STATUS_ERROR);
			serviceDescriptor.setError(ServiceDescriptor.ERROR_COULD_NOT_START);
			throw new ServiceManagerException("Service " + p_service + " could not be started.", ex);
		}

		serviceDescriptor.setStatus(ServiceDescriptor.STATUS_STARTED);
	}

	/**
	 * Starts all registered services.
	 *
	 * @throws ServiceManagerException
	 *             if starting all services fails
	 */
	public void startAllServices() throws ServiceManagerException {
		// Hashtable key order is unspecified. Dependency order comes only from the recursion in
		// startService. The first failure ends the loop.
		Enumeration e = serviceDescriptorHashtable.keys();
		while (e.hasMoreElements()) {
			String key = (String) e.nextElement();
			startService(key);
		}
	}

	/**
	 * Stops all registered services.
	 *
	 * @throws ServiceManagerException
	 *             if stopping all services fails
	 */
	public void stopAllServices() throws ServiceManagerException {
		IService instance = null;

		try {
			// Reverse start order, so dependents stop first. If A depends on B, the vector is [B,
			// A], so A stops, then B.
			for (int i = serviceDescriptors.size() - 1; i >= 0; --i) {
				ServiceDescriptor serviceDescriptor = (ServiceDescriptor) serviceDescriptors.elementAt(i);

				instance = serviceDescriptor.getInstance();
				serviceDescriptor.setStatus(ServiceDescriptor.STATUS_STOPPING);

				instance.stop();
				serviceDescriptor.setStatus(ServiceDescriptor.STATUS_STOPPED);
			}
		} catch (Exception ex) {
			// The first failing stop ends the loop, leaving earlier entries unstopped. The
			// original exception is not attached.
			throw new ServiceManagerException("Service " + instance.getName() + " could not be stopped.");
		}
	}

	/**
	 * Enumerates all services.
	 *
	 * @return an array of service descriptors.
	 */
	public ServiceDescriptor[] enumerateServices() {
		// Copies the vector into an array in start order; services never started are absent.
		ServiceDescriptor[] services = new ServiceDescriptor[serviceDescriptors.size()];

		serviceDescriptors.copyInto(services);
		return services;
	}
}
