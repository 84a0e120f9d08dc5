package com.belralix.uscan.control.manager.workflow;

import com.belralix.uscan.util.UScanDelegateAggregateBase;

public abstract class WorkflowNode extends UScanDelegateAggregateBase<WorkflowNodeDelegate>
{
	
	/**
	 * success, failure and error nodes:
	 * 
	 * In general, the outcome of each node will fall into one the following resolutions:
	 * 
	 * Success - no problems
	 * 
	 * Failure - a non-recoverable failure resolution that naturally falls out of the logic of the
	 * node's process
	 * 
	 * Error - an error in the execution of a process where it may be possible to recover by trying
	 * again
	 * 
	 * Outside another workflow, how these resolutions are processed depends on what nodes exist in success
	 * or failure - if they are the same node, then set one of the connections to null, not both. Some nodes
	 * may take action instead of defining a new node, and some nodes may have special connections to other
	 * nodes that are only set at runtime.
	 */
	
	protected WorkflowNode successNode;
	protected WorkflowNode failureNode;
	
	/**
	 * Must finish by calling dispatchResultToDelegates with one result. The workflow advances only
	 * on that call.
	 */
	public abstract void executeWork();
	
	public WorkflowNode()
	{
		// Null links mean a Success or Failure from this node ends the workflow.
		this(null,null);
	}

	public WorkflowNode( WorkflowNode successNode, WorkflowNode failureNode)
	{
		this.successNode = successNode;
		this.failureNode = failureNode;
	}
	
	/**
	 * This node is passed as the sender, and Workflow reads its links to pick the next node.
	 */
	protected void dispatchResultToDelegates( WorkflowResult result )
	{
		for (WorkflowNodeDelegate delegate : mDelegates)
		{
			delegate.processNodeResult(result, this);
		}
	}
	
	public WorkflowNode getSuccessNode()
	{
		return successNode;
	}

	public void setSuccessNode(WorkflowNode successNode)
	{
		this.successNode = successNode;
	}

	public WorkflowNode getFailureNode()
	{
		return failureNode;
	}

	public void setFailureNode(WorkflowNode failureNode)
	{
		this.failureNode = failureNode;
	}
}
