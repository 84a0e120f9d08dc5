package com.belralix.uscan.control.manager.workflow;

import android.os.AsyncTask;

import com.belralix.uscan.control.webclient.ServiceOperationAdapter;
import com.belralix.uscan.control.webclient.ServiceOperationManager;
import com.belralix.uscan.control.webclient.ServiceOperationResult;

public abstract class ServiceDelegateWorkflowNode extends WorkflowNode implements ServiceOperationManager.ServiceOperationManagerDelegate
{
	boolean responded = false;
	
	@Override
	public synchronized void notify(final ServiceOperationResult<?> result, boolean runInline )
	{
		// Only the first result is delivered and later calls are dropped. responded is never
		// reset, so an instance answers once per lifetime.
		if ( !responded )
		{
			responded = true;
			
			if (runInline)
			{
				notify( result );
			}
			else
			{
				// When not inline, notify(result) runs on a shared background pool thread, not on
				// the caller's thread.
				AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable()
				{
					@Override
					public void run()
					{
						ServiceDelegateWorkflowNode.this.notify( result );
					}
				});
			}
		}
	}
	
	@Override
	public void notify(ServiceOperationAdapter<?, ?> operation, boolean runInline)
	{
	}
	
	public abstract void notify(ServiceOperationResult<?> result);

}
