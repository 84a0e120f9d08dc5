package com.belralix.uscan.control.interfaces;

/**
 * Provider interface for LEO index
 */
public interface LeoIndexProvider {
    int getLeoIndex();
}
