package com.belralix.uscan.control.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.belralix.uscan.AppConstants;
import com.belralix.uscan.control.manager.product.InitializeCatalogWorkflow;
import com.belralix.uscan.control.manager.product.PurchaseProductWorkflow;
import com.belralix.uscan.control.manager.workflow.Workflow;
import com.belralix.uscan.control.manager.workflow.WorkflowDelegate;
import com.belralix.uscan.control.manager.workflow.WorkflowNode;
import com.belralix.uscan.control.manager.workflow.WorkflowResult;
import com.belralix.uscan.model.ProductCatalog;
import com.belralix.uscan.model.ProductDescription;
import com.belralix.uscan.util.UScanDelegateAggregateBase;

/**
 * Owns the Google Play billing helper and the product catalog, and runs the catalog and purchase
 * workflows. The catalog is set up (synced with Play and the product service) when the manager is
 * first made. Delegates are told on the main thread.
 */
public class ProductManager extends UScanDelegateAggregateBase<ProductManagerDelegate> {
    private static ProductManager singletonManager = null;

    private Context context;
    private ProductCatalog productCatalog;
    private IabHelper billingHelper;
    private boolean isBillingHelperSetup;
    private PurchaseProductWorkflow purchaseWorkflow;
    private Handler mainHandler;

    public static synchronized ProductManager getManager(Context context) {
        if (singletonManager == null) {
            singletonManager = new ProductManager(context.getApplicationContext());
            // Started once the singleton is set: the workflows fetch the manager themselves.
            singletonManager.initializeCatalog();
        }
        return singletonManager;
    }

    private ProductManager(Context context) {
        this.context = context;
        this.productCatalog = new ProductCatalog(context);
        this.billingHelper = new IabHelper(context, AppConstants.ENCODED_PUBLIC_KEY);
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    public ProductCatalog getProductCatalog() {
        return productCatalog;
    }

    public IabHelper getBillingHelper() {
        return billingHelper;
    }

    /**
     * Syncs the catalog with Play and the product service, then reports unreported purchases.
     * Delegates hear productsUpdated when it ends, whatever the result.
     */
    public void initializeCatalog() {
        InitializeCatalogWorkflow workflow = new InitializeCatalogWorkflow(context, productCatalog);
        workflow.addDelegate(new WorkflowDelegate() {
            @Override
            public void processWorkflowResult(WorkflowResult result, Workflow sender) {
                sender.dispose();
                notifyDelegates(false, false);
            }
        });
        workflow.beginWorkflow();
    }

    /**
     * Buys a product through Google Play. vehicleIdFlag is the permanent vehicle id, or "ALL".
     * Delegates hear productPurchaseAttemptComplete, true only when the product was bought.
     */
    public void requestPurchaseProduct(Activity activity, ProductDescription description, String vehicleIdFlag,
            String vehicleDisplay, int requestCode) {
        purchaseWorkflow = new PurchaseProductWorkflow(activity, productCatalog, description, vehicleIdFlag,
                vehicleDisplay, requestCode);
        purchaseWorkflow.addDelegate(new WorkflowDelegate() {
            @Override
            public void processWorkflowResult(WorkflowResult result, Workflow sender) {
                sender.dispose();
                if (sender == purchaseWorkflow) {
                    purchaseWorkflow = null;
                }
                notifyDelegates(true, result == WorkflowResult.Success);
            }
        });
        purchaseWorkflow.beginWorkflow();
    }

    public boolean handleActivityResultForPurchase(int requestCode, int resultCode, Intent data) {
        return purchaseWorkflow != null && purchaseWorkflow.handleActivityResultForPurchase(requestCode, resultCode, data);
    }

    private void notifyDelegates(final boolean isPurchaseAttempt, final boolean success) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (ProductManagerDelegate delegate : mDelegates.toArray(new ProductManagerDelegate[0])) {
                    if (isPurchaseAttempt) {
                        delegate.productPurchaseAttemptComplete(success);
                    }
                    delegate.productsUpdated();
                }
            }
        });
    }

    /**
     * Workflow node that succeeds once the billing helper is set up, setting it up first if needed.
     */
    public class EnsureBillingHelperNode extends WorkflowNode implements IabHelper.OnIabSetupFinishedListener {
        @Override
        public void executeWork() {
            if (isBillingHelperSetup) {
                dispatchResultToDelegates(WorkflowResult.Success);
            } else {
                billingHelper.startSetup(this);
            }
        }

        @Override
        public void onIabSetupFinished(IabResult result) {
            isBillingHelperSetup = result.isSuccess();
            dispatchResultToDelegates(isBillingHelperSetup ? WorkflowResult.Success : WorkflowResult.Error);
        }
    }
}
