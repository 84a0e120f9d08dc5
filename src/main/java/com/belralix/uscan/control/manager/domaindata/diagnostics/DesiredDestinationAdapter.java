/*
 * Base for diagnostics adapters that fill a DiagnosticsItemDataDomain.Data and hide item text the
 * selected vehicle is not permitted to show. setDataPermissionLevels reads the vehicle's three
 * navigation permissions and works out which licenses the root item needs. It records those flags
 * on the data, then masks the root and the listed items through overridable hooks. Subclasses
 * supply fill and may change whether the module is consulted, or whether root or list masking
 * happens at all. Masking overwrites names and descriptions on the DiagnosticsItem objects in
 * place, using string resources.
 */
package com.belralix.uscan.control.manager.domaindata.diagnostics;

import android.content.Context;
import android.content.res.Resources;

import com.belralix.leolibrary.common.LeoDTCLicenseCategory;
import com.belralix.leolibrary.common.LeoVehicleModule;
import com.belralix.uscan.R;
import com.belralix.uscan.control.interfaces.TwoLevelTree;
import com.belralix.uscan.control.manager.DomainDataManager;
import com.belralix.uscan.control.manager.domaindata.DiagnosticsItemDataDomain;
import com.belralix.uscan.control.storage.DiagnosticsItemStore;
import com.belralix.uscan.model.DiagnosticsItem;
import com.belralix.uscan.model.DiagnosticsModule;
import com.belralix.uscan.model.VehicleNavigationState;

import java.util.Collection;
import java.util.Map;

public abstract class DesiredDestinationAdapter {
    /**
     * The requirement flags must be stored on the data before maskRootItem runs, because it reads
     * them back from the data rather than recomputing them. The root is masked only if it needs a
     * permission the vehicle lacks. The list pass runs whenever any one permission is missing, and
     * each listed item is then judged on its own.
     */
    public void setDataPermissionLevels(final Resources resources,final DiagnosticsItemDataDomain.Data to,final DiagnosticsItem rootItem)
    {
        VehicleNavigationState navigationState = to.getSelectedVehicle().getNavigationState();
        boolean hasAbsPermission = navigationState.doesVehicleHaveThisNavigationPermission(0);
        boolean hasSrsPermission = navigationState.doesVehicleHaveThisNavigationPermission(1);
        boolean hasManufacturerPermission = navigationState.doesVehicleHaveThisNavigationPermission(2);
        
        boolean useModuleForLicenseCheck = useModuleForRootItemLicenseCheck();
        to.setIsAbsPermissionRequired(doesItemRequireABSPermissions(rootItem, useModuleForLicenseCheck));
        to.setIsSrsPermissionRequired(doesItemRequireSRSPermissions(rootItem, useModuleForLicenseCheck));
        to.setIsManufacturerPermissionRequired(doesItemRequireManufacturerPermissions(rootItem, useModuleForLicenseCheck));

        if ((to.getIsAbsPermissionRequired() && !hasAbsPermission) 
        	|| (to.getIsSrsPermissionRequired() && !hasSrsPermission) 
        	|| (to.getIsManufacturerPermissionRequired() && !hasManufacturerPermission))
        	maskRootItem(resources, to, rootItem);
        
        if ((!hasManufacturerPermission) || (!hasAbsPermission) || (!hasSrsPermission))
        	maskData(resources, to, hasAbsPermission, hasSrsPermission, hasManufacturerPermission);
    }
    
	protected boolean useModuleForRootItemLicenseCheck()
	{
		return false;
	}
	
	/**
	 * An item needs ABS when its module requires ABS licensing, or when its license category is
	 * ABS. The module is only checked if useItemModule is set and the item has a module. Any
	 * exception from the module lookup, such as an ID with no matching LeoVehicleModule, is
	 * swallowed and the category decides. The category lookup is outside the try, so whatever it
	 * throws reaches the caller.
	 */
	protected boolean doesItemRequireABSPermissions(DiagnosticsItem item, boolean useItemModule)
	{
		boolean doesItemRequireLicense = false;
    	
		if (useItemModule)
    	{
        	DiagnosticsModule dm = item.getModule();
        	
        	if (dm != null)
        	{
	    		try
	    		{
	    			if (LeoVehicleModule.doesModuleRequireABSLicensing(LeoVehicleModule.valueOf(dm.getId())))
	    				doesItemRequireLicense = true;
	        	}
	        	catch (Exception e) 
	        	{
				}
        	}
    	}
    	
		if (!doesItemRequireLicense)
			doesItemRequireLicense = (LeoDTCLicenseCategory.valueOf(item.getLicenseCategory()) == LeoDTCLicenseCategory.ABS);
		
		return doesItemRequireLicense;
	}
	
	/**
	 * Same two-step test as the ABS check, against SRS module licensing and the SRS category.
	 */
	protected boolean doesItemRequireSRSPermissions(DiagnosticsItem item, boolean useItemModule)
	{
		boolean doesItemRequireLicense = false;
		
		if (useItemModule)
		{
        	DiagnosticsModule dm = item.getModule();

        	if (dm != null)
        	{
	    		try
	    		{
	    			if (LeoVehicleModule.doesModuleRequireSRSLicensing(LeoVehicleModule.valueOf(dm.getId())))
	    				doesItemRequireLicense = true;
	        	}
	        	catch (Exception e) 
	        	{
				}
        	}
    	}

        if (!doesItemRequireLicense)
            	doesItemRequireLicense = (LeoDTCLicenseCategory.valueOf(item.getLicenseCategory()) == LeoDTCLicenseCategory.SRS);
			
		return doesItemRequireLicense;
	}
	
	/**
	 * Same two-step test, where the manufacturer requirement is met by powertrain module licensing
	 * or the POWERTRAIN category.
	 */
	protected boolean doesItemRequireManufacturerPermissions(DiagnosticsItem item, boolean useItemModule)
	{
		boolean doesItemRequireLicense = false;
		
		if (useItemModule)
		{
        	DiagnosticsModule dm = item.getModule();

        	if (dm != null)
        	{
	    		try
	    		{
	    			if (LeoVehicleModule.doesModuleRequirePowertrainLicensing(LeoVehicleModule.valueOf(dm.getId())))
	    				doesItemRequireLicense = true;
	        	}
	        	catch (Exception e) 
	        	{
				}
        	}
    	}

        if (!doesItemRequireLicense)
            	doesItemRequireLicense = (LeoDTCLicenseCategory.valueOf(item.getLicenseCategory()) == LeoDTCLicenseCategory.POWERTRAIN);

        return doesItemRequireLicense;
	}
	
	private void maskAbsItem(Resources resources, DiagnosticsItem item)
	{
		item.setName(resources.getString(R.string.SID_MSG_ABS_CODE_MASK));
        item.setShortDescription(resources.getString(R.string.SID_MSG_ABS_DESC_MASK));
	}
	
	private void maskSrsItem(Resources resources, DiagnosticsItem item)
	{
        item.setName(resources.getString(R.string.SID_MSG_SRS_CODE_MASK));
        item.setShortDescription(resources.getString(R.string.SID_MSG_SRS_DESC_MASK));
	}
	
	/**
	 * Only the description is replaced; the item keeps its real name.
	 */
	private void maskManufacturerItem(Resources resources, DiagnosticsItem item)
	{
        item.setShortDescription(resources.getString(R.string.SID_MSG_MANUFACTURER_DESC_MASK));
	}
	
	/**
	 * Acts only on the manufacturer and ABS flags. When both are set, the ABS mask runs last, so
	 * its description overwrites the manufacturer one.
	 */
	protected void maskRootItem(final Resources resources,final DiagnosticsItemDataDomain.Data data,final DiagnosticsItem rootItem)
	{
        if (data.getIsManufacturerPermissionRequired())
        	maskManufacturerItem(resources, rootItem);
        if (data.getIsAbsPermissionRequired())
        	maskAbsItem(resources, rootItem);
	}
	
    /**
     * Walks the top-level nodes and their direct children only; deeper descendants are not
     * visited. Module IDs are ignored here (false is passed), so only each item's license category
     * counts. The else-if chain applies at most one mask per item, testing ABS, then SRS, then
     * manufacturer. For example, an SRS-category item on a vehicle lacking both ABS and SRS fails
     * the ABS test and gets the SRS mask.
     */
    protected void maskData(final Resources                   resources               , 
    						final DiagnosticsItemDataDomain.Data data             , 
    						boolean                           hasAbsPermission        , 
    						boolean                           hasSrsPermission        ,
    						boolean							  hasManufacturerPermission)
    {
        for (TwoLevelTree<DiagnosticsItem> ti : data.getExpandableDiagnosticsItems())
        {
            DiagnosticsItem item = ti.getNode();
            
            if (!hasAbsPermission && doesItemRequireABSPermissions(item, false)) 
            	maskAbsItem(resources, item);
            else if (!hasSrsPermission && doesItemRequireSRSPermissions(item, false)) 
            	maskSrsItem(resources, item);
            else if (!hasManufacturerPermission && doesItemRequireManufacturerPermissions(item, false)) 
            	maskManufacturerItem(resources, item);
            
            // A null child collection is skipped; an empty one loops zero times.
            Collection<DiagnosticsItem> children = item.getChildren();
            if (null != children)
	            for (DiagnosticsItem child : children)
	            {
	            	if (!hasAbsPermission && doesItemRequireABSPermissions(child, false))
	            		maskAbsItem(resources, child);
	            	else if (!hasSrsPermission && doesItemRequireSRSPermissions(child, false))
	            		maskSrsItem(resources, child);
	            	else if (!hasManufacturerPermission && doesItemRequireManufacturerPermissions(child, false)) 
	            		maskManufacturerItem(resources, child);
	            }
        }
    }
    
	/**
	 * Each destination implements this to add its items and selection to data; any exception is
	 * passed on to the caller.
	 */
	public abstract void fill(Context                   context, 
							  Map<String, String>       dataFields, 
			                  DomainDataManager         domainDataManager,
			                  DiagnosticsItemStore      diagnosticsItemStore,
			                  Resources                 resources, 
			                  DiagnosticsItemDataDomain.Data data) throws Exception;
}
