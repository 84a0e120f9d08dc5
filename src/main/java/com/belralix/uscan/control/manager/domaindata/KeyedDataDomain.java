/*
 * Base for background data domains identified by a string key. Each domain holds a boolean result
 * state with its data, a list of sub domains and a list of delegates to notify. A parent runs its
 * sub domains one by one in processSubDomains and routes delegate registration to the sub domain
 * whose key the delegate reports.
 */
package com.belralix.uscan.control.manager.domaindata;

import android.content.Context;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public abstract class KeyedDataDomain<U> extends BooleanAsyncResultState<U>
{
	/**************************************/
	/* Data Members */
	/**************************************/
	private LinkedList<KeyedDataSubDomain<?>> mSubDomains;
	/**
	 * Indexes the same sub domains as mSubDomains by key; a repeated key replaces the map entry
	 * while the list keeps both.
	 */
	private Map<String, KeyedDataSubDomain<?>> mSubDomainMap;
	private LinkedList<DomainDataManagerDelegate> mDelegates;
	private int mExecutionPriority;
	private boolean mIsExecuting;
	
	/**************************************/
	/* Access Methods */
	/**************************************/
	protected void addSubDomain(KeyedDataSubDomain<?> subDomain)
	{
		// Also sets the parent, which a sub domain such as GarageDataSubDomain uses to build its
		// refresh keys.
		mSubDomains.add(subDomain);
		mSubDomainMap.put(subDomain.getKey(), subDomain);
		subDomain.setParent(this);
	}
		
	public int getExecutionPriority() { return mExecutionPriority; }
	public void setExecutionPriority(int executionPriority) { mExecutionPriority = executionPriority; }
	
	public LinkedList<KeyedDataSubDomain<?>> getSubDomains() { return mSubDomains; }
	public KeyedDataSubDomain<?> getSubDomain(String key) { return mSubDomainMap.get(key); }
	
	public void addDelegate(DomainDataManagerDelegate descriptor)
	{		
		mDelegates.add(descriptor);
	}
	public void removeDelegate(DomainDataManagerDelegate descriptor)
	{
		mDelegates.remove(descriptor);
	}
	/**
	 * Notifies all registered DomainDataManagerDelegates about new data.
	 */
	public void notifyDelegates()
	{
		// Calls update on each delegate in the order it was registered.
		for (DomainDataManagerDelegate d : mDelegates)
		{
			d.update(this);
		}
	}
	public void notifySubDomainDelegates()
	{
		for (KeyedDataSubDomain<?> d : mSubDomains)
		{
			d.notifyDelegates();
		}		
	}
	
	/**
	 * Runs each sub domain on the calling thread in the order added, marking it executing only
	 * while its doInBackground runs.
	 */
	public void processSubDomains(Context context)
	{
		for (KeyedDataSubDomain<?> d : mSubDomains)
		{
			d.setIsExecuting(true);
			d.doInBackground(context);
			d.setIsExecuting(false);
		}	
	}
	public void registerSubDomainDelegate(DomainDataManagerDelegate delegate)
	{
		// A delegate whose key matches no sub domain is ignored.
		KeyedDataDomain<?> subDomain = mSubDomainMap.get(delegate.getDataDomainKey());
		if (subDomain != null)
		{
			subDomain.addDelegate(delegate);
		}
	}

	public void unRegisterSubDomainDelegate(DomainDataManagerDelegate delegate)
	{
		KeyedDataDomain<?> subDomain = mSubDomainMap.get(delegate.getDataDomainKey());
		if (subDomain != null)
		{
			subDomain.removeDelegate(delegate);
		}
	}

	
	public abstract String getKey();
	public abstract void doInBackground(Context context);
	public boolean getIsExecuting() { return mIsExecuting; }
	public void setIsExecuting(boolean isExecuting) { mIsExecuting = isExecuting; }

	public KeyedDataDomain()
	{
		mSubDomains = new LinkedList<KeyedDataSubDomain<?>>();
		mSubDomainMap = new HashMap<String, KeyedDataSubDomain<?>>();
		mDelegates = new LinkedList<DomainDataManagerDelegate>();
	}
	
	/**
	 * Empty hook; subclasses may override it for setup that needs a context.
	 */
	public void initialize(Context context)
	{
		
	}
}
