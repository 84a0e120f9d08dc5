package com.belralix.uscan.control.manager.product;

import android.app.Activity;
import android.content.Intent;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Purchase;
import com.belralix.uscan.control.manager.ProductManager;
import com.belralix.uscan.control.manager.workflow.ServiceDelegateWorkflowNode;
import com.belralix.uscan.control.manager.workflow.Workflow;
import com.belralix.uscan.control.manager.workflow.WorkflowDelegate;
import com.belralix.uscan.control.manager.workflow.WorkflowNode;
import com.belralix.uscan.control.manager.workflow.WorkflowResult;
import com.belralix.uscan.control.storage.DeviceStore;
import com.belralix.uscan.control.webclient.ServiceOperationResult;
import com.belralix.uscan.control.webclient.entity.AppStorePurchase;
import com.belralix.uscan.control.webclient.entity.User;
import com.belralix.uscan.control.webclient.serviceoperation.PurchaseProductOperation;
import com.belralix.uscan.model.ProductCatalog;
import com.belralix.uscan.model.ProductDescription;
import com.belralix.uscan.model.ProductRecord;
import com.belralix.uscan.util.ProductWorkflowUtils;
import com.belralix.vcicomm.entities.UScanDevice;

/**
 * This workflow is used to purchase some product. It moves as follows:
 * <ol>
 *     <li>Make sure the billing helper is ready.</li>
 *     <li>Sync purchases; stop if the product has already been purchased.</li>
 *     <li>Send the purchase request to Google Play.</li>
 *     <li>If the purchase is successful, send that purchase up to the service.</li>
 * </ol>
 */
public class PurchaseProductWorkflow extends WebClientProductWorkflow {
    /* -- Immutable inputs -- */

    /**
     * The activity launching this request
     */
    protected Activity launchingActivity;

    /**
     * The product being purchased
     */
    protected ProductDescription purchaseRequestDescription;

    /**
     * The permanent vehicle ID flag relevant to the user making the request
     */
    protected String permanentVehicleIdFlag;

    /**
     * The vehicle display string relevant at the time.
     */
    protected String vehicleDisplayString;

    /**
     * The request code used to identify this request
     */
    protected int activityRequestCode;

    /**
     * Application key string
     */
    protected String appKey;

    /* -- Internal workflow data -- */

    /**
     * The device store used to populate static device data
     */
    protected DeviceStore deviceStore;

    /**
     * The manager used to control Google Play access
     */
    protected ProductManager productManager;

    /**
     * The payload used as part of a transaction to uniquely identify it
     */
    protected String pendingTransactionPayload;

    /**
     * The product record added to the catalog after a successful purchase
     */
    protected ProductRecord resultPurchasedProductRecord;

    /**
     * Constructs this workflow
     *
     * @param launchingActivity The activity launching this request
     * @param productCatalog The catalog of available products
     * @param productToPurchase The product being purchased
     * @param vehicleIdFlag The permanent vehicle ID flag of the vehicle for the purchase (if product is relevant to that)
     * @param vehicleDisplay The vehicle display string for the relevant vehicle
     * @param requestCode The request code used to identify this request.
     */
    public PurchaseProductWorkflow(
            Activity launchingActivity,
            ProductCatalog productCatalog,
            ProductDescription productToPurchase,
            String vehicleIdFlag,
            String vehicleDisplay,
            int requestCode) {
        // The activity serves as the context and is also kept to start the Play purchase flow.
        super(launchingActivity, productCatalog);

        deviceStore = DeviceStore.getDeviceStore(launchingActivity);

        this.launchingActivity = launchingActivity;
        this.purchaseRequestDescription = productToPurchase;
        this.permanentVehicleIdFlag = vehicleIdFlag;
        this.vehicleDisplayString = vehicleDisplay;
        this.activityRequestCode = requestCode;
        // No payload exists until ProcessPurchaseNode builds it right before the Play request.
        this.pendingTransactionPayload = null;
    }

    @Override
    public void dispose() {
        super.dispose();

        launchingActivity = null;
        purchaseRequestDescription = null;
        permanentVehicleIdFlag = null;
        vehicleDisplayString = null;
        pendingTransactionPayload = null;
    }

    @Override
    protected void generateNodes() {
        // productManager stays null until this runs, and handleActivityResultForPurchase
        // dereferences it.
        productManager = ProductManager.getManager(applicationContext);
        ProductManager.EnsureBillingHelperNode ensureBillingHelper = productManager.new EnsureBillingHelperNode();

        // Create the nodes used in this workflow
        SyncPurchasesNode syncPurchases = new SyncPurchasesNode();
        ProcessPurchaseNode processPurchaseNode = new ProcessPurchaseNode();
        SaveProductToServiceNode saveProduct = new SaveProductToServiceNode();

        // Connect the nodework for this workflow
        ensureBillingHelper.setSuccessNode(syncPurchases);
        syncPurchases.setSuccessNode(processPurchaseNode);
        processPurchaseNode.setSuccessNode(saveProduct);

        // Order: billing helper, sync, Play purchase, then save to the service. Any non-success
        // stops the chain.
        startNode = ensureBillingHelper;
    }

    /**
     * This is required to handle activity results generated from Google Play during the purchase request.
     *
     * @param requestCode The request code
     * @param resultCode The result code generated from the activity response
     * @param data The resulting intent (if available)
     *
     * @return True if this activity result was handled, false otherwise
     */
    public boolean handleActivityResultForPurchase(int requestCode, int resultCode, Intent data) {
        // The launching activity forwards its activity results here. activityRequestCode is the
        // code the purchase flow was started with.
        return productManager.getBillingHelper().handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * This node sends the purchased product up to the service in order to save it.
     */
    protected class SaveProductToServiceNode extends ServiceDelegateWorkflowNode {
        /**
         * Runs only after ProcessPurchaseNode has set resultPurchasedProductRecord to a non-null
         * record.
         */
        @Override
        public void executeWork() {
            // Assemble the product we want to save off
            AppStorePurchase purchase =
                    ProductWorkflowUtils.convertPurchaseModelToEntity(
                            resultPurchasedProductRecord,
                            preferencesStore.getProductUserId());

            // Execute ASAP
            webClientManager.execute(getServiceOperationId(), purchase, this);
        }

        @Override
        public int getServiceOperationId() {
            // This is the same operation RestorePurchasesWorkflow uses to report each unreported
            // record.
            return PurchaseProductOperation.getId();
        }

        @Override
        @SuppressWarnings("unchecked")
        public void notify(ServiceOperationResult<?> result) {
            // Cast the result appropriately
            if (result.getResultState() == ServiceOperationResult.ResultState.Completed) {
                // A completed result carries the User, and its ID overwrites any stored product
                // user ID.
                User user = ((ServiceOperationResult<User>) result).getData();
                String userId = user.getUserId();

                // Save this now in preferences
                preferencesStore.setProductUserId(userId);

                // Nothing is left to execute in this workflow
                dispatchResultToDelegates(WorkflowResult.Success);
            } else {
                // Attempt to resubmit again later
                SyncPurchasesAlarmHandler.scheduleSyncPurchasesAlarm(applicationContext);

                // Still Success, because the purchase is already in the catalog. The scheduled
                // alarm runs SyncPurchasesWorkflow again in five minutes.
                dispatchResultToDelegates(WorkflowResult.Success);
            }
        }
    }

    /**
     * This node processes the purchase of the product requested.
     */
    protected class ProcessPurchaseNode extends WorkflowNode implements IabHelper.OnIabPurchaseFinishedListener {
        /**
         * The payload must be stored before the Play request, because onIabPurchaseFinished
         * compares against it.
         */
        @Override
        public void executeWork() {
            // We're going to assemble the static device information here
            // as we know the device relevant to this request.
            // TODO: For now, this will always be the device we last connected to.
            String lastDeviceAddress = preferencesStore.getLastDeviceAddress();
            // Stays null when no address is stored or the store has no such device; the payload is
            // built either way.
            UScanDevice device = null;

            // Fetch the device
            if (lastDeviceAddress != null) {
                device = deviceStore.getDeviceByAddress(lastDeviceAddress);
            }

            // Create the payload of the transaction.
            pendingTransactionPayload =
                    ProductWorkflowUtils.getPurchasePayload(
                            purchaseRequestDescription,
                            permanentVehicleIdFlag,
                            vehicleDisplayString,
                            device);

            // Grab the Google ID of the product to purchase
            String itemToPurchase = purchaseRequestDescription.getGoogleID();

            // This sends a request to Google Play
            productManager.getBillingHelper().launchPurchaseFlow(
                    launchingActivity,
                    itemToPurchase,
                    activityRequestCode,
                    this,
                    pendingTransactionPayload);
        }

        /**
         * The failure check comes first, so the purchase object is read only when the result
         * passed. The payload comparison ignores case.
         */
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            // Verify that the result was not a failure and that the payload
            // matches what we sent.
            if (result.isFailure() ||
                    !purchase.getDeveloperPayload().equalsIgnoreCase(pendingTransactionPayload)) {
                dispatchResultToDelegates(WorkflowResult.Error);
                return;
            }

            // Ok, passed...now add this to the catalog, and see where we're at.
            resultPurchasedProductRecord = productCatalog.addPurchasedProduct(purchase);

            // A null record means the catalog did not accept the purchase, so the save node is
            // never reached.
            if (resultPurchasedProductRecord != null) {
                dispatchResultToDelegates(WorkflowResult.Success);
            } else {
                // The purchase could not be added to the catalog
                dispatchResultToDelegates(WorkflowResult.Error);
            }
        }
    }

    /**
     * This node uses the SyncPurchasesWorkflow to update the state of the product catalog prior to
     * attempting to purchase anything.
     */
    protected class SyncPurchasesNode extends WorkflowNode implements WorkflowDelegate {
        /**
         * The workflow used to do the work of syncing products.
         */
        private SyncPurchasesWorkflow syncProductsWorkflow;

        /**
         * Syncing first catches a product that is already owned before Google Play is asked to
         * sell it again.
         */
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
            // The child is detached and disposed before dispatching, so it cannot call back into
            // this node.
            syncProductsWorkflow.removeDelegate(this);
            syncProductsWorkflow.dispose();
            syncProductsWorkflow = null;

            // We either move on, or bail out depending on the results
            if (result == WorkflowResult.Success) {

                // Check if the product has been purchased...stop if it has...
                if (!productCatalog.hasProductBeenPurchased(purchaseRequestDescription.getGoogleID())) {
                    // Only a product not yet purchased moves on. An owned product ends with
                    // Failure, and a failed sync ends with Error.
                    dispatchResultToDelegates(WorkflowResult.Success);
                } else {
                    // No need to go on...this purchase was denied at this point.

                    dispatchResultToDelegates(WorkflowResult.Failure);
                }
            } else {
                // The sync did not succeed
                dispatchResultToDelegates(WorkflowResult.Error);
            }
        }
    }
}
