/*
 * Checks and, where needed, rewrites the brand and serial number held by the active VCI device.
 * After a network check, an unset brand leads to fetching brands from the web service, or an empty
 * list for app brands other than USCAN, then a selection activity and a brand write over the
 * connection. An unset serial leads to requesting a new one for the device's brand and writing it.
 * Connection and service callbacks store nodeResult and post the node to a Handler. The activity
 * must pass its results to handleActivityResultForBrand, or the brand step never finishes.
 */
package com.belralix.uscan.control.manager.servicelog;

import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.belralix.leolibrary.common.LeoException;
import com.belralix.uscan.AppConstants;
import com.belralix.uscan.Brand;
import com.belralix.uscan.control.activity.RebrandVciActivityBase;
import com.belralix.uscan.control.activity.SelectBrandActivity;
import com.belralix.uscan.control.manager.WebClientManager;
import com.belralix.uscan.control.manager.connection.ConnectionManager;
import com.belralix.uscan.control.manager.workflow.ConnectionDelegateWorkflowNode;
import com.belralix.uscan.control.manager.workflow.PostRunnableWorkflowNode;
import com.belralix.uscan.control.manager.workflow.ServiceDelegateWorkflowNode;
import com.belralix.uscan.control.manager.workflow.Workflow;
import com.belralix.uscan.control.manager.workflow.WorkflowNode;
import com.belralix.uscan.control.manager.workflow.WorkflowResult;
import com.belralix.uscan.control.webclient.ServiceOperationAdapter;
import com.belralix.uscan.control.webclient.ServiceOperationManager;
import com.belralix.uscan.control.webclient.ServiceOperationResult;
import com.belralix.uscan.control.webclient.entity.BrandList;
import com.belralix.uscan.control.webclient.entity.Empty;
import com.belralix.uscan.control.webclient.entity.VCIBrand;
import com.belralix.uscan.control.webclient.entity.VCIBrandSelection;
import com.belralix.uscan.control.webclient.entity.VCISerialNumber;
import com.belralix.uscan.control.webclient.serviceoperation.GetActiveBrandListOperation;
import com.belralix.uscan.control.webclient.serviceoperation.GetNewSerialNumberOperation;
import com.belralix.vcicomm.entities.UScanDevice;

public class RebrandVciWorkflow extends Workflow
{
	/**
	 * Null until GetBrandsNode runs; then either the service's list or an empty array.
	 */
	private VCIBrand[] availableBrands;
	private WebClientManager webClientManager;
	private ConnectionManager connectionManager;
	private RebrandVciActivityBase activityBase;
	private MakeBrandSelectionNode makeBrandSelectionNode;
	private int activityRequestCode;
	private Handler postHandler;

	/**
	 * -1 and null mean nothing chosen yet; MakeBrandSelectionNode and GetNewSerialNumberNode fill
	 * these and the two write nodes read them.
	 */
	private int brandToWrite;
	private String serialToWrite;

	public RebrandVciWorkflow(RebrandVciActivityBase activityBase,
			ConnectionManager connectionManager, WebClientManager webClientManager, int activityRequestCode)
	{
		super(activityBase);
		this.connectionManager = connectionManager;
		this.webClientManager = webClientManager;
		this.activityBase = activityBase;
		this.activityRequestCode = activityRequestCode;

		// A Handler built without a Looper binds to the constructing thread's Looper, so every
		// posted node completion runs on that thread; constructing on a thread with no Looper
		// throws.
		postHandler = new Handler();

		availableBrands = null;
		brandToWrite = -1;
		serialToWrite = null;
	}

	@Override
	public void dispose()
	{
		super.dispose();
		webClientManager = null;
		activityBase = null;
		makeBrandSelectionNode = null;
	}

	@Override
	protected void generateNodes()
	{
		HasNetworkAccessNode hasNetworkAccessNode = new HasNetworkAccessNode();
		HasValidBrandNode hasValidBrandNode = new HasValidBrandNode();
		GetBrandsNode getBrandsNode = new GetBrandsNode();
		MakeBrandSelectionNode makeBrandSelectionNode = new MakeBrandSelectionNode();
		WriteBrandToVciNode writeBrandToVciNode = new WriteBrandToVciNode();
		HasValidSerialNode hasValidSerialNode = new HasValidSerialNode();
		GetNewSerialNumberNode getNewSerialNumberNode = new GetNewSerialNumberNode();
		WriteSerialToVciNode writeSerialToVciNode = new WriteSerialToVciNode();

		// Only HasValidBrandNode and HasValidSerialNode link a Failure outcome; HasValidSerialNode
		// links nothing on Success, so a device that already has a serial ends the path there, and
		// WriteSerialToVciNode has no links.
		hasNetworkAccessNode.setSuccessNode(hasValidBrandNode);
		hasValidBrandNode.setSuccessNode(hasValidSerialNode);
		hasValidBrandNode.setFailureNode(getBrandsNode);
		getBrandsNode.setSuccessNode(makeBrandSelectionNode);
		makeBrandSelectionNode.setSuccessNode(writeBrandToVciNode);
		writeBrandToVciNode.setSuccessNode(hasValidSerialNode);
		hasValidSerialNode.setFailureNode(getNewSerialNumberNode);
		getNewSerialNumberNode.setSuccessNode(writeSerialToVciNode);

		startNode = hasNetworkAccessNode;

		// store this reference so the activity result can be passed on to the brand selection node.
		this.makeBrandSelectionNode = makeBrandSelectionNode;
	}

	public VCIBrand[] getAvailableBrands()
	{
		return availableBrands;
	}

	/**
	 * Returns true only for the request code given at construction, and then passes resultCode on
	 * as the brand value; for example, with code 7, a result for request 7 with resultCode 3 sets
	 * brandToWrite to 3 and reports Success. Other codes return false for the caller to handle.
	 */
	public boolean handleActivityResultForBrand(int requestCode, int resultCode, Intent data)
	{
		boolean handledResult = false;
		if (requestCode == this.activityRequestCode)
		{
			handledResult = true;
			makeBrandSelectionNode.onBrandSelection(resultCode);
		}

		return handledResult;
	}

	private class HasNetworkAccessNode extends WorkflowNode
	{
		@Override
		public void executeWork()
		{
			if (webClientManager.hasNetworkConnectivity())
			{
				dispatchResultToDelegates(WorkflowResult.Success);
			}
			else
			{
				dispatchResultToDelegates(WorkflowResult.Failure);
			}
		}
	}

	private class HasValidBrandNode extends WorkflowNode
	{
		@Override
		public void executeWork()
		{
			// -1 marks an unset brand; any other value, zero included, counts as valid.
			if (connectionManager.getActiveDevice().brand != -1)
			{
				dispatchResultToDelegates(WorkflowResult.Success);
			}
			else
			{
				dispatchResultToDelegates(WorkflowResult.Failure);
			}
		}
	}

	private class GetBrandsNode	extends ServiceDelegateWorkflowNode
	{
		@Override
		public int getServiceOperationId()
		{
			return GetActiveBrandListOperation.getId();
		}

		@Override
		public void executeWork()
		{
			// No service call here: an empty brand array is stored and Success moves straight on
			// to the selection activity.
			if(AppConstants.SELECTEDBRAND != Brand.USCAN)
			{
				Log.d("jdoe","in GetBrandNode executeWrk setting dummy brand list");
				availableBrands = new VCIBrand[0];
				dispatchResultToDelegates(WorkflowResult.Success);
			}
			else
			{
				// get brand names and byte values.
				webClientManager.execute(getServiceOperationId(), new Empty(), this);
			}

		}

		@Override
		public void notify(ServiceOperationResult<?> result)
		{
			if (result.getResultState() == ServiceOperationResult.ResultState.Completed)
			{
				// Replaces any earlier list with the brands returned by the service.
				availableBrands = ((BrandList)result.getData()).getBrands();
				dispatchResultToDelegates(WorkflowResult.Success);
			}
			else
			{
				dispatchResultToDelegates(WorkflowResult.Failure);
			}
		}
	}

  private class MakeBrandSelectionNode extends WorkflowNode
	{
		@Override
		public void executeWork()
		{
			// launch activity to make selection.  result handler above.
			Intent intent = new Intent(activityBase, SelectBrandActivity.class);
			// Nothing is dispatched here; the outcome waits for handleActivityResultForBrand to
			// call onBrandSelection, so without that result the workflow stays on this node.
			activityBase.startActivityForResult(intent, activityRequestCode);

			// this node will kick off again in onBrandSelection method or it will fail.
		}

		public void onBrandSelection(int selectedBrand)
		{
			// -1 means no brand was chosen and fails the node; any other value becomes
			// brandToWrite.
			if(selectedBrand != -1)
			{
				brandToWrite = selectedBrand;
				dispatchResultToDelegates(WorkflowResult.Success);
			}
			else
			{
				dispatchResultToDelegates(WorkflowResult.Failure);
			}
		}
	}

  private class WriteBrandToVciNode extends ConnectionDelegateWorkflowNode implements Runnable
  {
    @Override
    public void executeWork()
    {
    	// Registered before the task launches so the completion or close callback can reach this
    	// node; a task that fails to launch is reported as Failure at once.
    	connectionManager.addDelegate(this);
    	if(!connectionManager.runSetBrandOnActiveConnection(brandToWrite).isTaskLaunched())
    	{
    		dispatchResultToDelegates(WorkflowResult.Failure);
    	}
    }

    @Override
    public void setBrandComplete(boolean finishedSuccessfully)
    {
      if(finishedSuccessfully)
      {
    	  nodeResult = WorkflowResult.Success;
      }
      else
      {
    	  nodeResult = WorkflowResult.Failure;
      }
      // The callback may arrive on another thread; nodeResult is set before the post so the posted
      // run reads this outcome on the handler's thread.
      postHandler.post(this);
    }

    @Override
    public void connectionClosed()
    {
    	// closed while running a task, which will mean the task was incomplete.
      nodeResult = WorkflowResult.Failure;
      postHandler.post(this);
    }

    @Override
    public void validatePidsCompleteCustom(LeoException exceptionOrNull)
    {
    	// dummy method
    }

		@Override
		public void run()
		{
	    // Unregisters on the handler thread before continuing, so later connection events no
	    // longer reach this finished node.
	    connectionManager.removeDelegate(this);
			super.run();
		}
  }

	private class HasValidSerialNode extends WorkflowNode
	{
		@Override
		public void executeWork()
		{
			//  check active connection for serial number
			if(!connectionManager.getActiveDevice().serialNum.equalsIgnoreCase("-1"))
			{
				dispatchResultToDelegates(WorkflowResult.Success);
			}
			else
			{
				dispatchResultToDelegates(WorkflowResult.Failure);
			}
		}
	}

	private class GetNewSerialNumberNode extends PostRunnableWorkflowNode implements ServiceOperationManager.ServiceOperationManagerDelegate
	{
		@Override
		public int getServiceOperationId()
		{
			return GetNewSerialNumberOperation.getId();
		}

		@Override
		public void executeWork()
		{
			//  get a new serial number for the device's brand
			UScanDevice device = connectionManager.getActiveDevice();
			// Uses the active device's brand rather than brandToWrite; if the device still reports
			// -1 the node fails without a service call.
			if (device.brand != -1)
			{
				VCIBrandSelection brandSelection = new VCIBrandSelection();
				// The brand number itself is sent as the byte offset of the selection.
				brandSelection.setByteOffset(device.brand);
				webClientManager.execute(getServiceOperationId(), brandSelection, this);
			}
			else
			{
				nodeResult = WorkflowResult.Failure;
				// Failure is posted rather than dispatched directly, so every outcome of this node
				// continues through the same Handler path.
				postHandler.post(this);
			}
		}

		@Override
		public void notify(ServiceOperationAdapter<?, ?> adapter, boolean isFinalResultInSet)
		{
			// dummy method
		}

		@Override
		public void notify(ServiceOperationResult<?> result, boolean isFinalResultInSet)
		{
			// Results that are not final in their set are ignored; only the final one decides the
			// outcome.
			if (isFinalResultInSet)
			{
				if (result.getResultState() == ServiceOperationResult.ResultState.Completed)
				{
					// Kept for WriteSerialToVciNode, which writes it to the device next.
					serialToWrite = ((VCISerialNumber)result.getData()).getSerialNumber();
					nodeResult = WorkflowResult.Success;
					postHandler.post(this);
				}
				else
				{
					nodeResult = WorkflowResult.Failure;
					postHandler.post(this);
				}
			}
		}
	}

	private class WriteSerialToVciNode extends ConnectionDelegateWorkflowNode implements Runnable
	{
		@Override
		public void executeWork()
		{
			connectionManager.addDelegate(this);
			// Same pattern as the brand write: register, launch, and report Failure at once if the
			// task does not start.
			if(!connectionManager.runSetSerialNumberOnActiveConnection(serialToWrite).isTaskLaunched())
			{
				dispatchResultToDelegates(WorkflowResult.Failure);
			}
		}

		@Override
		public void setSerialNumberComplete(boolean finishedSuccessfully)
		{
			if(finishedSuccessfully)
			{
				nodeResult = WorkflowResult.Success;
			}
			else
			{
				nodeResult = WorkflowResult.Failure;
			}
			// Posted so the workflow continues on the handler's thread, with nodeResult already
			// set.
			postHandler.post(this);
		}

		@Override
		public void connectionClosed()
		{
			// closed while running a task, which will mean the task was incomplete.
			nodeResult = WorkflowResult.Failure;
			postHandler.post(this);
		}

		@Override
		public void validatePidsCompleteCustom(LeoException exceptionOrNull)
		{
			// dummy method
		}

		@Override
		public void run()
		{
			// Removes this node as a connection delegate before the workflow moves on.
			connectionManager.removeDelegate(this);
			super.run();
		}
	}
}
