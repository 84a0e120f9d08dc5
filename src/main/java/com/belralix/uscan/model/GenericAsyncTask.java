package com.belralix.uscan.model;

import android.os.AsyncTask;

import com.belralix.uscan.control.interfaces.AsyncTaskHandler;
import com.belralix.uscan.control.interfaces.AsyncTaskProvider;

import java.util.ArrayList;

/**
 * Passes the task's result to every registered handler.
 */
public abstract class GenericAsyncTask<T, U, V> extends AsyncTask<T, U, V>  implements AsyncTaskProvider<V> 
{
	protected ArrayList<AsyncTaskHandler<V>> mHandlers= new ArrayList<AsyncTaskHandler<V>>();

	@Override
	public void addHandler(AsyncTaskHandler<V> handler) 
	{
		this.mHandlers.add(handler);				
	}

	@Override
	public void removeHandler(AsyncTaskHandler<V> handler) 
	{
		this.mHandlers.remove(handler);	
	}
	
	/**
	 * Android runs this on the UI thread. Handlers are called in the order they were added, and a
	 * handler added twice is called twice. The loop runs over a copy, so a handler may remove
	 * itself (SharingManager does).
	 */
	@Override
	public void onPostExecute(V result)
	{
		for(AsyncTaskHandler<V> handler : new ArrayList<AsyncTaskHandler<V>>(this.mHandlers))		
		{
			handler.processResult(this, result);				
		}
	}
}
