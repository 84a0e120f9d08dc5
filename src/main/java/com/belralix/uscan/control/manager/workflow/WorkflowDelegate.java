/*
 * Receives the result that ended a Workflow, together with that workflow.
 */
package com.belralix.uscan.control.manager.workflow;

public interface WorkflowDelegate
{
	public void processWorkflowResult(WorkflowResult result, Workflow workflow);
}
