package com.belralix.uscan.control.manager.product;

import android.content.Context;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Inventory;
import com.belralix.uscan.control.manager.ProductManager;
import com.belralix.uscan.control.manager.workflow.Workflow;
import com.belralix.uscan.control.manager.workflow.WorkflowNode;
import com.belralix.uscan.control.manager.workflow.WorkflowResult;
import com.belralix.uscan.model.ProductCatalog;

import java.util.List;

/**
 * Workflow that loads information from Google Play about the set of products
 * provided. It first makes sure the billing helper is ready and then queries
 * the inventory.
 */
public class LoadPlayInventoryWorkflow extends Workflow {
    /**
     * The catalog of products to initialize
     */
    private ProductCatalog productCatalog;

    /**
     * The product manager used
     */
    private ProductManager productManager;

    public LoadPlayInventoryWorkflow(Context context, ProductCatalog productCatalog) {
        super(context);

        this.productCatalog = productCatalog;
    }

    @Override
    public void dispose() {
        super.dispose();

        productCatalog = null;
    }

    @Override
    protected void generateNodes() {
        // QueryInventoryNode reads productManager, so it must be set before any node runs.
        productManager = ProductManager.getManager(applicationContext);
        ProductManager.EnsureBillingHelperNode startBillingHelperNode = productManager.new EnsureBillingHelperNode();
        QueryInventoryNode initializeBillingNode = new QueryInventoryNode();

        // The inventory query runs only after the billing helper node succeeds.
        startBillingHelperNode.setSuccessNode(initializeBillingNode);

        startNode = startBillingHelperNode;
    }

    /**
     * Uses the billing helper to query the details behind the products from
     * Google Play. The information will be used in the product catalog.
     */
    private class QueryInventoryNode extends WorkflowNode implements IabHelper.QueryInventoryFinishedListener {
        @Override
        public void executeWork() {
            // Needs productCatalog still set; dispose clears it.
            List<String> googleProductIds = productCatalog.getProductManifest().getAllGoogleProductIds();
            productManager.getBillingHelper().queryInventoryAsync(true, googleProductIds, this);
        }

        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inv) {
            // Any outcome other than success is reported as Error, never as Failure.
            WorkflowResult workflowResult = WorkflowResult.Error;

            // Only a successful query updates the catalog's inventory
            if (result.isSuccess()) {
                workflowResult = WorkflowResult.Success;
                productCatalog.setGooglePlayInventory(inv);
            }

            dispatchResultToDelegates(workflowResult);
        }
    }
}
