package com.belralix.uscan.control.manager.product;

import android.content.Context;

import com.belralix.uscan.control.manager.workflow.Workflow;
import com.belralix.uscan.control.manager.workflow.WorkflowDelegate;
import com.belralix.uscan.control.manager.workflow.WorkflowNode;
import com.belralix.uscan.control.manager.workflow.WorkflowResult;
import com.belralix.uscan.model.ProductCatalog;

/**
 * Workflow used to initialize a product catalog: it first syncs purchases and
 * then reports any unreported purchases to the web service.
 */
public class InitializeCatalogWorkflow extends Workflow {
    /**
     * This is the result catalog that is updated when all of the work has
     * completed in this workflow.
     */
    protected ProductCatalog productCatalog;

    /**
     * The catalog is handed to both child workflows and released in dispose.
     */
    public InitializeCatalogWorkflow(Context context, ProductCatalog productCatalog) {
        super(context);

        this.productCatalog = productCatalog;
    }

    @Override
    public void dispose() {
        super.dispose();

        productCatalog = null;
    }

    /**
     * Restore is attached as the sync node's success successor, so it runs only after a successful
     * sync.
     */
    @Override
    protected void generateNodes() {
        // Sync node
        SyncPurchasesNode syncPurchasesNode = new SyncPurchasesNode();
        RestorePurchasesNode restorePurchasesNode = new RestorePurchasesNode();

        syncPurchasesNode.setSuccessNode(restorePurchasesNode);

        startNode = syncPurchasesNode;
    }

    /**
     * This node fires up a RestorePurchasesWorkflow, which reports unreported purchases to
     * the service.
     */
    protected class RestorePurchasesNode extends WorkflowNode implements WorkflowDelegate {
        /**
         * Reference to the restore workflow being used
         */
        private RestorePurchasesWorkflow restorationWorkflow;

        @Override
        public void executeWork() {
            // A child workflow is cleared after every result, so each run normally builds a fresh
            // one.
            if (restorationWorkflow == null) {
                restorationWorkflow = new RestorePurchasesWorkflow(applicationContext, productCatalog);
            }

            restorationWorkflow.addDelegate(this);
            restorationWorkflow.beginWorkflow();
        }

        @Override
        public void processWorkflowResult(WorkflowResult result, Workflow sender) {
            // The child is detached and disposed before this node dispatches, so the finished
            // child cannot call back into it.
            restorationWorkflow.removeDelegate(this);
            restorationWorkflow.dispose();
            restorationWorkflow = null;

            // Anything short of an error is reported back as success
            if (result != WorkflowResult.Error) {
                // This includes Failure, which RestorePurchasesWorkflow reports when nothing is
                // unreported. An empty backlog therefore does not fail initialization.
                dispatchResultToDelegates(WorkflowResult.Success);
            } else {
                dispatchResultToDelegates(WorkflowResult.Error);
            }
        }
    }

    /**
     * This node fires up a SyncPurchasesWorkflow
     */
    protected class SyncPurchasesNode extends WorkflowNode implements WorkflowDelegate {
        /**
         * Reference to the sync products workflow being used
         */
        private SyncPurchasesWorkflow syncProductsWorkflow;

        @Override
        public void executeWork() {
            if (syncProductsWorkflow == null) {
                syncProductsWorkflow = new SyncPurchasesWorkflow(applicationContext, productCatalog);
            }

            syncProductsWorkflow.addDelegate(this);
            syncProductsWorkflow.beginWorkflow();
        }

        @Override
        public void processWorkflowResult(WorkflowResult result, Workflow sender) {
            // The child is torn down before its result is passed on, the same as in the restore
            // node.
            syncProductsWorkflow.removeDelegate(this);
            syncProductsWorkflow.dispose();
            syncProductsWorkflow = null;

            // If the sync failed, we can't go on...
            dispatchResultToDelegates(result);
        }
    }
}
