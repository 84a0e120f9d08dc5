/*
 * Node in a two-level tree that exposes its payload, id, parent and child array.
 */
package com.belralix.uscan.control.interfaces;

public interface TwoLevelTree<T> {
    T getNode();

    int getId();

    int getChildCount();

    TwoLevelTree<T> getParent();

    TwoLevelTree<T>[] getChildArray();
}
