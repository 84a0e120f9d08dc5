/*
 * Adds in-app purchasing to the rebrand base. requestPurchaseProduct opens a progress dialog,
 * marks a request outstanding and hands it to the product manager, which reports back through
 * productPurchaseAttemptComplete. The activity is a manager delegate only between onResume and
 * onPause, and reports that arrive with no request outstanding are ignored.
 */
package com.belralix.uscan.control.activity;

import android.content.Intent;
import android.os.Bundle;

import com.belralix.uscan.R;
import com.belralix.uscan.control.manager.ProductManager;
import com.belralix.uscan.control.manager.ProductManagerDelegate;
import com.belralix.uscan.model.ProductDescription;

public class ProductPurchaseActivityBase extends RebrandVciActivityBase implements ProductManagerDelegate {
	
	private ProductManager productManager;
	/**
	 * Kept distinct from the rebrand request code 2 in the base class.
	 */
	private static final int PRODUCT_PURCHASE_RESULT_CODE = 3;
	
	private boolean isPurchaseRequestOutstanding;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (!isFinishing()) {
			productManager = ProductManager.getManager(this);
			isPurchaseRequestOutstanding = false;
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		productManager.removeDelegate(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		productManager.addDelegate(this);
	}

	public void requestPurchaseProduct(ProductDescription description,String email, String makeOfPurchase) {
		if (!isProgressDialogOpen) {
			openProgressDialog();
		}
		isPurchaseRequestOutstanding = true;
		productManager.requestPurchaseProduct(this, description, email, makeOfPurchase, PRODUCT_PURCHASE_RESULT_CODE);
	}
	
	@Override
	public void productsUpdated() {
		// NoOp
	}

	@Override
	public void productPurchaseAttemptComplete(boolean success) {
		// The flag is cleared first, so a repeated report for one request shows only one dialog.
		if (isPurchaseRequestOutstanding) {
			isPurchaseRequestOutstanding = false;
			if (isProgressDialogOpen) {
				closeProgressDialog();
			}
			
			if (success) {
				showSingleButtonDialog(R.string.SID_MSG_PURCHASE_SUCCESS, null, null);
			} else {
				showSingleButtonDialog(R.string.SID_MSG_PURCHASE_FAILURE, null, null);
			}
		}
	}
	
	@Override
	protected boolean wasActivityResultHandled(int requestCode, int resultCode, Intent data) {
		boolean result = super.wasActivityResultHandled(requestCode, resultCode, data);
		if (!result) {
			// Results the base classes did not claim go to the product manager's purchase
			// handling.
			result = productManager.handleActivityResultForPurchase(requestCode, resultCode, data);
		}
		return result;
	}
	
	public void freeProductPurchaseDialog() {
		if (!isProgressDialogOpen) {
			openProgressDialog();
		}
		// Marks a request outstanding without calling the manager, so the next
		// productPurchaseAttemptComplete closes this dialog and reports the outcome.
		isPurchaseRequestOutstanding = true;		
	}
}
