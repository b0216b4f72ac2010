package com.almefen.matooi.client.service;

/**
 * Simple class to store the state of a service.
 *
 */
public class ServiceDescriptor {
    /** gives the status id of the service. */
    private int status = STATUS_STOPPED;

	/** service was stopped */
	public final static int STATUS_STOPPED = 0;

	/** service is in process of being stopped */
	public final static int STATUS_STOPPING = 1;

	/** service is in process of starting up */
	public final static int STATUS_STARTING = 2;

	/** service was started without failure */
	public final static int STATUS_STARTED = 3;

	/** service is in error state */
	public final static int STATUS_ERROR = 4;

	/** service has no error */
	public final static int ERROR_NONE = 0;

	/** service has a missing dependency */
	public final static int ERROR_MISSING_DEPENDENCY = 1;

	/** service has a circular dependency */
	public final static int ERROR_CIRCULAR_DEPENDENT = 2;

	/** service was not started */
	public final static int ERROR_COULD_NOT_START = 3;

	/** Service Manager stores the error in this variable */
    private int error = ERROR_NONE;

	/** reference to instance of an {@link IService} */
	private IService instance;

	/**
	 * Constructor.
	 *
	 * @param p_instance
	 *            instance of the service
	 */
	public ServiceDescriptor(final IService p_instance) {
		// Both status and error start at 0, that is STATUS_STOPPED and ERROR_NONE.
		super();

		this.instance = p_instance;
	}

	/**
	 * Returns the status.
	 *
	 * @return status
	 */
	public int getStatus() {
		return this.status;
	}

	/**
	 * Sets the status of the service this descriptor describes.
	 *
	 * @param p_status the new status of the service
	 */
	public void setStatus(int p_status) {
		// Any int is accepted. No transition between states is checked here.
		this.status = p_status;
	}

	/**
	 * Returns the error.
	 *
	 * @return error
	 */
	public int getError() {
		return this.error;
	}

	/**
	 * Sets the error.
	 *
	 * @param p_error
	 *            error
	 */
	public void setError(final int p_error) {
		// ServiceManager sets an error only together with STATUS_ERROR, so it is meaningful only
		// in that state.
		this.error = p_error;
	}

	/**
	 * Returns the instance.
	 *
	 * @return instance
	 */
	public IService getInstance() {
		return this.instance;
	}

}
