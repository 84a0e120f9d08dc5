package com.belralix.uscan.control.manager.workflow;

import android.os.AsyncTask;

import com.belralix.uscan.control.webclient.ServiceOperationAdapter;
import com.belralix.uscan.control.webclient.ServiceOperationManager;
import com.belralix.uscan.control.webclient.ServiceOperationResult;

public abstract class ServiceDelegateWorkflowNode extends WorkflowNode implements ServiceOperationManager.ServiceOperationManagerDelegate
{
	ServiceOperationResult<?> responded = null;
	
	@Override
	public synchronized void notify(final ServiceOperationResult<?> result, boolean runInline )
	{
		// Each result comes twice (in the background, then on the main thread): only the first is
		// delivered, so a node that runs again hears each of its calls once.
		if ( responded != result )
		{
			responded = result;
			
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
