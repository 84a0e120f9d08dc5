/*
 * Receives each result a WorkflowNode reports, together with that node.
 */
package com.belralix.uscan.control.manager.workflow;

public interface WorkflowNodeDelegate
{
	public void processNodeResult( WorkflowResult result, WorkflowNode node );
}
