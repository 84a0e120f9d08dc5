/*
 * Callbacks a ServiceLogManager delegate receives about VCI rebranding.
 */
package com.belralix.uscan.control.manager;

public interface ServiceLogManagerDelegate {
    public abstract void rebrandNeeded();
    public abstract void rebrandComplete();
}
