package com.belralix.uscan.control.manager.activitylog.discovermodules;

import com.belralix.leolibrary.entities.DTCLookupModuleList;
import com.belralix.leolibrary.entities.EraseDTCsModuleList;
import com.belralix.leolibrary.entities.ModuleListEntry;
import com.belralix.leolibrary.entities.ReadDTCsModuleList;
import com.belralix.leolibrary.entities.VehicleProfile;
import com.belralix.uscan.control.manager.ActivityLogManager;
import com.belralix.uscan.control.manager.activitylog.ActivityLogEntryProcess;
import com.belralix.uscan.control.manager.activitylog.IntegrationAsyncResult;
import com.belralix.uscan.control.storage.VehicleStore;
import com.belralix.uscan.model.ActivityLogEntry;
import com.belralix.uscan.model.DiagnosticsItem;
import com.belralix.uscan.model.Vehicle;
import com.belralix.uscan.model.VehicleModuleXRef;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Integrates the DVDB data from discover modules.  Class is responsible for loading the module data
 *   holding it in memory and then saving it.
 */
public class DiscoverModulesIntegrator implements ActivityLogEntryProcess.DVDBIntegrator {

    private IntegrationAsyncResult mResult;
    private ActivityLogEntryProcess mProcess;
    private StringBuilder mActivityLogDescription;

    @Override
    public IntegrationAsyncResult onIntegrate(Vehicle vehicle, ActivityLogEntry activityLogEntry, DiagnosticsItem diagnosticsItem) {
        // A new result is made on every call, so nothing carries over from an earlier integration.
        // Any exception from parsing or saving becomes the error state. Only a successful save
        // sets the complete state.
        mResult = new IntegrationAsyncResult();
        try {
            mActivityLogDescription = new StringBuilder();
            parseDVDBData(vehicle);

            // Once the vehicle data has been read, then can update the flag.
            if(vehicle.getIsUpgradeRequired()) {
                // This is reached only when parsing did not throw, so a failed parse leaves the
                // upgrade flag as it was.
                vehicle.setIsUpgradeRequired(false);
            }

            saveVehicle(vehicle);

        } catch (Exception exc) {
            mResult.setResultToErrorState();
        }

        return mResult;
    }

    @Override
    public void cleanUpFromCancel() {

    }

    /**
     * The joined module names become the result text, tagged "discover_modules". If
     * saveVehicleModules returns false, no state is set here.
     */
    private void saveVehicle(Vehicle vehicle) {
        // Attempt to save the vehicle.
        final ActivityLogManager activityLogManager = ActivityLogManager.getManager(null);
        VehicleStore vehicleStore = VehicleStore.getVehicleStore(activityLogManager.getContext());
        if(vehicleStore.saveVehicleModules(vehicle)) {
           // Successfully saved, saving the DVDB data to the database is the last step.
           mResult.setResultToCompleteState(mActivityLogDescription.toString(), "discover_modules");
        }
    }

    /**
     * Parse the status of the DVDB and create new data for this vehicle.  The order is very important
     * because the read module list is the total size of all the modules on the vehicle so the erase and 
     * lookup codes on the vehicle may not be supported for every module.
     *
     * @param vehicle the vehicle being updated.
     * @throws Exception exception that may occur while loading the module data.
     */
    private void parseDVDBData(final Vehicle vehicle) throws Exception {

        final VehicleProfile vehicleProfile = new VehicleProfile();
        vehicleProfile.load();
        // The profile is loaded and attached before any module list is touched, so a load failure
        // throws before the vehicle's modules are replaced.
        vehicle.setProfile(vehicleProfile);

        // Retrieve the lists.  The read module list should be the largest list.
        final ReadDTCsModuleList readModuleList = new ReadDTCsModuleList();
        final EraseDTCsModuleList eraseModuleList = new EraseDTCsModuleList();
        final DTCLookupModuleList lookupModuleList = new DTCLookupModuleList();

        final List<ModuleListEntry> moduleEntryList = readModuleList.getModuleList();
        final List<ModuleListEntry> eraseEntryList = eraseModuleList.getModuleList();
        final List<ModuleListEntry> lookupEntryList = lookupModuleList.getModuleList();

        final List<ModuleListEntry> checkedEraseEntryList = new LinkedList<ModuleListEntry>();
        final List<ModuleListEntry> checkedLookupEntryList = new LinkedList<ModuleListEntry>();

        // Harvest all the ids and names from the module lists.  This will set the read index correctly,
        //    and try to create the index for erase and lookup too.

        // Harvest the ids and names for the read list and try to set the index for this.
        vehicle.setModules(new ArrayList<VehicleModuleXRef>(moduleEntryList.size()));
        // This counts only entries that have a module, so it is the position among the kept
        // entries, not the raw list position. For example, [A, no-module, B] gives A 0 and B 1.
        int readIndex = 0;
        for(ModuleListEntry readEntry : moduleEntryList) {
            // Make sure the entry is valid and has a module.
            if(readEntry.getModule() != null) {
                // Harvest the name and ID from this entry.
                VehicleModuleXRef vehicleModuleXRef = VehicleModuleXRef.createFromModuleListEntry(readEntry);
                vehicleModuleXRef.setReadIndex(readIndex);

                // Test for the erase index for the module.  This will only be set if the erase codes list has an item
                // with the same module id.
                int eraseIndex = 0;
                for(ModuleListEntry eraseEntry : eraseEntryList) {
                    // The first erase entry with the same module id wins. Its raw position in the
                    // erase list becomes the erase index. Unlike the read entry, the erase entry's
                    // module is not null-checked.
                    if(eraseEntry.getModule().getModule() == readEntry.getModule().getModule()) {
                        // Add the enry to the list that has been checked.
                        checkedEraseEntryList.add(eraseEntry);
                        vehicleModuleXRef.setEraseIndex(eraseIndex);
                        break;
                    }
                    eraseIndex++;
                }

                // Test for the lookup index for this item.  Only be set if the module id matches.
                int lookupIndex = 0;
                for(ModuleListEntry lookupEntry : lookupEntryList) {
                    if(lookupEntry.getModule().getModule() == readEntry.getModule().getModule()) {
                        // Add the entry to the list that has been checked.
                        checkedLookupEntryList.add(lookupEntry);
                        vehicleModuleXRef.setLookupIndex(lookupIndex);
                        break;
                    }
                    lookupIndex++;
                }

                // Append to the log entry summary for this activity log entry.
                if(vehicle.getModules().size() > 0) {
                    mActivityLogDescription.append(", ");
                }
                mActivityLogDescription.append(vehicleModuleXRef.getName());

                // Add the cross reference for the read index update for this item.
                vehicle.addModule(vehicleModuleXRef);
                readIndex++;
            }
        }

        // Create the erase codes entries in the modules.  This should only create cross references that
        //   were not already created from the read module list.
        int eraseIndex = 0;
        for(ModuleListEntry eraseEntry : eraseEntryList) {
            // These are the entries in the erase list that were not checked in the read list step.
            if(!checkedEraseEntryList.contains(eraseEntry)) {
                // This entry was not already added in the read entry step.
                VehicleModuleXRef vehicleModuleXRef = VehicleModuleXRef.createFromModuleListEntry(eraseEntry);
                vehicleModuleXRef.setEraseIndex(eraseIndex);

                // Append this information to the log entry summary.
                if(vehicle.getModules().size() > 0) {
                    mActivityLogDescription.append(", ");
                }
                mActivityLogDescription.append(vehicleModuleXRef.getName());

                // Add this item to the list, there is no read index.
                vehicle.addModule(vehicleModuleXRef);
            }
            // This advances for every entry, matched or not, so it stays the raw erase-list
            // position, the same meaning the read pass used.
            eraseIndex++;
        }

        // Create the lookup codes entries that were not already checked from the read list.
        int lookupIndex = 0;
        for(ModuleListEntry lookupEntry : lookupEntryList) {
            // The erase pass never marks lookup entries as checked. A module in both the erase and
            // lookup lists but not in the read list therefore gets two separate cross references.
            if(!checkedLookupEntryList.contains(lookupEntry)) {
                VehicleModuleXRef vehicleModuleXRef = VehicleModuleXRef.createFromModuleListEntry(lookupEntry);
                vehicleModuleXRef.setLookupIndex(lookupIndex);

                // Append this information to the log entry summary.
                if(vehicle.getModules().size() > 0) {
                    mActivityLogDescription.append(", ");
                }
                mActivityLogDescription.append(vehicleModuleXRef.getName());

                // Add this item to the list of the indexs, there is no read or erase index.
                vehicle.addModule(vehicleModuleXRef);
            }
            lookupIndex++;
        }

        // Finally, update the modules have been read.
        vehicle.setModulesHaveBeenRead(true);
    }

    @Override
    public void setProcess(ActivityLogEntryProcess process) {
        mProcess = process;
    }
}
