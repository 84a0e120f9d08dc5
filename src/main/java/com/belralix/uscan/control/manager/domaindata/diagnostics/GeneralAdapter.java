/*
 * Builds the code-reading results for a selected diagnostics module: one synthetic header item
 * whose children are the stored codes, a progress message or a result message. fill picks the
 * activity log entry to show: an explicitly selected one, a scan now running on this module, or
 * the module's last logged entry. Each path ends in loadGeneralDiagnosticsItemData, which needs a
 * selected log entry on the data. Afterwards fill copies the vehicle's read and erase indices onto
 * the displayed module and derives whether erasing is allowed. Root masking is disabled, while the
 * permission checks still consult the module.
 */
package com.belralix.uscan.control.manager.domaindata.diagnostics;

import android.content.Context;
import android.content.res.Resources;

import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.LazyForeignCollection;
import com.belralix.uscan.R;
import com.belralix.uscan.control.event.DiagnosticsNavigationEvent;
import com.belralix.uscan.control.manager.DomainDataManager;
import com.belralix.uscan.control.manager.domaindata.DiagnosticsItemDataDomain;
import com.belralix.uscan.control.manager.domaindata.VehicleProfileDataDomain;
import com.belralix.uscan.control.storage.ActivityLogStore;
import com.belralix.uscan.control.storage.DiagnosticsItemStore;
import com.belralix.uscan.model.ActivityLogEntry;
import com.belralix.uscan.model.ActivityLogProcess;
import com.belralix.uscan.model.DiagnosticsItem;
import com.belralix.uscan.model.DiagnosticsItemCategory;
import com.belralix.uscan.model.DiagnosticsModule;
import com.belralix.uscan.model.VehicleModuleXRef;
import com.belralix.uscan.util.UScanConvert;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

public class GeneralAdapter extends DesiredDestinationAdapter {

	@Override
	public void fill(Context context, Map<String, String> dataFields, 
					 DomainDataManager domainDataManager,
                     DiagnosticsItemStore diagnosticsItemStore, Resources resources, 
                     DiagnosticsItemDataDomain.Data data) throws Exception {
        // With an entry already selected, a scan in progress is shown as progress. Otherwise the
        // selected item is re-fetched from the store by the entry's item ID. The results list is
        // built only for READCODES entries, so other processes leave data without items.
        if(data.getSelectedActivityLogEntry() != null)
        {
            ActivityLogEntry selectedActivityLogEntry = data.getSelectedActivityLogEntry();
            // lets see where it came from if it was from the list or whether it was from a running activity
            if (selectedActivityLogEntry.getLogEntryResultState() == ActivityLogEntry.LogEntryResultState.Scanning)
            {
                // the activity on the summary object selected is also the one being run
                scanningLoad(selectedActivityLogEntry, diagnosticsItemStore, resources, data);
            }
            else
            {
                data.setSelectedDiagnosticsItem(diagnosticsItemStore.getItemById(selectedActivityLogEntry.getDiagnosticsItem().getId()));
                if(selectedActivityLogEntry.getProcess().getId().equals("READCODES"))
                    loadGeneralDiagnosticsItemData(data, diagnosticsItemStore, resources);
            }
        }
        else
        {
            // check to see if this is a running item
            ActivityLogEntry activityLogEntry = data.getSelectedVehicle().getLastLogEntry();
            boolean running = false;
            if(activityLogEntry != null)
                if((activityLogEntry.getLogEntryResultState() == ActivityLogEntry.LogEntryResultState.Scanning))
                {
                    ActivityLogProcess process = activityLogEntry.getProcess();
                    // Counts as running only for a READCODES or ERASECODES scan on the same
                    // module, compared by ID, as the selected item.
                    if((process.getId().equals("READCODES") || process.getId().equals("ERASECODES")) &&
                            (activityLogEntry.getDiagnosticsItem().getModule().getId().equals(data.getSelectedDiagnosticsItem().getModule().getId())))
                        running = true;
                }

            if(running)
            {
                // the activity on the summary object selected is also the one being run
                data.setSelectedActivityLogEntry(activityLogEntry);
                scanningLoad(activityLogEntry, diagnosticsItemStore, resources, data);
            }
            else
            {
                runVehicleModuleXRefLoad(context, data, resources, domainDataManager, diagnosticsItemStore);
            }
        }

        DiagnosticsModule displayModule = data.getSelectedDiagnosticsItem().getModule();

        // The first vehicle module whose ID matches supplies the indices; with no match, the
        // module keeps whatever indices it already had.
        for (VehicleModuleXRef vehicleModuleXRef : data.getSelectedVehicle().getModules())
            if(vehicleModuleXRef.getModule().getId().equals(displayModule.getId()))
            {
                displayModule.setVehicleCodeIndices(vehicleModuleXRef.getReadIndex(), vehicleModuleXRef.getEraseIndex());
                break;
            }

        // Erasing is allowed for any erase index except Integer.MIN_VALUE.
        data.setEraseIsAllowed(displayModule.getEraseCodesIndex() != Integer.MIN_VALUE);
	}
	
	/**
	 * Overridden as a no-op, so the root item keeps its text even when a required permission is
	 * missing; the requirement flags are still recorded on the data.
	 */
	@Override
	protected void maskRootItem(final Resources resources,final DiagnosticsItemDataDomain.Data data,final DiagnosticsItem rootItem)
	{
		// do nothing - we don't want the root item masked
	}
	
	/**
	 * The permission checks for the root item try its module ID before its license category.
	 */
	@Override
	protected boolean useModuleForRootItemLicenseCheck()
	{
		return true;
	}
	
    /**
     * Forwards to loadGeneralDiagnosticsItemData, which reads the entry from data, so the entry
     * must already be selected there.
     */
    private void scanningLoad(ActivityLogEntry activityLogEntry, DiagnosticsItemStore diagnosticsItemStore, Resources resources, DiagnosticsItemDataDomain.Data data)
    {
        loadGeneralDiagnosticsItemData(data, diagnosticsItemStore, resources);
    }

    /**
     * Finds the selected vehicle's module record for the selected item's module. If that record
     * has a last log entry, the entry is reloaded by ID from the ActivityLogStore, and it and its
     * diagnostics item become the selection before the list is built. With no matching module or
     * no last entry, nothing is added to data.
     */
    private void runVehicleModuleXRefLoad(Context context, DiagnosticsItemDataDomain.Data data, Resources resources, DomainDataManager domainDataManager, DiagnosticsItemStore diagnosticsItemStore)
    {
        VehicleModuleXRef 		  moduleRef      = null;
        VehicleProfileDataDomain  vpDataDomain   = (VehicleProfileDataDomain)domainDataManager.getDataDomain("VehicleProfileDataDomain");
        VehicleProfileDataDomain.Data vehicleProfileData = vpDataDomain.getData();

        for(VehicleModuleXRef ref : vehicleProfileData.getSelectedVehicle().getModules())
            if(ref.getModule().getId().equals(data.getSelectedDiagnosticsItem().getModule().getId()))
            {
                moduleRef = ref;
                break;
            }

        if(moduleRef != null)
        {
            if(moduleRef.getLastLogEntry() != null)
            {
                ActivityLogEntry activityLogEntry = ActivityLogStore.getActivityLogStore(context).getEntryById(moduleRef.getLastLogEntry().getId());
                data.setSelectedDiagnosticsItem(diagnosticsItemStore.getItemById(activityLogEntry.getDiagnosticsItem().getId()));
                data.setSelectedActivityLogEntry(activityLogEntry);
                loadGeneralDiagnosticsItemData(data, diagnosticsItemStore, resources);
            }
        }
    }

    private void loadGeneralDiagnosticsItemData(DiagnosticsItemDataDomain.Data data, DiagnosticsItemStore diagnosticsItemStore, Resources resources)
    {
        // Callers must have selected an entry, since its end date and state are read directly.
        ActivityLogEntry activityLogEntry  = data.getSelectedActivityLogEntry();
        DiagnosticsItem  selectedDiagnosticsItem = data.getSelectedDiagnosticsItem();
        DiagnosticsItem  dtc = null;

        activityLogEntry.setScanDisplayString(UScanConvert.leoDateToLastScannedDisplay(resources, activityLogEntry.getEndDate()));
        // The header is a fresh Custom item with an empty child list and the NORMAL category; it
        // is the only item this method adds to data.
        dtc = new DiagnosticsItem();
        dtc.setNavigationDestination(DiagnosticsNavigationEvent.DesiredDestination.Custom);
        dtc.setChildren(new ArrayList<DiagnosticsItem>());
        dtc.setDiagnosticsItemCategory(new DiagnosticsItemCategory("NORMAL"));

        // While scanning, the header shows only the scan display string and a reading or erasing
        // message. Otherwise its name is prefixed with the last-run label and its children come
        // from the stored codes.
        if (activityLogEntry.getLogEntryResultState() == ActivityLogEntry.LogEntryResultState.Scanning)
        {
            data.setIsRunningOnSelectedVehicle(true);
            dtc.setName(activityLogEntry.getScanDisplayString());
            fillScanningGeneralResults(resources, dtc, activityLogEntry.getProcess());
        }
        else
        {
            dtc.setName(resources.getString(R.string.SID_HEADER_LAST_RUN) + " " + activityLogEntry.getScanDisplayString());
            fillGeneralResultsFromStore(diagnosticsItemStore, resources, activityLogEntry, selectedDiagnosticsItem, dtc);
        }

        data.addItem(dtc);
    }

    private void fillScanningGeneralResults(final Resources resources,final DiagnosticsItem dtc,final ActivityLogProcess process)
    {
        // Any process other than ERASECODES shows the reading message.
        if (process.getId().equals("ERASECODES"))
            dtc.addChild(createCustomDiagnosticsItem(resources.getString(R.string.SID_MSG_ERASING)));
        else
            dtc.addChild(createCustomDiagnosticsItem(resources.getString(R.string.SID_MSG_READING)));
    }

    private void fillGeneralResultsFromStore(DiagnosticsItemStore diagnosticsItemStore,
                                             Resources            resources         ,
                                             ActivityLogEntry     activityLogEntry  , 
                                             DiagnosticsItem      selectedDtc       ,
    		                                 DiagnosticsItem      rootDtc)
    {
        // If either the selected item or the entry is missing, the header gets just the
        // no-codes-found message.
        if (selectedDtc != null && activityLogEntry != null)
        {
            Collection<? extends DiagnosticsItem> children = selectedDtc.getChildren();
            
            // lazy collection: iterate it and close the underlying iterator
            if (children instanceof LazyForeignCollection<?,?>)
            {
            	LazyForeignCollection<? extends DiagnosticsItem,?> lzfc = (LazyForeignCollection<? extends DiagnosticsItem,?>)children;
            	
                CloseableIterator<? extends DiagnosticsItem> itr = lzfc.iterator();
                while (itr.hasNext())
                	rootDtc.addChild(itr.next());
                
                try
                {
                	itr.close();
                } catch (SQLException e) { }
            }
            else
            {
            	// an empty collection is loaded from the store instead
	            if (children.size() == 0)
	            	children = diagnosticsItemStore.getChildren(selectedDtc);
	            
	            for (DiagnosticsItem dtc : children)
	                rootDtc.addChild(dtc);
            }

            // if there were no codes, show the result message instead
            if (rootDtc.getChildCount() == 0)
            {
            	String noCodesMsg;
                ActivityLogEntry.LogEntryResultState resultState = activityLogEntry.getLogEntryResultState();
                // Complete and Passed both show no codes found, a still-scanning entry shows the
                // scanning message, and every other state shows the entry's own description as the
                // result.
                switch(resultState)
                {
                    case Complete:
                    case Passed:
                    {
                        noCodesMsg = resources.getString(R.string.SID_MSG_NO_CODES_FOUND); 
                        break;
                    }
                    case Scanning:
                    {
                        noCodesMsg = resources.getString(R.string.SID_MSG_SCANNING); 
                        break;
                    }                                	
                    default:
                    {
                        noCodesMsg = activityLogEntry.getDescription();
                        break;
                    }
                }
                rootDtc.addChild(createCustomDiagnosticsItem(noCodesMsg)); 
            }
        }
        else
        	rootDtc.addChild(createCustomDiagnosticsItem(resources.getString(R.string.SID_MSG_NO_CODES_FOUND)));
    }

    /**
     * Builds a message-only child with an empty second field and the Custom destination.
     */
    private DiagnosticsItem createCustomDiagnosticsItem(String name)
    {
        return new DiagnosticsItem(name, "", DiagnosticsNavigationEvent.DesiredDestination.Custom);
    }

}
