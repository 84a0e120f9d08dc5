/*
 * Generic holder pairing a result state of type T with a payload of type U, both set and read
 * through plain accessors.
 */
package com.belralix.uscan.model;

public class AsyncResult<T,U>
{

	private T mResultState;
    protected U mData;

    public void setResultState(T state)
    {
        this.mResultState = state;
    }

    public T getResultState()
    {
        return mResultState;
    }

    public void setData(U data)
    {
        this.mData = data;
    }

    public U getData()
    {
        return mData;
    }
}
