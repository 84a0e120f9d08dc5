package com.belralix.uscan.control.manager.connection;

import com.belralix.uscan.model.DiagnosticsItemPID;

/**
 * The Class SimpleDataStreamManagerDelegate.
 */
public class SimpleDataStreamManagerDelegate implements DataStreamManagerDelegate {

	/**
	 * Instantiates a new simple data stream manager delegate.
	 */
	public SimpleDataStreamManagerDelegate() {
	}

	/* (non-Javadoc)
	 * @see com.belralix.uscan.control.manager.connection.DataStreamManagerDelegate#requiresGlobalAddressSelection()
	 */
	public void requiresGlobalAddressSelection() {	}

	/* (non-Javadoc)
	 * @see com.belralix.uscan.control.manager.connection.DataStreamManagerDelegate#requiresPidRange()
	 */
	public void requiresPidRange() {	}

	/* (non-Javadoc)
	 * @see com.belralix.uscan.control.manager.connection.DataStreamManagerDelegate#dataUpdated(com.belralix.uscan.model.DiagnosticsItemPID)
	 */
	@Override
	public void dataUpdated(DiagnosticsItemPID pid) { }

	/* (non-Javadoc)
	 * @see com.belralix.uscan.control.manager.connection.DataStreamManagerDelegate#dataError(com.belralix.uscan.model.DiagnosticsItemPID)
	 */
	@Override
	public void dataError(DiagnosticsItemPID pid) { }

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void streamClosed(boolean exitedDueToDatabaseUnavailable) {		
	}

	/**
	 * Like every callback in this class, this is empty, so subclasses override only the stream
	 * events they handle.
	 */
	@Override
	public void requiresPidRangeList() {
		
	}

}
