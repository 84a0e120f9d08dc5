/*
 * Shows, for each diagnostic category that needs a purchase, which vehicles the user owns it for,
 * and redraws that list when the product manager reports changes. onCreate binds an empty item
 * list to a SettingsListAdapter. onResume registers a ProductUpdateListener with the
 * ProductManager and rebuilds the list, and onPause removes the listener, so updates only arrive
 * while the screen is in the foreground. Each rebuild clears the adapter's own list, appends a
 * header and ownership rows per category, and then notifies the adapter. The sync button starts
 * catalog initialization behind a progress dialog.
 */
package com.belralix.uscan.control.activity;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.belralix.uscan.AppConstants;
import com.belralix.uscan.Brand;
import com.belralix.uscan.R;
import com.belralix.uscan.control.adapter.SettingsListAdapter;
import com.belralix.uscan.control.manager.ProductManager;
import com.belralix.uscan.control.manager.ProductManagerDelegate;
import com.belralix.uscan.model.ProductCatalog;
import com.belralix.uscan.model.SettingsItem;

import java.util.ArrayList;
import java.util.List;

public class ViewPurchasesActivity extends UScanActivityBase {

    //------------------------------------------------------
    // Model Elements
    //------------------------------------------------------
    private ProductManager productManager;

    //------------------------------------------------------
    // Member Data
    //------------------------------------------------------
    private List<SettingsItem> productListItems;
    /**
     * The adapter keeps a reference to productListItems, so rebuilds must change that list in
     * place rather than assign a new one.
     */
    private SettingsListAdapter productAdapter;
    private ListView productList;
    private ProductUpdateListener productListener;

    //##############################################################
    // Lifecycle Methods
    //##############################################################
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Views, the adapter, the manager and the listener are only set up when the base class has
        // not already started finishing the activity.
        if (!isFinishing()) {
            setContentView(R.layout.activity_view_purchases);

            productListItems = new ArrayList<SettingsItem>();
            productAdapter = new SettingsListAdapter(this, 0, productListItems);

            productList = (ListView) findViewById(R.id.activity_view_purchases_list);
            productList.setAdapter(productAdapter);

            // onResume attaches the listener to this manager and onPause detaches it from the same
            // manager.
            productManager = ProductManager.getManager(this);
            productListener = new ProductUpdateListener();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The listener is registered before the first rebuild, so a catalog change reported right
        // after the initial draw still causes another rebuild.
        productManager.addDelegate(productListener);
        updateLayoutFromProductsPurchased();
    }

    @Override
    protected void onPause(){
        super.onPause();
        // Removing the listener pairs with the add in onResume, so the manager does not call back
        // into a paused screen.
        productManager.removeDelegate(productListener);
    }

    //##############################################################
    // Interface Logic
    //##############################################################
    public void onSyncPurchasesClicked(View target) {
        // The open-dialog flag ignores repeated taps, so a second catalog initialization cannot
        // start while the dialog is showing.
        if (!this.isProgressDialogOpen) {
            openProgressDialog();
            productManager.initializeCatalog();

            // The dialog closes on a fixed 10000 ms (10 second) timer rather than when
            // initializeCatalog finishes; any new catalog data arrives separately through
            // productsUpdated.
            Handler progressDelayer = new Handler();
            Runnable closeDialog = new Runnable() {
                @Override
                public void run() {
                    closeProgressDialog();
                }
            };
            progressDelayer.postDelayed(closeDialog, 10000);
        }
    }

    private void updateLayoutFromProductsPurchased() {
        Resources resources = getResources();
        ProductCatalog productCatalog = productManager.getProductCatalog();
        // The list is cleared first so each call rebuilds from scratch; without this, every resume
        // or update would append duplicate rows.
        productListItems.clear();

        // This section appears either when its license requires a purchase or when the selected
        // brand is USCAN, whatever the license says.
        if (AppConstants.PRODUCT_LICENSE.LICENSE_POWERTRAIN.getLicense() == AppConstants.LICENSE.PURCHASE_REQUIRED
                || AppConstants.SELECTEDBRAND == Brand.USCAN) {
            productListItems.add(createSettingsItem(true, resources.getString(R.string.SID_TITLE_SCREEN_SHOT_MANUFACTURER), null));
            addVehicleStateSettingsItemsForCategory(productListItems, 2, resources, productCatalog);
        }

        if (AppConstants.PRODUCT_LICENSE.LICENSE_ABS.getLicense() == AppConstants.LICENSE.PURCHASE_REQUIRED) {
            productListItems.add(createSettingsItem(true, resources.getString(R.string.SID_TITLE_SCREEN_SHOT_ABS), null));
            addVehicleStateSettingsItemsForCategory(productListItems, 0, resources, productCatalog);
        }

        if (AppConstants.PRODUCT_LICENSE.LICENSE_AIRBAG.getLicense() == AppConstants.LICENSE.PURCHASE_REQUIRED) {
            productListItems.add(createSettingsItem(true, resources.getString(R.string.SID_TITLE_SCREEN_SHOT_SRS), null));
            addVehicleStateSettingsItemsForCategory(productListItems, 1, resources, productCatalog);
        }
        if (AppConstants.PRODUCT_LICENSE.LICENSE_CODECONNECT.getLicense() == AppConstants.LICENSE.PURCHASE_REQUIRED) {
            productListItems.add(createSettingsItem(true, resources.getString(R.string.SID_TITLE_SCREEN_SHOT_CODE_CONNECT), null));
            addVehicleStateSettingsItemsForCategory(productListItems, 3, resources, productCatalog);
        }

        // The list was changed directly, so the adapter has to be told before the ListView
        // redraws.
        productAdapter.notifyDataSetChanged();
    }

    /**
     * For one category, appends exactly one "all vehicles" row when the category is fully owned,
     * one "no vehicles" row when the owned list is null or empty, and otherwise one row per owned
     * record showing its make and model.
     */
    private void addVehicleStateSettingsItemsForCategory(List<SettingsItem> itemList, int category, Resources resources, ProductCatalog productCatalog) {
        if (productCatalog.doesUserOwnCategoryCompletely(category)) {
            String msg = resources.getString(R.string.SID_MSG_PRODUCT_INSTALLED_ALL_VEHICLES);
            itemList.add(createSettingsItem(false, msg, null));
        } else {
            List<ProductCatalog.ProductRecordDescription> ownedRecords = productCatalog.getOwnedSpecificProductsInCategory(category);

            if (ownedRecords == null || ownedRecords.size() == 0) {
                String msg = resources.getString(R.string.SID_MSG_PRODUCT_INSTALLED_NO_VEHICLES);
                itemList.add(createSettingsItem(false, msg, null));
            } else {
                for (ProductCatalog.ProductRecordDescription description : ownedRecords) {
                    itemList.add(createSettingsItem(false, description.record.getVehicleDisplayMakeModel(), null));
                }
            }
        }
    }

    /**
     * Every call in this class passes null as the activity string, so these rows carry no target
     * activity.
     */
    private SettingsItem createSettingsItem(boolean isHeader, String displayString, String activityString) {
        SettingsItem settingsItem = new SettingsItem();
        settingsItem.setHeader(isHeader);
        settingsItem.setDisplayString(displayString);
        settingsItem.setActivityString(activityString);
        return settingsItem;
    }


    //##############################################################
    // Private Inner Classes
    //##############################################################
    private class ProductUpdateListener implements ProductManagerDelegate {
        @Override
        public void productsUpdated() {
            // Every catalog update is logged at error level and then rebuilds the whole list.
            Log.e("VPA_PRODUP", "Products updated");
            updateLayoutFromProductsPurchased();
        }

        /**
         * Purchase results are ignored here; the list only changes through productsUpdated.
         */
        @Override
        public void productPurchaseAttemptComplete(boolean wasSuccessful){

        }
    };
}
