/*
 * Diagnostics adapter that adds no items and skips list masking, so the inherited root-item
 * masking is its only permission handling.
 */
package com.belralix.uscan.control.manager.domaindata.diagnostics;

import android.content.Context;
import android.content.res.Resources;

import com.belralix.uscan.control.manager.DomainDataManager;
import com.belralix.uscan.control.manager.domaindata.DiagnosticsItemDataDomain;
import com.belralix.uscan.control.storage.DiagnosticsItemStore;

import java.util.Map;

public class CodeLookupAdapter extends DesiredDestinationAdapter {

	@Override
	public void fill(Context                   context, 
		             Map<String, String>      dataFields, 
		             DomainDataManager        domainDataManager,
                     DiagnosticsItemStore     diagnosticsItemStore,
                     Resources                resources, 
                     DiagnosticsItemDataDomain.Data data) throws Exception {
	}

	/**
	 * Returning true makes the inherited permission checks for the root try the item's module ID
	 * first. They fall back to its license category when the module needs no license or its ID is
	 * not recognised.
	 */
	@Override
	protected boolean useModuleForRootItemLicenseCheck() {
		return true;
	}

	/**
	 * Empty, so no listed item is ever masked here.
	 */
	@Override
	protected void maskData(Resources 				  resources         ,
            				DiagnosticsItemDataDomain.Data data              , 
            				boolean                   hasAbsPermission, 
            				boolean                   hasSrsPermission,
            				boolean                   hasManufacturerPermission
            				) {
		
	}

}
