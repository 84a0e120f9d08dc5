/*
 * Builds the quick-check result view for the selected vehicle. fill takes the selected activity
 * log entry, or falls back to the vehicle's last quick-check entry and saves that choice back on
 * viewData. It stops early when there is no entry or the entry is NotComplete or Error. While the
 * entry is Scanning it only marks the vehicle as busy. For a finished entry it passes the entry's
 * diagnostics item to loadQuickcheckData, which sorts that item's stored children into MIL,
 * monitor, generic-code and OEM-code groups and appends the groups to viewData.
 */
package com.belralix.uscan.control.manager.domaindata.diagnostics;

import android.content.Context;
import android.content.res.Resources;

import com.belralix.uscan.R;
import com.belralix.uscan.control.event.DiagnosticsNavigationEvent.DesiredDestination;
import com.belralix.uscan.control.manager.DomainDataManager;
import com.belralix.uscan.control.manager.domaindata.DiagnosticsItemDataDomain.Data;
import com.belralix.uscan.control.storage.DiagnosticsItemStore;
import com.belralix.uscan.model.ActivityLogEntry;
import com.belralix.uscan.model.ActivityLogEntry.LogEntryResultState;
import com.belralix.uscan.model.DiagnosticsItem;
import com.belralix.uscan.model.DiagnosticsItemAttribute;
import com.belralix.uscan.model.DiagnosticsItemCategory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class QuickCheckAdapter extends DesiredDestinationAdapter{
	
	@Override
	public void fill(Context context, Map<String, String> parameters,
	DomainDataManager domainDataManager, DiagnosticsItemStore store, Resources resources, Data viewData) throws Exception {
	    ActivityLogEntry logEntry = viewData.getSelectedActivityLogEntry();
	    if (logEntry == null) {
	        // The fallback entry is written back so that later fills read the same entry straight
	        // from viewData.
	        logEntry = viewData.getSelectedVehicle().getLastLogQuickCheckLogEntry();
	        viewData.setSelectedActivityLogEntry(logEntry);
	    }
	    
	    // If there is still no entry, viewData is left without items.
	    if (logEntry == null) {
	        return;
	    }
	    
        LogEntryResultState logState = logEntry.getLogEntryResultState();
		
        // NotComplete and Error entries add nothing and leave the running flag untouched.
        if (logState == LogEntryResultState.NotComplete) {
            return;
        }
        
        if (logState == LogEntryResultState.Error) {
            return;
        }

		// A scan in progress adds no items, so the view shows only the running state.
		if (logState == LogEntryResultState.Scanning) {
		    viewData.setIsRunningOnSelectedVehicle(true);
		} else {
		    DiagnosticsItem resultParent = logEntry.getDiagnosticsItem();
		    // A finished entry with no result item produces an empty view.
		    if (resultParent != null) {
		        loadQuickcheckData(viewData,store,resultParent,resources);
		    } 
		}
	}

	/**
	 * Populate viewData with items from the returned result state of QUICKCHECK
	 */
	private void loadQuickcheckData(Data viewData, DiagnosticsItemStore store, DiagnosticsItem resultParent, Resources resources) {
		// Each group header starts with an empty child list, so addChild works and the child
		// counts checked below start at zero; the category id set here is what children are
		// matched against.
		DiagnosticsItem pcsRepository = new DiagnosticsItem();
		pcsRepository.setName(resources.getString(R.string.SID_HEADER_IM_MONITORS));
		pcsRepository.setChildren(new ArrayList<DiagnosticsItem>());
		pcsRepository.setDiagnosticsItemCategory(new DiagnosticsItemCategory("DI_IM_SUMMARY"));
		
		DiagnosticsItem emuCodesRepository = new DiagnosticsItem();
		emuCodesRepository.setName(resources.getString(R.string.SID_HEADER_OEM_CODES));
		emuCodesRepository.setChildren(new ArrayList<DiagnosticsItem>());
		emuCodesRepository.setDiagnosticsItemCategory(new DiagnosticsItemCategory("DI_OEM"));
		
		DiagnosticsItem obdCodesRepository = new DiagnosticsItem();
		obdCodesRepository.setName(resources.getString(R.string.SID_HEADER_GENERIC_CODES));
		obdCodesRepository.setChildren(new ArrayList<DiagnosticsItem>());
		obdCodesRepository.setDiagnosticsItemCategory(new DiagnosticsItemCategory("DI_GENERIC"));
		
		DiagnosticsItem milRepository = new DiagnosticsItem();
		milRepository.setName(resources.getString(R.string.SID_HEADER_MIL_STATUS));
		milRepository.setChildren(new ArrayList<DiagnosticsItem>());
		milRepository.setDiagnosticsItemCategory(new DiagnosticsItemCategory("DI_CAT_KEY_MILSTATE"));
		
		// Children whose category id matches none of the monitor, OEM or generic ids are skipped,
		// so no child ever lands in the MIL group directly.
		for(DiagnosticsItem logEntryItem: store.getChildren(resultParent)) {
			String categoryId = logEntryItem.getDiagnosticsItemCategory().getId();
			if (categoryId.equals(pcsRepository.getDiagnosticsItemCategory().getId())) {
				pcsRepository.addChild(logEntryItem);
				
				// Only the first attribute with the IM_MILSTATE category is used; any later ones
				// are ignored.
				DiagnosticsItemAttribute confirmedAttribute = null;
				for(DiagnosticsItemAttribute iterationAttribute: store.getAttributes(logEntryItem)) {
					if (iterationAttribute.getDiagnosticsItemCategory().getId().equals(
							"IM_MILSTATE")) {
						confirmedAttribute = iterationAttribute;
						break;
					}
				}
				// Each monitor child that carries this attribute adds its own MIL row, so two such
				// children give two rows.
				if (confirmedAttribute != null) {
					DiagnosticsItem customItem = diagnosticsItemAttributeToCustomDiagnosticsItem(confirmedAttribute);
					milRepository.addChild(customItem);
					// parseBoolean is true only for "true" in any letter case, so "TRUE" shows ON
					// with the yellow LED, while "1" or null shows OFF with the grey one.
					boolean value = Boolean.parseBoolean(confirmedAttribute.getValue());
					if (value) {
						customItem.setTemporaryResourceId(R.drawable.led_yellow);
						customItem.setName(resources.getString(R.string.SID_MSG_ON));
					} else {
						customItem.setTemporaryResourceId(R.drawable.led_grey);
						customItem.setName(resources.getString(R.string.SID_MSG_OFF));
					}
				}
			} else if (categoryId.equals(emuCodesRepository.getDiagnosticsItemCategory().getId())) {
				emuCodesRepository.addChild(logEntryItem);
			} else if (categoryId.equals(obdCodesRepository.getDiagnosticsItemCategory().getId())) {
				obdCodesRepository.addChild(logEntryItem);
			}
		}

		// MIL and monitor groups appear only when non-empty; generic and OEM groups always appear,
		// padded with a "no codes" placeholder. Display order is MIL, monitors, generic, OEM.
		if (milRepository.getChildCount() > 0)
			viewData.addItem(milRepository);
		
		if (pcsRepository.getChildCount() > 0)
			viewData.addItem(pcsRepository);
		
		if (obdCodesRepository.getChildCount() == 0)
			obdCodesRepository.addChild(createPlaceholderItem(resources));
		
		if (emuCodesRepository.getChildCount() == 0)
			emuCodesRepository.addChild(createPlaceholderItem(resources));

		viewData.addItem(obdCodesRepository);
		viewData.addItem(emuCodesRepository);
		

		List<DiagnosticsItem> flatItems = viewData.getFlatDiagnosticsItems();
		for(DiagnosticsItem item:flatItems) {
			// Each item's category holds only an id up to here, and is now replaced by the store's
			// category looked up by that id.
			item.setDiagnosticsItemCategory(store.getCategoryByKey(item.getDiagnosticsItemCategory().getId()));
		}
	}

	private DiagnosticsItem createPlaceholderItem(Resources resources) {
		return new DiagnosticsItem(resources.getString(R.string.SID_MSG_NO_CODES_FOUND),
				"",DesiredDestination.Custom);
	}

	private DiagnosticsItem diagnosticsItemAttributeToCustomDiagnosticsItem(DiagnosticsItemAttribute attribute) {
		// The attribute value becomes the name, which the caller then overwrites with ON or OFF.
		return new DiagnosticsItem(attribute.getValue(),"",DesiredDestination.Custom);
	}
}
