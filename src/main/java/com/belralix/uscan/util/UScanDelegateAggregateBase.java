package com.belralix.uscan.util;

import java.util.HashSet;
import java.util.Set;

/**
 *
 * UScanDelegateAggregateBase
 *
 * Common behavior that works through delegation
 * only implements the methods to
 * 
 * public boolean addDelegate(T delegate)
 * public boolean removeDelegate(T delegate)
 * public void clearDelegates()
 */
public class UScanDelegateAggregateBase<T>
{
    /**
     * Being a HashSet, a duplicate add returns false and is ignored. Equality follows the
     * delegate's equals and hashCode, and the iteration order is unspecified.
     */
    protected Set<T> mDelegates = new HashSet<T>();

    /**
     * adds a delegate
     * @param delegate
     */
    public boolean addDelegate(T delegate)
    {
        boolean result = mDelegates.add(delegate);

        return result;
    }

    /**
     * removes a previously added delegate
     * @param delegate
     */
    public boolean removeDelegate(T delegate)
    {
        boolean result = mDelegates.remove(delegate);

        return result;
    }

    public void clearDelegates()
    {
        mDelegates.clear();
    }
}
