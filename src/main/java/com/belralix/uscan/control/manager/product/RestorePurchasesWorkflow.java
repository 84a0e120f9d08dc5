package com.belralix.uscan.control.manager.product;

import android.content.Context;

import com.belralix.uscan.control.manager.workflow.ServiceDelegateWorkflowNode;
import com.belralix.uscan.control.manager.workflow.WorkflowNode;
import com.belralix.uscan.control.manager.workflow.WorkflowResult;
import com.belralix.uscan.control.webclient.ServiceOperationResult;
import com.belralix.uscan.control.webclient.entity.AppStorePurchase;
import com.belralix.uscan.control.webclient.entity.User;
import com.belralix.uscan.control.webclient.serviceoperation.PurchaseProductOperation;
import com.belralix.uscan.model.ProductCatalog;
import com.belralix.uscan.model.ProductRecord;
import com.belralix.uscan.util.ProductWorkflowUtils;

import java.util.List;

/**
 * Reports purchases that the catalog marks as unreported to the product
 * service, one at a time, and then loads the service products for the user.
 */
public class RestorePurchasesWorkflow extends WebClientProductWorkflow {
    /**
     * This is the current list of unreported products remaining
     */
    protected List<ProductRecord> unreportedProducts;

    public RestorePurchasesWorkflow(Context context, ProductCatalog productCatalog) {
        super(context, productCatalog);
    }

    @Override
    protected void generateNodes() {
        // Failure from the find node ends the workflow before any service call.
        // GetServiceProductsForUserNode runs only after every report succeeds.
        FindUnreportedPurchasesNode findUnreportedPurchasesNode = new FindUnreportedPurchasesNode();
        ReportProductsNode reportProductsNode = new ReportProductsNode();
        GetServiceProductsForUserNode getServiceProductsForUserNode = new GetServiceProductsForUserNode();

        findUnreportedPurchasesNode.setSuccessNode(reportProductsNode);
        reportProductsNode.setSuccessNode(getServiceProductsForUserNode);

        startNode = findUnreportedPurchasesNode;
    }

    /**
     * This node is primarily used to fetch the list of unreported products
     * out of the catalog. If there are any unreported purchases, this node
     * will continue processing. Otherwise, the workflow will fail
     */
    protected class FindUnreportedPurchasesNode extends WorkflowNode {
        /**
         * ReportProductsNode removes entries from this same list as it reports them.
         */
        @Override
        public void executeWork() {
            // Acquire the list of unreported purchases
            unreportedProducts = productCatalog.getUnreportedProducts();

            // Handle the result and determine where we go...
            if (unreportedProducts != null && unreportedProducts.size() > 0) {
                // There are products...go ahead and work through them now.
                dispatchResultToDelegates(WorkflowResult.Success);
            } else {
                // There are no unreported purchases...
                dispatchResultToDelegates(WorkflowResult.Failure);
            }
        }
    }

    /**
     * This node reports a single product to the service at a time. Since it
     * needs to report each product to the service, it will just continuously
     * loop, reporting one item at a time.
     *
     * For each success case, this node will be executed again. It can only
     * end after all items have been reported or the first item has failed to
     * report successfully.
     */
    protected class ReportProductsNode extends ServiceDelegateWorkflowNode {
        /**
         * Reports from the end of the list: with three records, the third goes first. Each record
         * is removed before its call, so one that fails is not retried by this loop.
         */
        @Override
        public void executeWork() {
            // Go ahead and examine the state of the product list
            int size = unreportedProducts.size();

            // An empty list means every record was reported; this is the only way the loop ends
            // with Success.
            if (size == 0) {
                dispatchResultToDelegates(WorkflowResult.Success);
            } else {
                // For now, remove each item and evaluate it
                ProductRecord product = unreportedProducts.remove(size - 1);

                // Convert that current one to the useful set of stuff
                AppStorePurchase apiProduct = ProductWorkflowUtils.convertPurchaseModelToEntity(
                        product,
                        preferencesStore.getProductUserId());

                // Execute ASAP
                webClientManager.execute(getServiceOperationId(), apiProduct, this);
            }
        }

        @Override
        public int getServiceOperationId() {
            // This is the same operation PurchaseProductWorkflow uses to save a new purchase.
            return PurchaseProductOperation.getId();
        }

        @Override
        @SuppressWarnings("unchecked")
        public void notify(ServiceOperationResult<?> result) {
            // On completion, the user ID is stored only if none is known yet, then executeWork is
            // called again for the next record.
            if (result.getResultState() == ServiceOperationResult.ResultState.Completed) {
                // If we don't know the user ID, this will now go ahead and grab it.
                if (preferencesStore.getProductUserId() == null) {
                    User user = ((User) result.getData());
                    String userId = user.getUserId();

                    // Save this now in preferences
                    preferencesStore.setProductUserId(userId);
                }

                // Now, we'll jump to the start again :P
                executeWork();
            } else {
                // Not all of the items were reported; stop with an error.
                dispatchResultToDelegates(WorkflowResult.Error);
            }
        }
    }
}
