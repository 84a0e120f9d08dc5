package com.belralix.uscan.control.manager;

/**
 * Callbacks from ProductManager: the product catalog changed, or a purchase attempt ended.
 */
public interface ProductManagerDelegate {
    public abstract void productsUpdated();
    public abstract void productPurchaseAttemptComplete(boolean success);
}
