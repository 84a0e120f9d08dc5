/*
 * Base for product workflows that share a product catalog, the shared preferences store and the
 * web client manager; the catalog is passed in, the other two are fetched from the context at
 * construction, and dispose clears all three. Its one node asks the web service for every
 * purchased product tied to the stored product user id and stores the returned list on the
 * catalog. A non-completed result clears the catalog's service list and reports Failure, so the
 * owning workflow can branch.
 */
package com.belralix.uscan.control.manager.product;

import android.content.Context;

import com.belralix.uscan.control.manager.WebClientManager;
import com.belralix.uscan.control.manager.workflow.ServiceDelegateWorkflowNode;
import com.belralix.uscan.control.manager.workflow.Workflow;
import com.belralix.uscan.control.manager.workflow.WorkflowResult;
import com.belralix.uscan.control.storage.SharedPreferencesStore;
import com.belralix.uscan.control.webclient.ServiceOperationResult;
import com.belralix.uscan.control.webclient.entity.ProductList;
import com.belralix.uscan.control.webclient.entity.User;
import com.belralix.uscan.control.webclient.serviceoperation.GetAllPurchasedProductsOperation;
import com.belralix.uscan.model.ProductCatalog;

public abstract class WebClientProductWorkflow extends Workflow
{
	protected ProductCatalog productCatalog;
	protected SharedPreferencesStore preferencesStore;
	protected WebClientManager webClientManager;

	public WebClientProductWorkflow(Context context, ProductCatalog productCatalog)
	{
		super(context);
		this.productCatalog = productCatalog;
		this.preferencesStore = SharedPreferencesStore.getStore(context);
		this.webClientManager = WebClientManager.getManager(context);
	}

	@Override
	public void dispose()
	{
		super.dispose();
		productCatalog = null;
		preferencesStore = null;
		webClientManager = null;
	}

	/**
	 * Reads the product user id from the preferences store, so earlier nodes in the owning
	 * workflow should have found or stored it before this node runs.
	 */
	protected class GetServiceProductsForUserNode extends ServiceDelegateWorkflowNode
	{
		@Override
		public int getServiceOperationId()
		{
			return GetAllPurchasedProductsOperation.getId();
		}

		@Override
		public void executeWork()
		{
			// get all purchased products associated with the product user.
			User user = new User();
			user.setUserId(preferencesStore.getProductUserId());
			webClientManager.execute(getServiceOperationId(), user, this);
		}

		@Override
		public void notify(ServiceOperationResult<?> result)
		{
			// Error is only a default: both branches overwrite it, so this node reports only
			// Success or Failure.
			WorkflowResult nodeResult = WorkflowResult.Error;
			if (result.getResultState() == ServiceOperationResult.ResultState.Completed)
			{
				productCatalog.setServicesProductList((ProductList) result.getData());
				nodeResult = WorkflowResult.Success;
			}
			else
			{
				productCatalog.setServicesProductList(null);
				nodeResult = WorkflowResult.Failure;
			}

			dispatchResultToDelegates(nodeResult);
		}
	}
}
