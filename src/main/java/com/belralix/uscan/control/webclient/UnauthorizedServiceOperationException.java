package com.belralix.uscan.control.webclient;

/**
 * When a service call fails due to an unauthorized access, the service call should
 * throw this exception
 */
public class UnauthorizedServiceOperationException extends ServiceOperationException {

	/**
	 * A fixed serialVersionUID keeps serialized forms compatible as long as it is unchanged.
	 */
	private static final long serialVersionUID = 6334585550155161191L;

	/**
     * Construct a new UnauthorizedServiceOperationException with the given detail message.
     *
     * @param detailMessage the detail message for this exception
     */
    public UnauthorizedServiceOperationException(String detailMessage) {
        // When the task's requested operation throws this, it triggers one token refresh and a
        // rerun before the request fails with Security.
        super(detailMessage);
    }

    /**
     * Construct a new UnauthorizedServiceOperationException with the given detail message and
     * cause.
     *
     * @param detailMessage the detail message for this exception
     * @param throwable the cause of this exception
     */
    public UnauthorizedServiceOperationException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

}
