/*
 * Runs a graph of linked WorkflowNodes. The subclass's generateNodes builds the graph and sets
 * startNode, and beginWorkflow starts that node with this workflow as its delegate. Each node
 * result then picks the next node: Success and Failure follow the node's links, and Repeat runs
 * the same node again. Error, or a link that is null, ends the run and passes that last result to
 * every workflow delegate.
 */
package com.belralix.uscan.control.manager.workflow;

import android.content.Context;

import com.belralix.uscan.util.UScanDelegateAggregateBase;

public abstract class Workflow
	extends UScanDelegateAggregateBase<WorkflowDelegate>
	implements WorkflowNodeDelegate
{
	protected Context applicationContext;
	protected WorkflowNode startNode;
 	
	/**
	 * Generate linked nodes described by subclass
	 * and save off startNode;
	 */
	protected abstract void generateNodes();
	
	public Workflow(Context context)
	{
		applicationContext = context.getApplicationContext();
		// This runs inside the base constructor, before a subclass constructor body, so fields the
		// subclass assigns in that body are still unset here.
		generateNodes();
	}
	
	public void beginWorkflow()
	{
		if (startNode != null)
		{
			startNode.addDelegate(this);
			startNode.executeWork();
		}
	}
	
	@Override
	public void processNodeResult(WorkflowResult result, WorkflowNode resultNode)
	{
		WorkflowNode nextNode = null;
		// The node is detached before the next one is chosen; the Repeat case attaches it again
		// below.
		resultNode.removeDelegate(this);
		
		switch (result)
		{
		case Failure:
			nextNode = resultNode.getFailureNode();
			break;
		case Success:
			nextNode = resultNode.getSuccessNode();
			break;
		case Repeat:
			nextNode = resultNode;
			break;
		case Error:
		default:
			nextNode = null;
		}

		if (nextNode != null)
		{
			nextNode.addDelegate(this);
			nextNode.executeWork();
		}
		else
		{
			// The last result is reported as it stands; for example, Success at a node with no
			// success link ends the workflow as Success.
			for (WorkflowDelegate delegate : mDelegates)
			{
				delegate.processWorkflowResult(result, this);
			}
		}
	}
	
	public void dispose()
	{
		super.clearDelegates();
		applicationContext = null;
		startNode = null;
	}
}
