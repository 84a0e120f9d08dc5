package com.belralix.uscan.control.manager.product;

import android.content.Context;

import com.belralix.uscan.R;
import com.belralix.uscan.control.manager.workflow.ServiceDelegateWorkflowNode;
import com.belralix.uscan.control.manager.workflow.Workflow;
import com.belralix.uscan.control.manager.workflow.WorkflowDelegate;
import com.belralix.uscan.control.manager.workflow.WorkflowNode;
import com.belralix.uscan.control.manager.workflow.WorkflowResult;
import com.belralix.uscan.control.webclient.ServiceOperationResult;
import com.belralix.uscan.control.webclient.entity.AppStorePurchase;
import com.belralix.uscan.control.webclient.entity.Transaction;
import com.belralix.uscan.control.webclient.entity.User;
import com.belralix.uscan.control.webclient.serviceoperation.LookupUserOperation;
import com.belralix.uscan.model.ProductCatalog;
import com.belralix.uscan.model.ProductRecord;
import com.belralix.uscan.util.ProductWorkflowUtils;

import java.util.List;

/**
 * Syncs local purchase records with the server. It loads the Play inventory and finds the product
 * user id, either stored or looked up from purchase transaction ids. It then fetches the server's
 * product list and reports refunded or missing products as negative-price purchases.
 */
public class SyncPurchasesWorkflow extends WebClientProductWorkflow
{
	public SyncPurchasesWorkflow(Context c, ProductCatalog productCatalog)
	{
		super(c, productCatalog);
	}

	@Override
	protected void generateNodes()
	{
		// create nodes
		LoadPlayInventoryNode loadPlayInventoryNode = new LoadPlayInventoryNode();
		ValidateUserIdNode validateUserIdNode = new ValidateUserIdNode();
		GetUserIDNode getUserIdNode = new GetUserIDNode();
		GetServiceProductsForUserNode getServiceProductsForUserNode = new GetServiceProductsForUserNode();
		NotifyRefundedPurchasesForUserNode notifyRefundedPurchasesForUserNode = new NotifyRefundedPurchasesForUserNode();
		FinishWithoutUserIDNode finishWithoutUserIdNode = new FinishWithoutUserIDNode();

		// connect nodes
		startNode = loadPlayInventoryNode;
		loadPlayInventoryNode.setSuccessNode(validateUserIdNode);
		// A stored user id skips the lookup. If the lookup fails, the workflow ends as a success
		// without syncing.
		validateUserIdNode.setSuccessNode(getServiceProductsForUserNode);
		validateUserIdNode.setFailureNode(getUserIdNode);
		getUserIdNode.setSuccessNode(getServiceProductsForUserNode);
		getUserIdNode.setFailureNode(finishWithoutUserIdNode);
		getServiceProductsForUserNode.setSuccessNode(notifyRefundedPurchasesForUserNode);
	}

	protected class LoadPlayInventoryNode extends WorkflowNode implements WorkflowDelegate
	{
		private LoadPlayInventoryWorkflow loadInventoryWorkflow;

		@Override
		public void executeWork()
		{
			// load play market inventory in a nested workflow.
			if (loadInventoryWorkflow == null)
			{
				// Created lazily and cleared once its result arrives, so a repeated run of this
				// node starts a fresh nested workflow.
				loadInventoryWorkflow = new LoadPlayInventoryWorkflow(applicationContext, productCatalog);
			}

			loadInventoryWorkflow.addDelegate(this);
			loadInventoryWorkflow.beginWorkflow();
		}

		@Override
		public void processWorkflowResult(WorkflowResult result, Workflow workflow)
		{
			// The nested workflow is unregistered and disposed before its result is passed on
			// unchanged as this node's result.
			loadInventoryWorkflow.removeDelegate(this);
			loadInventoryWorkflow.dispose();
			loadInventoryWorkflow = null;

			dispatchResultToDelegates(result);
		}
	}

	protected class ValidateUserIdNode extends WorkflowNode
	{
		@Override
		public void executeWork()
		{
			if (preferencesStore.getProductUserId() != null)
			{
				dispatchResultToDelegates(WorkflowResult.Success);
			}
			else
			{
				dispatchResultToDelegates(WorkflowResult.Failure);
			}
		}
	}

	protected class GetUserIDNode extends ServiceDelegateWorkflowNode
	{
		@Override
		public int getServiceOperationId()
		{
			return LookupUserOperation.getId();
		}

		@Override
		public void executeWork()
		{
			// get transaction ids for all purchases.
			List<String> transactionIds = productCatalog.getAllPurchasedTransactionIds();
			int numTransactionIds = transactionIds.size();
			// With no transaction ids there is nothing to look up. The server product list is
			// cleared and the failure branch leads to FinishWithoutUserIDNode.
			if (numTransactionIds > 0)
			{
				// attempt to get user id using transaction ids of all purchases.
				Transaction transaction = new Transaction();
				// All transaction ids go in one request, e.g. three purchases give a three-element
				// array.
				transaction.setTransactionID(transactionIds.toArray(new String[numTransactionIds]));
				transaction.setStore("Google");
				webClientManager.execute(getServiceOperationId(), transaction, this);
			}
			else
			{
				// empty purchase catalog.  assume no purchases associated with this user.
				productCatalog.setServicesProductList(null);
				dispatchResultToDelegates(WorkflowResult.Failure);
			}
		}

		@Override
		public void notify(ServiceOperationResult<?> result)
		{
			if (result.getResultState() == ServiceOperationResult.ResultState.Completed)
			{
				String userId = ((User) result.getData()).getUserId();
				// Stored so later runs pass ValidateUserIdNode and skip this lookup.
				preferencesStore.setProductUserId(userId);

				dispatchResultToDelegates(WorkflowResult.Success);
			}
			else
			{
				dispatchResultToDelegates(WorkflowResult.Failure);
			}
		}
	}

	protected class NotifyRefundedPurchasesForUserNode extends ServiceDelegateWorkflowNode
	{
		List<ProductRecord> productsToRefund = null;

		@Override
		public int getServiceOperationId()
		{
			return R.string.webclient_operation_key_purchaseProduct;
		}

		@Override
		public void executeWork()
		{
			// The list is built and removed from the catalog only on the first pass. Repeat passes
			// reuse it and send one record each. With two refunded products, that is two requests,
			// then Success on the third pass.
			if (productsToRefund == null)
			{
				productsToRefund = productCatalog.getRefundedOrMissingProducts();

				// drop the refunded or missing products from the purchased products in the catalog.
				productCatalog.removePurchasedProducts(productsToRefund);
			}

			if (productsToRefund.size() > 0)
			{
				// report the product to the server as a purchase with a negative price
				// to indicate a refund.
				String productUserId = preferencesStore.getProductUserId();
				// remove(0) takes the record off the list before the request, so a record is never
				// sent twice in one run, even when its request fails.
				AppStorePurchase purchase = ProductWorkflowUtils.convertPurchaseModelToEntity(productsToRefund.remove(0), productUserId);
				// Prefixing "-" turns e.g. "4.99" into "-4.99".
				purchase.setPrice("-" + purchase.getPrice());
				purchase.setPriceLocale("-" + purchase.getPriceLocale());
				webClientManager.execute(getServiceOperationId(), purchase, this);
			}
			else
			{
				dispatchResultToDelegates(WorkflowResult.Success);
			}
		}

		@Override
		public void notify(ServiceOperationResult<?> result)
		{
			if (result.getResultState() == ServiceOperationResult.ResultState.Completed)
			{
				// the server has succesfully processed the refund for the product record.
				// repeat this node to process any other refunds.
				dispatchResultToDelegates(WorkflowResult.Repeat);
			}
			else
			{
				// there was a service error processing the refund for the product, so
				// we cannot be sure it has been synced with the entitlement records on the server.
				// stop workflow processing.
				dispatchResultToDelegates(WorkflowResult.Error);
			}
		}
	}

	protected class FinishWithoutUserIDNode extends WorkflowNode
	{
		@Override
		public void executeWork()
		{
			// no product user id could be found, so finish without syncing.
			dispatchResultToDelegates(WorkflowResult.Success);
		}
	}
}
