/*
 * Holds a node's result in nodeResult; when run() is called, it reports whatever that field holds
 * to the node's delegates.
 */
package com.belralix.uscan.control.manager.workflow;

public abstract class PostRunnableWorkflowNode extends WorkflowNode implements Runnable
{
	protected WorkflowResult nodeResult;
	
	@Override
	public void run()
	{
		dispatchResultToDelegates(nodeResult);
	}
}
