package com.belralix.uscan.control.manager.workflow;

/**
 * Workflow.processNodeResult follows successNode on Success and failureNode on Failure, and reruns
 * the same node on Repeat. Error always ends the workflow, and so does a Success or Failure whose
 * link is null.
 */
public enum WorkflowResult
{
	/**
	 * Success result need not imply whole program is successful
	 * 
	 * It is up to the containing workflow to determine whether or not
	 * process was a success, failure, or restart
	 * 
	 * success will normally advance to the next node in the workflow.
	 * success can = Success
	 */
	Success,
	
	/**
	 * Failure result need not imply whole program is a failure
	 * 
	 * It is up to the containing workflow to determine whether or not
	 * this node is a failure, success, or restart (for example, failure
	 * as answer to a prompt 'Did the turntable move?' would be a 'Yes'
	 * answer, even though the answer is "false")
	 * 
	 * failure will normally advance to the next appropriate node in the workflow
	 * or fail the workflow completely
	 * failure can = Failure
	 */
	Failure,
	
	/**
	 * Recoverable error attempting process
	 * 
	 * error will normally prompt with "try again" and retry
	 * the failed node
	 * error can = Repeat
	 */
	Repeat,
	
	/**
	 * Fatal error attempting process
	 * 
	 * error will normally either halt the workflow to force
	 * the user to restart the process (ie, restart application)
	 * or abandon the particular functionality that failed
	 * error can = Error
	 */
	Error
}
