package com.belralix.uscan.control.manager.domaindata;

import android.content.Context;
import android.util.Log;

import com.belralix.uscan.AppConstants;
import com.belralix.uscan.Brand;
import com.belralix.uscan.control.manager.DomainDataManager;
import com.belralix.uscan.control.storage.MaintenanceStore;
import com.belralix.uscan.control.storage.VehicleStore;
import com.belralix.uscan.model.MaintenanceRecord;
import com.belralix.uscan.model.MaintenanceScheduleItem;
import com.belralix.uscan.model.ServicePlanEntry;
import com.belralix.uscan.model.ServicePlanGroup;
import com.belralix.uscan.model.ServiceRecord;
import com.belralix.uscan.model.ServiceRecordGroup;
import com.belralix.uscan.model.Vehicle;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Builds the service plan for the vehicle selected in "VehicleProfileDataDomain" and publishes it
 * as display groups in Data.
 */
public class ServicePlanSubDomain extends KeyedDataSubDomain<ServicePlanSubDomain.Data> {

    public static final String KEY = "ServicePlanDataDomain";
    /**
     * Number of future entries generated for each maintenance record. Entries dated before now are
     * dropped later, so fewer may be stored.
     */
    private final static int SCHEDULE_ITEM_COUNT = 3;

    public static class Data extends SelectedVehicleData {

        private List<ServicePlanGroup> mServicePlanGroups;

        public void setServicePlanGroups(List<ServicePlanGroup> group) {
        	mServicePlanGroups = group;
        }
        
        public List<ServicePlanGroup> getServicePlanGroups() {
            return mServicePlanGroups;
        }

        /**
         * Snapshot of the profile domain's current vehicle and lock flag. The group list starts
         * empty, so a Data that never gets a plan still returns a list.
         */
        public Data(VehicleProfileDataDomain _sourceDomain) {
        	setSelectedVehicle(_sourceDomain.getData().getSelectedVehicle());
        	setIsDVDBLocked(_sourceDomain.getData().getIsDVDBLocked());
        	mServicePlanGroups = new ArrayList<>();
        }
    }

    @Override
    public String getKey() {
        return KEY;
    }

    @Override
    public void doInBackground(Context context) {
        // The cast requires the domain registered under this key to be a VehicleProfileDataDomain;
        // anything else throws ClassCastException.
        VehicleProfileDataDomain vehicleProfileDataDomain = (VehicleProfileDataDomain) DomainDataManager.getDomainDataManager(context).getDataDomain("VehicleProfileDataDomain");
        boolean gotData = false;
        // Every path assigns a fresh Data, so readers always see the current vehicle. The result
        // state is true only when the plan step finished without an exception.
        if(vehicleProfileDataDomain.getResultState()) {
            // Get the vehicle
            Vehicle vehicle = vehicleProfileDataDomain.getData().getSelectedVehicle();
            if(vehicle != null) {
                try {
                    Data data = new Data(vehicleProfileDataDomain);
                    // Only ALLSTATE computes groups; other brands keep the empty list and still
                    // report success.
                    if(AppConstants.SELECTEDBRAND == Brand.ALLSTATE)
                        data.setServicePlanGroups(getServicePlan(context, vehicle));

                    mData = data;
                    gotData = true;

                }
                catch (Exception e){
                    // Any exception while building the plan yields an empty group list and a
                    // failed result state.
                    gotData = false;
                    mData = new Data(vehicleProfileDataDomain);
                }
            }
            else{
                mData = new Data(vehicleProfileDataDomain);
            }
        }
        else{
            mData = new Data(vehicleProfileDataDomain);
        }
        setResultState(gotData);
    }


    /**
     * Calculates the number of miles a vehicle is being driven every day.
     * @param _vehicle A vehicle whose miles need to be calculated.
     * @return The number of miles the vehicle is driven every day.
     */
    public float getMilesDrivenPerDay(Vehicle _vehicle) {
        // Unit codes 0/1/2 are weekly/monthly/annual; any other code returns 0. 30.4375 is 365.25
        // / 12 days per month. Example: 12000 a year gives 12000 / 365.242 ≈ 32.9 miles per day.
        float mileageInDays = 0.0f;
        switch(_vehicle.getAverageMilesUnit()) {
        case 0: // Weekly
            mileageInDays = _vehicle.getAverageMiles() / 7.0f;
            break;
        case 1: // Monthly
            mileageInDays = _vehicle.getAverageMiles() / 30.4375f;
            break;
        case 2: // Annually
            mileageInDays = _vehicle.getAverageMiles() / 365.242f;
            break;
        }
        return mileageInDays;
    }

    /**
     * Calculates the number of miles a vehicle is being driven every month.
     * @param _vehicle A vehicle whose miles need to be calculated.
     * @return The number of miles the vehicle is driven every month.
     */
    public float getMilesDrivenPerMonth(Vehicle _vehicle) {
        // Weekly counts as exactly 4 weeks per month, so 100 a week gives 400. 12000 a year gives
        // 1000. An unknown unit returns 0.
        float milesPerMonth = 0.0f;
        switch(_vehicle.getAverageMilesUnit()) {
        case 0: // Weekly
            milesPerMonth = _vehicle.getAverageMiles() * 4.0f;
            break;
        case 1: // Monthly
            milesPerMonth = _vehicle.getAverageMiles();
            break;
        case 2: // Annually
            milesPerMonth = _vehicle.getAverageMiles() / 12.0f;
            break;
        }
        return milesPerMonth;
    }

    /**
     * Returns the service plan for specified vehicle grouped by date.
     * @param vehicle The vehicle whose service plan needs to be determined.
     * @return The service plan for the vehicle.
     */
    public List<ServicePlanGroup> getServicePlan(Context context, Vehicle vehicle) {
    	// After the fixed expiration nothing is shown, and the recalculate flag is cleared so no
    	// rebuild happens later.
    	if (isServiceScheduleExpired()) {
    		vehicle.setRecalculateServicePlan(false);
    		return new ArrayList<ServicePlanGroup>();
    	}
    	
        // The flag is cleared before the rebuild so the updateVehicle call at the end of the
        // rebuild already sees it false.
        if(vehicle.getRecalculateServicePlan()) {
            // The service plan has changed. Rebuild the service plan
            vehicle.setRecalculateServicePlan(false);
            rebuildServicePlan(context, vehicle, true);
        }

        // Sorting a copy leaves the vehicle's own collection in its original order. The order
        // comes from ServicePlanEntry's natural ordering.
        List<ServicePlanEntry> servicePlanEntries = new ArrayList<ServicePlanEntry>(vehicle.getServicePlan());
        Collections.sort(servicePlanEntries);       // Sort the schedule

        // Filter out service plan entries for which there is an entry not overdue
        List<ServicePlanEntry> filteredServicePlanEntries = new ArrayList<ServicePlanEntry>();
        // For each RecNo, every Overdue entry is kept plus the first non-overdue one in sorted
        // order. Example: Overdue, Overdue, X, Y with the same RecNo keeps the first three.
        for(ServicePlanEntry servicePlanEntry : servicePlanEntries) {
            if(!findUpcomingServiceByRecNo(filteredServicePlanEntries, servicePlanEntry.getRecNo())) {
                filteredServicePlanEntries.add(servicePlanEntry);
            }
        }

        List<ServicePlanGroup> vehicleServicePlanGroups = new ArrayList<ServicePlanGroup>();

        // Entries with the same millisecond date share a group when both allow grouping. A group
        // takes its date from the entry that created it.
        for(ServicePlanEntry servicePlanEntry : filteredServicePlanEntries) {
            // Check if there is a group for the entry
            if(!addEntryToExistingGroup(vehicleServicePlanGroups, servicePlanEntry)) {
                // New group
                ServicePlanGroup group = new ServicePlanGroup(servicePlanEntry.getDate());
                group.add(servicePlanEntry);
                vehicleServicePlanGroups.add(group);
            }
        }

        // Get the service plan entries that should be displayed
        List<ServicePlanGroup> displayServicePlanGroups = new ArrayList<ServicePlanGroup>();
        // If no group passes the range check but groups exist, the first group in sorted order is
        // still shown. The result is empty only when there are no groups.
        for(ServicePlanGroup servicePlanGroup : vehicleServicePlanGroups) {
            if(isInDisplayRange(vehicle, servicePlanGroup)) {
                displayServicePlanGroups.add(servicePlanGroup);
            }
        }

        // Check if there is at least one service plan entry
        if((displayServicePlanGroups.size() == 0) && (vehicleServicePlanGroups.size() > 0)) {
            // There are no upcoming service plans in the display range
            displayServicePlanGroups.add (vehicleServicePlanGroups.get(0));       // Get first item
        }
        return displayServicePlanGroups;
    }

    /**
     * Checks if a service plan group should be display to the user, given the current mileage of a
     * vehicle.
     * @param vehicle The vehicle whose mileage is used tk determine if the service should be displayed.
     * @param servicePlanGroup The service plan group.
     * @return TRUE if the service should be displayed, FALSE otherwise.
     */
    private boolean isInDisplayRange(Vehicle vehicle, ServicePlanGroup servicePlanGroup) {
        // Despite its name, the threshold is a number of days (100). Only the group's first entry
        // is checked.
        final int AVG_MILE_THRESHOLD = 100;
        ServicePlanEntry firstServicePlanEntry = servicePlanGroup.get(0);
        // Mileage-based target 30000 shows from 25000 miles on. Date-based entries carry mileage 0
        // and skip this check.
        if((firstServicePlanEntry.getMileage() > 0) && (vehicle.getMileage() >= (firstServicePlanEntry.getMileage() - 5000))) {
            // Add it only if it is within 5000 miles from the vehicle mileage
            return true;
        }
        // The date window applies only to entries not based on mileage. Any date before now + 100
        // days passes, including past dates.
        if(!firstServicePlanEntry.getBasedOnMileage()) {
            // Is within the days threshold?
            Calendar calendar = Calendar.getInstance();     // Get the current date
            calendar.add(Calendar.DAY_OF_MONTH, AVG_MILE_THRESHOLD);         // Add a threshold of days
            Date minDate = calendar.getTime();
            if(firstServicePlanEntry.getDate().before(minDate)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Adds the entry to the first group with an identical date when both allow grouping. On false
     * the caller starts a new group.
     */
    private boolean addEntryToExistingGroup(List<ServicePlanGroup> vehicleServicePlanGroups, ServicePlanEntry servicePlanEntry) {
        // Only include if grouping is allowed
        if(servicePlanEntry.allowItemGrouping()) {
            for(ServicePlanGroup servicePlanGroup : vehicleServicePlanGroups) {
                // Only for groups that allow grouping
                if(servicePlanGroup.allowItemGrouping() && (servicePlanGroup.getDate().getTime() == servicePlanEntry.getDate().getTime())) {
                    servicePlanGroup.add(servicePlanEntry);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Same grouping rule as for plan entries: identical millisecond date, both allowing grouping,
     * first match wins.
     */
    private boolean addEntryToExistingGroup(List<ServiceRecordGroup> vehicleServiceHistoryGroups, ServiceRecord serviceRecord) {
        if(serviceRecord.allowItemGrouping()) {
            for(ServiceRecordGroup serviceRecordGroup : vehicleServiceHistoryGroups) {
                // Only for groups that allow grouping
                if(serviceRecordGroup.allowItemGrouping() &&
                        (serviceRecordGroup.getDate().getTime() == serviceRecord.getDate().getTime())) {
                    serviceRecordGroup.add(serviceRecord);
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * True when an already kept entry with this RecNo is not Overdue, so later entries for that
     * record are dropped.
     */
    private boolean findUpcomingServiceByRecNo(List<ServicePlanEntry> filteredServicePlanEntries, int recNo) {
        for(ServicePlanEntry entry : filteredServicePlanEntries) {
            if((entry.getRecNo() == recNo) && (entry.getStatus() != ServicePlanEntry.Status.Overdue)) {
                return true;
            }
        }
        return false;
    }

    /**
     * removeEntries is false from recordService because it has already deleted the history. The
     * vehicle is persisted once, at the end.
     */
    private void rebuildServicePlan(Context context, Vehicle vehicle, boolean removeEntries) {
        Log.i("UScan", "Building service plan for vehicle " + vehicle.getDataBlock().getPermanentVehicleID());
        VehicleStore vehicleStore = VehicleStore.getVehicleStore(context);
        // Remove all previous upcoming plans
        if(removeEntries) {
            vehicleStore.deleteServiceHistory(vehicle);
        }
        // Get the car maintenance schedule
        List<MaintenanceScheduleItem> mMaintenanceScheduleItems =
                MaintenanceStore.getInstance(context).getMaintenanceSchedule(vehicle.getDataBlock().getPermanentVehicleID());
        Log.i("UScan", "Found " + mMaintenanceScheduleItems.size() + " maintenance schedule items");
        List<MaintenanceScheduleItem> finalSchedule = new ArrayList<>();
        for(MaintenanceScheduleItem maintenanceScheduleItem : mMaintenanceScheduleItems) {
            // Items with the same parameters as an earlier item are dropped; the first occurrence
            // wins.
            if(!findSame(finalSchedule, maintenanceScheduleItem)) {
                finalSchedule.add(maintenanceScheduleItem);
            }
        }
        // Group Oil changes
        groupOilChanges(finalSchedule);
        for(MaintenanceScheduleItem maintenanceScheduleItem : finalSchedule) {
            MaintenanceRecord record = maintenanceScheduleItem.getRecord();
            // A skipped item keeps its previously stored plan entries, because the deletion below
            // is never reached.
            if(!record.getFrequency().isValidFrequency()) {
                Log.i("UScan", "Discarding item " + maintenanceScheduleItem.getRecord().toString());
                continue;
            }
            // Remove all previous plans for this service
            vehicleStore.deleteServicePlanEntries(vehicle, record.getRecNo());
            // Build the new one
            buildServiceSchedule(context, vehicle, record);
        }
        // Update the vehicle
        vehicleStore.updateVehicle(vehicle);
    }

    private boolean findSame(List<MaintenanceScheduleItem> finalSchedule, MaintenanceScheduleItem maintenanceScheduleItem) {
        for(MaintenanceScheduleItem item : finalSchedule) {
            // TODO: validate that there are no two items in which the only difference is the mileage
            if(item.getRecord().sameParameters(maintenanceScheduleItem.getRecord())) {
                // Same parameters
                return true;
            }
        }
        return false;
    }

    /**
     * Only the first REP/OFLT item is removed, matched without regard to case. With no match,
     * remove(null) leaves the list unchanged.
     */
    private void groupOilChanges(List<MaintenanceScheduleItem> maintenanceScheduleItems) {
        final String ACTION_CODE = "REP";
        final String OIL_ITEM_CODE = "OFLT";
        final String CHANGE_OIL_ACTION_CODE = "CF";
        final String CHANGE_OIL_ITEM_CODE = "CRCS";
        MaintenanceScheduleItem oilChangeOutItem = findItem(maintenanceScheduleItems, CHANGE_OIL_ACTION_CODE, CHANGE_OIL_ITEM_CODE);
        // Remove the oil filter replacement item
        maintenanceScheduleItems.remove(findItem(maintenanceScheduleItems, ACTION_CODE, OIL_ITEM_CODE));
    }

    private boolean itemsSameInterval(MaintenanceScheduleItem item1, MaintenanceScheduleItem item2) {
        if((item1 == null) || (item2 == null) || (item1.getRecord().getIntervalMiles() != item2.getRecord().getIntervalMiles())) {
            return false;
        }
        return true;
    }

    /**
     * Both codes must match without regard to case. Returns the first match, or null.
     */
    private MaintenanceScheduleItem findItem(List<MaintenanceScheduleItem> maintenanceScheduleItems,
                                             String actionCode,
                                             String itemCode) {
        for(MaintenanceScheduleItem maintenanceScheduleItem : maintenanceScheduleItems) {
            if((actionCode.compareToIgnoreCase(maintenanceScheduleItem.getRecord().getActionCode()) == 0) &&
                    (itemCode.compareToIgnoreCase(maintenanceScheduleItem.getRecord().getItemCode()) == 0)) {
                return maintenanceScheduleItem;
            }
        }
        return null;
    }

    /**
     * The last recorded service for this record, if any, is the baseline for the next entries.
     */
    private void buildServiceSchedule(Context context, Vehicle vehicle, MaintenanceRecord maintenanceRecord) {
        // Check if the service had been performed
        ServiceRecord serviceRecord = vehicle.getLastServiceFor(maintenanceRecord.getRecNo());
        if(shouldScheduleBasedOnMileage(vehicle, maintenanceRecord, serviceRecord)) {
            // Based on mileage
            // The date is estimated based on the average mileage per day
            buildServiceScheduleBasedOnMileage(vehicle, maintenanceRecord, serviceRecord);
        }
        else {
            // Based on current date
            buildServiceScheduleBasedOnDate(vehicle, maintenanceRecord, serviceRecord);
        }
    }

    /**
     * Months 0 means mileage. Miles 0 means date, and both 0 counts as mileage. With both set,
     * mileage is chosen when there is no prior service, or when the mile interval is reached
     * first. Example: 5000 miles vs 6 months × 1000/month = 6000 picks mileage. A tie picks date.
     */
    private boolean shouldScheduleBasedOnMileage(Vehicle vehicle, MaintenanceRecord maintenanceRecord, ServiceRecord serviceRecord) {
        if(maintenanceRecord.getIntervalMonths() == 0.0f) {
            // Based on miles
            return true;
        }
        if(maintenanceRecord.getIntervalMiles() == 0.0f) {
            // Based on date
            return false;
        }

        // Both mileage and date have intervals. Choose the one that happens first
        if(serviceRecord == null) {
            return true;        // New schedule, first one. Choose based on mileage
        }

        float milesDrivenPerMonth = getMilesDrivenPerMonth(vehicle);
        if(maintenanceRecord.getIntervalMiles() < (maintenanceRecord.getIntervalMonths() * milesDrivenPerMonth)) {
            return true;        // Will reach the mileage first
        }
        return false;   // Will reach the time frame first
    }

    /**
     * Baseline is the interval boundary at or below the current mileage. Example: 23400 with a
     * 5000 interval gives 25000, 30000, 35000. A last service at 21000 overrides this to give
     * 26000, 31000, 36000. Mileage 0 starts from 0.
     */
    private void buildServiceScheduleBasedOnMileage(Vehicle vehicle, MaintenanceRecord maintenanceRecord, ServiceRecord lastServiceRecord) {
        int mileage = 0;
        if(vehicle.getMileage() != 0) {
            // Line the schedule up with the last interval boundary at or below the current mileage
            mileage = vehicle.getMileage() - (vehicle.getMileage() % maintenanceRecord.getIntervalMiles());
        }
        if(lastServiceRecord != null) {
            mileage = lastServiceRecord.getMileage();
        }
        for(int i = 1; i <= SCHEDULE_ITEM_COUNT; i++) {
            // Create a new service plan entry for each one
            int nextPlanMileage = mileage + (maintenanceRecord.getIntervalMiles() * i);
            ServicePlanEntry servicePlanEntry = new ServicePlanEntry(maintenanceRecord,
                    nextPlanMileage,
                    estimateDateAtMiles(vehicle, nextPlanMileage),
                    true);
            addServicePlan(vehicle, servicePlanEntry);
        }
    }

    /**
     * Entries fall at 1, 2 and 3 intervals from the baseline. Each offset is multiplied before
     * truncation, so rounding does not add up. Example: a 6-month interval gives 182, 365 and 547
     * days.
     */
    private void buildServiceScheduleBasedOnDate(Vehicle vehicle, MaintenanceRecord maintenanceRecord, ServiceRecord lastServiceRecord) {
        // Based on date
        Date scheduledDate = null;
        if(lastServiceRecord != null) {
            // Check last schedule
            scheduledDate = lastServiceRecord.getDate();
        }
        else {
            // No previous schedule
            scheduledDate = guessServiceDate(vehicle.getMileage(), getMilesDrivenPerDay(vehicle), maintenanceRecord.getIntervalMonths());
        }
        for(int i = 1; i <= SCHEDULE_ITEM_COUNT; i++) {
            // Create a new service plan entry for each one
            Date nextSchedule = addMonths(scheduledDate, maintenanceRecord.getIntervalMonths() * i);
            // Mileage 0 keeps these entries out of the mileage window in isInDisplayRange.
            ServicePlanEntry servicePlanEntry = new ServicePlanEntry(maintenanceRecord, 0, nextSchedule, false);
            addServicePlan(vehicle, servicePlanEntry);
        }
    }

    /**
     * Entries dated earlier than now are not stored. An entry exactly at now is kept.
     */
    private void addServicePlan(Vehicle vehicle, ServicePlanEntry servicePlanEntry) {
        // Create a short term date
        ServicePlanEntry shortTermDay = new ServicePlanEntry(new Date(), null, null, null);
        // Only save entry if it is greater that the short term date
        if(shortTermDay.getDate().getTime() <= servicePlanEntry.getDate().getTime()) {
            vehicle.addServicePlan(servicePlanEntry);
        }
    }

    /**
     * It tries to calculate the date of the last service based on the mileage travelled since it
     * was made and the average mileage the user drives every day.
     * @param currentMileage The current mileage of the vehicle.
     * @param milesPerDay The average miles driven per day.
     * @param monthInterval The service interval time.
     * @return The date of the last service, based on the current mileage.
     */
    private Date guessServiceDate(int currentMileage, float milesPerDay, float monthInterval) {
        // Goes back by the days needed to drive the current mileage, steps forward one interval at
        // a time until not before today, then goes back one step. Example: 9000 miles at 30/day
        // with 182-day steps: -300, -118, +64, result -118 days. With mileage 0, or no average
        // miles per day, the result is one interval before now. Only reached with a nonzero month
        // interval.
        Calendar today = Calendar.getInstance();    // Get the current date

        Calendar lastService = Calendar.getInstance();    // Get the current date
        int dayDistant = milesPerDay > 0 ? (int) -((float) currentMileage / milesPerDay) : 0;
        lastService.add(Calendar.DAY_OF_MONTH, dayDistant);

        // Add the month interval until it catches up with the current date
        int intervalInDays = (int) (monthInterval * 30.4375f);       // Days interval
        // Note: the last service day should never be greater than today
        while(lastService.before(today)) {
            lastService.add(Calendar.DAY_OF_MONTH, intervalInDays);
        }
        // Check what is a more exact date for the last service.
        // Add a negative interval to it
        lastService.add(Calendar.DAY_OF_MONTH, -intervalInDays);

        return lastService.getTime();
    }

    /**
     * Returns the date resulting from adding a number of months to the specified date.
     * @param date The originating date.
     * @param months The number of months to add.
     * @return A date after n months from the original date.
     */
    private Date addMonths(Date date, float months) {
        // Months become 30.4375-day blocks, truncated. 1 month adds 30 days. Calendar handles
        // month and year rollover.
        Calendar lastService = Calendar.getInstance();    // Get the current date
        lastService.setTime(date);
        lastService.add(Calendar.DAY_OF_MONTH, (int)(months * 30.4375f));
        return lastService.getTime();
    }

    /**
     * Estimates the date for a next service at a specific mileage. The distant from the current
     * mileage to the next mileage threshold at which service is needed is calculated.
     * @param vehicle The vehicle.
     * @param mileage The next mileage for a service.
     * @return The estimated date at which the service should be needed, based on the current vehicle's
     *         mileage and the average miles driven per day.
     */
    private Date estimateDateAtMiles(Vehicle vehicle, int mileage) {
        // Days are truncated toward zero and are negative for a target below the current mileage.
        // Such past dates are then dropped by addServicePlan. Example: (25000 − 23400) / 32 = 50
        // days.
        float daysDistant = (float) (mileage - vehicle.getMileage()) / getMilesDrivenPerDay(vehicle);
        Calendar lastService = Calendar.getInstance();    // Get the current date
        lastService.add(Calendar.DAY_OF_MONTH, (int) daysDistant);
        return lastService.getTime();
    }

    /**
     * Returns a list of service records grouped by the day the services were performed.
     * @param serviceHistory The list of service history entries to be grouped.
     * @return A list of service entries grouped by performed day.
     */
    public List<ServiceRecordGroup> groupServiceRecords(Collection<ServiceRecord> serviceHistory) {
        // Group history items performed on the same date
        List<ServiceRecordGroup> vehicleServiceHistoryGroups = new ArrayList<ServiceRecordGroup>();
        // Groups follow the input's iteration order. Records that do not allow grouping always get
        // their own group.
        for(ServiceRecord serviceHistoryItem : serviceHistory) {
            // Check if there is a group for the entry
            if(!addEntryToExistingGroup(vehicleServiceHistoryGroups, serviceHistoryItem)) {
                // New group
                ServiceRecordGroup group = new ServiceRecordGroup(serviceHistoryItem.getDate());
                group.add(serviceHistoryItem);
                vehicleServiceHistoryGroups.add(group);
            }
        }
        return vehicleServiceHistoryGroups;
    }

    /**
     * Create or modifies a service entry for a vehicle.
     * @param context Context.
     * @param vehicle Vehicle for which the service entry must be created.
     * @param serviceRecordGroup The group of service entries that were performed at the same time.
     * @param servicePlanGroup The group of service plan entries to be done, still performed.
     * @param mileage The mileage for which the services were performed.
     * @param date The date for which the services were performed.
     * @param notes Notes associated with the services.
     * @param updateVehicleMileage If TRUE, the vehicle's mileage will be updated with the value
     *                             supplied by user.
     * @param recalculatePlan If TRUE, the service history is removed and the service plan rebuilt.
     */
    public void recordService(Context context, Vehicle vehicle, ServiceRecordGroup serviceRecordGroup,
            ServicePlanGroup servicePlanGroup, int mileage, Date date, String notes, boolean updateVehicleMileage, boolean recalculatePlan) {
        // With recalculatePlan, history is deleted, records are re-added to the vehicle and the
        // whole plan is rebuilt. Without it, records are updated in the store at once and only the
        // affected records' plans are regenerated.
        VehicleStore vehicleStore = VehicleStore.getVehicleStore(context);
        MaintenanceStore maintenanceStore = MaintenanceStore.getInstance(context);
        if(recalculatePlan) {
            // Remove the old ones, the service plan is rebuilt below
            vehicleStore.deleteServiceHistory(vehicle);
        }

        // With no record group, servicePlanGroup must be non-null. Each plan entry becomes a new
        // service record.
        if(serviceRecordGroup == null) {
            // Create new service record for each of the service plan entries
            for(ServicePlanEntry servicePlanEntry : servicePlanGroup.getEntries()) {
                ServiceRecord serviceRecord = new ServiceRecord(context, servicePlanEntry, mileage, date, notes);
                vehicle.addServiceRecord(serviceRecord);
            }
        }
        else {
            for(ServiceRecord serviceRecord : serviceRecordGroup.getEntries()) {
                // Update the service record, but don't persist yet
                serviceRecord.update(mileage, date, notes);
                if(recalculatePlan) {
                    // this will tell the vehicleStore that we want a new ID for the record, independently of what
                    // it currently has
                    serviceRecord.setNew();
                    vehicle.addServiceRecord(serviceRecord);
                }
                else {
                    vehicleStore.updateRecord(serviceRecord);
                }
            }
        }
        // Should update the vehicle's current mileage?
        if(updateVehicleMileage) {
            // Set before any schedule is rebuilt, because mileage baselines and date estimates
            // read the vehicle's mileage.
            vehicle.setMileage(mileage);
        }

        // false because the history was already deleted above. The rebuild saves the vehicle, and
        // it is saved again below.
        if(recalculatePlan) {
            // All following changes will be persisted on following call
            rebuildServicePlan(context, vehicle, false);
        }
        else {
            // Numbers come from the record group when there is one, otherwise from the plan group.
            // Number 0 is skipped.
            List<Integer> recordNumbers = getRecordNumbers(serviceRecordGroup, servicePlanGroup);
            // Now, delete the current service plan to the vehicle for the service record
            for(Integer recordNumber : recordNumbers) {
                if(recordNumber != 0) {
                    vehicleStore.deleteServicePlanEntries(vehicle, recordNumber);
                    // Update the vehicle's service plan
                    buildServiceSchedule(context, vehicle, maintenanceStore.getMaintenanceRecord(recordNumber));
                }
            }
        }
        // Update the vehicle, along with its new service plan entries
        vehicleStore.updateVehicle(vehicle);
    }

    private List<Integer> getRecordNumbers(ServiceRecordGroup serviceRecordGroup, ServicePlanGroup servicePlanGroup) {
        List<Integer> recordNumbers = new ArrayList<Integer>();
        if(serviceRecordGroup != null) {
            for(ServiceRecord serviceRecord : serviceRecordGroup.getEntries()) {
                recordNumbers.add(serviceRecord.getRecordNo());
            }
        }
        else {
            for(ServicePlanEntry servicePlanEntry : servicePlanGroup.getEntries()) {
                recordNumbers.add(servicePlanEntry.getRecNo());
            }
        }
        return recordNumbers;
    }

    /**
     * True once the current time passes the fixed expiration below. set() changes only the year,
     * month and day, so the time of day is that of the call.
     */
    private static boolean isServiceScheduleExpired() {
        Calendar expirationDate = Calendar.getInstance();
    	expirationDate.set(2016, 1, 1);// Calendar months are zero-based: this is 1 Feb 2016
    	return expirationDate.before(Calendar.getInstance());
    }
}
