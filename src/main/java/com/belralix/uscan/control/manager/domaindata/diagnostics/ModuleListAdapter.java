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
import com.belralix.uscan.model.VehicleModuleXRef;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * A custom module adapter for our module list.  This module list
 * is used to decide the code display type after a module is selected.
 */
public class ModuleListAdapter extends DesiredDestinationAdapter {

	/**
	 * Module lists need no masking.
	 */
	@Override
	protected void maskData(Resources resources, Data viewData, boolean isMasked, boolean isHidden, boolean isLocked) {

    }
	
	/**
	 * Order all the modules based on whether the current command is to
	 * read codes, erase codes, or look up codes.
	 */
	@Override
	public void fill(Context context, Map<String,String> parameters, DomainDataManager domainDataManager, DiagnosticsItemStore store, 
			Resources resources, Data viewData) throws Exception {
		
		// The selected vehicle is assumed to be set. A null module list adds no module items, and
		// in read mode it also skips the Quickcheck entry.
		Collection<VehicleModuleXRef> vehicleModules = viewData.getSelectedVehicle().getModules();
		if (vehicleModules != null) {
			// Every destination other than ReadCodes and EraseCodes falls through to the lookup
			// list. That includes Custom and any value added later.
			DesiredDestination destination = viewData.getSelectedDiagnosticsItem().getNavigationDestination();
			if (destination == DesiredDestination.ReadCodes) {
				processForReadCodes(resources, vehicleModules, viewData);
			} else if (destination == DesiredDestination.EraseCodes) {
				processForEraseCodes(resources, vehicleModules,viewData);
			} else {
				processForModuleLookup(resources, vehicleModules,viewData);
			}
		}

        //While module discovery is running, show a placeholder item at the top.
	    ActivityLogEntry logEntry = viewData.getSelectedVehicle().getLastLogEntry();
	    // This runs after the module list is built, so inserting at index 0 puts the discovering
	    // placeholder above all module items.
	    if (logEntry != null && logEntry.getLogEntryResultState() == LogEntryResultState.Scanning) {
			// Only the module discovery process gets the placeholder. Other processes that are
			// still scanning leave the list unchanged.
			if (logEntry.getProcess().getId().equals("DISCOVERMODULES")) {
				viewData.setIsRunningOnSelectedVehicle(true);
				viewData.insertItem(0, new DiagnosticsItem(resources.getString(R.string.SID_MSG_DISCOVERING_MODULES),"",DesiredDestination.Custom));
			}
	    }
	}
	
	/**
	 * Orders all modules that allow code lookup.
	 */
	private void processForModuleLookup(Resources resources, Collection<VehicleModuleXRef> vehicleModules, Data viewData) {
		if (vehicleModules != null) {
			List<VehicleModuleXRef> displayModules = new ArrayList<VehicleModuleXRef>();
			for(VehicleModuleXRef moduleXRef : vehicleModules) {
				boolean isChecked = moduleXRef.getIsLookupAllowed(); 
				if (isChecked) {
					displayModules.add(moduleXRef);
				} 
			}
			// Collections.sort is stable, so modules with equal lookup indices keep the order the
			// vehicle's collection returned them in.
			Collections.sort(displayModules, new CompareForLookupCodes());
			
			/**
			 * Now, map these modules to diagnostic items
			 */
			for(VehicleModuleXRef displayModuleXRef : displayModules) {
				viewData.addItem(moduleXRefToGeneralDiagnosticsItem(displayModuleXRef, DesiredDestination.CodeLookup));
			}
		}
	}
	
	/**
	 * Orders all modules that allow read codes.
	 */
	private void processForReadCodes(Resources resources, Collection<VehicleModuleXRef> vehicleModules,Data viewData) {
		if (vehicleModules != null) {
			List<VehicleModuleXRef> displayModules = new ArrayList<VehicleModuleXRef>();
			for(VehicleModuleXRef moduleXRef : vehicleModules) {
				boolean isChecked = moduleXRef.getIsReadAllowed(); 
				if (isChecked) {
					displayModules.add(moduleXRef);
				} 
			}
			Collections.sort(displayModules, new CompareForReadCodes());
			
			/**
			 * Now, map these modules to diagnostic items
			 */
			for(VehicleModuleXRef displayModuleXRef : displayModules) {
				// Each module gets its sort index copied onto its item (see
				// moduleXRefToGeneralDiagnosticsItem), so later screens keep the same read and
				// erase numbering.
				viewData.addItem(moduleXRefToGeneralDiagnosticsItem(displayModuleXRef, DesiredDestination.General));
			}
		}
		
		//Adds special Quickcheck item
		DiagnosticsItem quickcheckItem = new DiagnosticsItem(resources.getString(R.string.SID_HEADER_QUICKCHECK),"",DesiredDestination.QuickCheck);
		// This is added after the sorted modules, so Quickcheck is always the last item in read
		// mode.
		viewData.addItem(quickcheckItem);
	}
	
	/**
	 * Orders all modules that allow erase codes.
	 */
	private void processForEraseCodes(Resources resources, Collection<VehicleModuleXRef> vehicleModules, Data viewData) {
		if (vehicleModules != null) {
			List<VehicleModuleXRef> displayModules = new ArrayList<VehicleModuleXRef>();
			for(VehicleModuleXRef moduleXRef : vehicleModules) {
				boolean isChecked = moduleXRef.getIsEraseAllowed(); 
				if (isChecked) {
					displayModules.add(moduleXRef);
				} 
			}
			Collections.sort(displayModules, new CompareForEraseCodes());
			
			/**
			 * Now, map these modules to diagnostic items
			 */
			for(VehicleModuleXRef displayModuleXRef : displayModules) {
				// Erase items use Custom as their destination, so they do not share the General
				// navigation used by read items.
				viewData.addItem(moduleXRefToGeneralDiagnosticsItem(displayModuleXRef, DesiredDestination.Custom));
			}
		}
	}
	
	/**
	 * Map a module xref to a diagnostics item.
	 * 
	 * @param moduleXRef the xref to map
	 * @param desiredDestination the next view to go to for this xref
	 * @return the resulting diagnostics item
	 */
	private DiagnosticsItem moduleXRefToGeneralDiagnosticsItem(VehicleModuleXRef moduleXRef, DesiredDestination desiredDestination) {
		DiagnosticsItem newDiagnosticsItem = new DiagnosticsItem(moduleXRef.getName(), "", desiredDestination);
		newDiagnosticsItem.setModule(moduleXRef.getModule());
		// Both indices are set whatever the destination, so getModule() must be non-null for every
		// listed xref.
		newDiagnosticsItem.getModule().setVehicleCodeIndices(moduleXRef.getReadIndex(), moduleXRef.getEraseIndex());
		return newDiagnosticsItem;
	}
	
	/**
	 * Compares modules by their lookup index to provide an
	 * ascending order.
	 *
	 */
	public static class CompareForLookupCodes implements Comparator<VehicleModuleXRef>
	{
		public int compare(VehicleModuleXRef left, VehicleModuleXRef right) {
			// This gives ascending order by plain subtraction. For example, index 2 against 5
			// gives -3, so index 2 sorts first.
			return left.getLookupIndex() - right.getLookupIndex();
	    }
	}	

	/**
	 * Compares modules by their read index to provide an
	 * ascending order.
	 *
	 */
	public static class CompareForReadCodes implements Comparator<VehicleModuleXRef>
	{
		public int compare(VehicleModuleXRef left, VehicleModuleXRef right) {
			return left.getReadIndex() - right.getReadIndex();
	    }
	}

	/**
	 * Compares modules by their erase index to provide an
	 * ascending order.
	 *
	 */
	public static class CompareForEraseCodes implements Comparator<VehicleModuleXRef>
	{
		public int compare(VehicleModuleXRef left, VehicleModuleXRef right) {
			return left.getEraseIndex() - right.getEraseIndex();
	    }
	}
}
