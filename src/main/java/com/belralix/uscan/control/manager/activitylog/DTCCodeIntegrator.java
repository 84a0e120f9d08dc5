/*
 * Turns the trouble codes loaded from a fresh DTCs object into child DiagnosticsItems under one
 * code-result item, stores them, and reports the outcome through an IntegrationAsyncResult.
 * onIntegrate first resets the per-run fields. It then runs parseDVDBData, which calls
 * parseCodeData and then the two abstract hooks, and next saveToStores, which writes the built
 * children and attributes, and finally logs the entry. parseCodeData reads mProcess for
 * cancellation before each code, so setProcess is expected to run before onIntegrate. Any
 * exception thrown along that path turns the result into the error state rather than leaving the
 * method.
 */
package com.belralix.uscan.control.manager.activitylog;

import android.content.Context;
import android.content.res.Resources;

import com.belralix.leolibrary.common.LeoConversionUnits;
import com.belralix.leolibrary.common.LeoDTCLicenseCategory;
import com.belralix.leolibrary.common.LeoVehicleModule;
import com.belralix.leolibrary.database.dvdb.LeoDTC;
import com.belralix.leolibrary.database.dvdb.LeoMainSubDTC;
import com.belralix.leolibrary.database.dvdb.LeoStandardDTC;
import com.belralix.leolibrary.entities.DTCData;
import com.belralix.leolibrary.entities.DTCs;
import com.belralix.leolibrary.entities.FreezeFrame;
import com.belralix.leolibrary.entities.FreezeFrameEntry;
import com.belralix.leolibrary.entities.PIDData;
import com.belralix.leolibrary.entities.PIDMapEntry;
import com.belralix.leolibrary.entities.PIDValue;
import com.belralix.leolibrary.entities.PIDValues;
import com.belralix.leolibrary.localization.LeoString;
import com.belralix.uscan.R;
import com.belralix.uscan.control.event.DiagnosticsNavigationEvent;
import com.belralix.uscan.control.manager.ActivityLogManager;
import com.belralix.uscan.control.storage.CodeStringsStore;
import com.belralix.uscan.control.storage.DiagnosticsItemStore;
import com.belralix.uscan.model.ActivityLogEntry;
import com.belralix.uscan.model.CodeString;
import com.belralix.uscan.model.DiagnosticsItem;
import com.belralix.uscan.model.DiagnosticsItemAttribute;
import com.belralix.uscan.model.DiagnosticsItemCategory;
import com.belralix.uscan.model.DiagnosticsItemPID;
import com.belralix.uscan.model.DiagnosticsItemUpgradeInfo;
import com.belralix.uscan.model.DiagnosticsModule;
import com.belralix.uscan.model.Vehicle;
import com.belralix.uscan.util.BlackBoxLogger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class DTCCodeIntegrator implements ActivityLogEntryProcess.DVDBIntegrator
{
    /**
     * Owning process, checked for cancellation between codes; stays null until setProcess is
     * called.
     */
    protected ActivityLogEntryProcess mProcess = null;
    /**
     * This field and the three below are replaced at the start of every onIntegrate call, so they
     * hold only the current run's state, which the subclass hooks read during that run.
     */
    protected BlackBoxLogger mBlackBoxLogger;
    protected IntegrationAsyncResult mResult;
    /**
     * Collects the names of the parsed codes separated by ", " (for example "A, B, C"), or the
     * no-codes message when the list is empty.
     */
    protected StringBuilder mActivityLogDescription;
    protected CodeStringsStore mCodeStringStore;

    /**
     * Called once after parseCodeData returns, with the same parent item. A cancelled loop returns
     * normally, so this hook still runs after a cancel.
     */
    protected abstract void processAdditionalData(DiagnosticsItem item) throws Exception;
    /**
     * Called last in parseDVDBData with the finished description text, which includes anything
     * processAdditionalData appended.
     */
    protected abstract void setAsyncResultData(DiagnosticsItem codeResultDiagnosticsItem, String logEntryDescription) throws Exception;

    /**
     * Never throws: every exception from parsing, saving or logging is caught and the same mResult
     * is returned. Stores are written only after parsing succeeds, and the entry is logged only
     * after saving.
     */
    public IntegrationAsyncResult onIntegrate(Vehicle vehicle, ActivityLogEntry activityLogEntry, DiagnosticsItem codeResultDiagnosticsItem)
    {
        final ActivityLogManager activityLogManager = ActivityLogManager.getManager(null);
        Context context = activityLogManager.getContext();

        // A new result starts in the NotComplete state set by its constructor, which stays in
        // place unless the hooks change it.
        mResult = new IntegrationAsyncResult();
        mActivityLogDescription = new StringBuilder();
        mBlackBoxLogger = new BlackBoxLogger(context);
        mCodeStringStore = CodeStringsStore.getInstance(context);

        try
        {
            parseDVDBData(vehicle, codeResultDiagnosticsItem, activityLogEntry);
            saveToStores(vehicle, activityLogEntry, codeResultDiagnosticsItem);
            mBlackBoxLogger.log(activityLogEntry);
        }
        catch(Exception e)
        {
            // Replaces any state set by setAsyncResultData. Children already added to the item and
            // store writes already made are left as they are.
            mResult.setResultToErrorState();
        }

        return mResult;
    }

    public void cleanUpFromCancel()
    {
        //nothing to clean up
    }

    /**
     * Only the direct children and the parent's own attributes are passed to create; the parent
     * item itself is not. It relies on parseDVDBData having run first, which makes sure both
     * collections are non-null so the loops can iterate.
     */
    protected void saveToStores(Vehicle vehicle, ActivityLogEntry activityLogEntry, DiagnosticsItem codeResultDiagnosticsItem)
    {
        final ActivityLogManager activityLogManager = ActivityLogManager.getManager(null);
        Context context = activityLogManager.getContext();

        DiagnosticsItemStore diagnosticsItemStore = DiagnosticsItemStore.getDiagnosticsItemStore(context);
        Collection<DiagnosticsItem> codeDiagnosticsItems = codeResultDiagnosticsItem.getChildren();

        for (DiagnosticsItem diagnosticsItem : codeDiagnosticsItems) {
            diagnosticsItemStore.create(diagnosticsItem);
        }

        Collection<DiagnosticsItemAttribute> attributes = codeResultDiagnosticsItem.getAttributes();

        for (DiagnosticsItemAttribute diagnosticsItemAttribute : attributes) {
            diagnosticsItemStore.create(diagnosticsItemAttribute);
        }
    }

    /**
     * Creates missing child and attribute lists before parseCodeData adds to them; 3 and 6 are
     * only initial capacities. The order is parse, then the subclass hook, then the result data,
     * so each step sees the previous step's output.
     */
    protected void parseDVDBData(Vehicle vehicle, DiagnosticsItem codeResultDiagnosticsItem, ActivityLogEntry activityLogEntry) throws Exception
    {
        if (codeResultDiagnosticsItem.getChildren() == null)
        {
            codeResultDiagnosticsItem.setChildren(new ArrayList<DiagnosticsItem>(3));
        }

        if (codeResultDiagnosticsItem.getAttributes() == null)
        {
            codeResultDiagnosticsItem.setAttributes(new ArrayList<DiagnosticsItemAttribute>(6));
        }

        parseCodeData(vehicle, codeResultDiagnosticsItem, activityLogEntry);
        processAdditionalData(codeResultDiagnosticsItem);
        setAsyncResultData(codeResultDiagnosticsItem, mActivityLogDescription.toString());
    }

    /**
     * Each call builds its own category object from the name; the attribute's value is set
     * separately by the caller.
     */
    protected DiagnosticsItemAttribute createAttribute(String categoryName)
    {
        return new DiagnosticsItemAttribute(new DiagnosticsItemCategory(categoryName));
    }

    /**
     * Builds upgrade info that points back at both the item and the vehicle, and always marks it
     * as checked for freeze frame. A main/sub code fills the code ID, format and sub-code ID. A
     * standard code fills only the code ID and format. Any other subtype leaves these unset. A
     * non-null secondary code also records its display string.
     */
    protected void processLeoDTC(DiagnosticsItem diagnosticsItem, LeoDTC primaryCode, LeoDTC secondaryCode, Vehicle vehicle) throws Exception
    {
        DiagnosticsItemUpgradeInfo newUpgradeInfo = new DiagnosticsItemUpgradeInfo();
        newUpgradeInfo.setVehicle(vehicle);
        newUpgradeInfo.setDiagnosticsItem(diagnosticsItem);
        newUpgradeInfo.setCheckedForFreezeFrame(true);
        diagnosticsItem.setUpgradeInfo(newUpgradeInfo);

        if (primaryCode instanceof LeoMainSubDTC)
        {
            LeoMainSubDTC leoDTC = (LeoMainSubDTC) primaryCode;

            newUpgradeInfo.setCodeId(leoDTC.getMainCode());
            newUpgradeInfo.setCodeFormat(leoDTC.getDisplayFormat().toString());
            newUpgradeInfo.setSubCodeId(leoDTC.getSubCode());
        }
        else if (primaryCode instanceof LeoStandardDTC)
        {
            LeoStandardDTC leoDTC = (LeoStandardDTC) primaryCode;

            newUpgradeInfo.setCodeId(leoDTC.getCode());
            newUpgradeInfo.setCodeFormat(leoDTC.getDisplayFormat().toString());
        }

        if (secondaryCode != null)
        {
            if (secondaryCode instanceof LeoMainSubDTC)
            {
                LeoMainSubDTC leoDTC = (LeoMainSubDTC) secondaryCode;

                newUpgradeInfo.setSecondaryCode(leoDTC.getDisplayString());
                newUpgradeInfo.setSecondaryCodeId(leoDTC.getMainCode());
                newUpgradeInfo.setSecondaryCodeFormat(leoDTC.getDisplayFormat().toString());
                newUpgradeInfo.setSecondarySubCodeId(leoDTC.getSubCode());
            }
            else if (secondaryCode instanceof LeoStandardDTC)
            {
                LeoStandardDTC leoDTC = (LeoStandardDTC) secondaryCode;

                newUpgradeInfo.setSecondaryCode(leoDTC.getDisplayString());
                newUpgradeInfo.setSecondaryCodeId(leoDTC.getCode());
                newUpgradeInfo.setSecondaryCodeFormat(leoDTC.getDisplayFormat().toString());
            }
        }
    }

    /**
     * For each loaded code, builds one child carrying its name, descriptions, module, display
     * attributes, a generic or OEM category, a license category and freeze-frame PIDs. The same
     * pass counts generic and OEM codes, raises the entry's license flags and builds the
     * description.
     */
    protected void parseCodeData(
            Vehicle vehicle,
            DiagnosticsItem codeResultDiagnosticsItem,
            ActivityLogEntry activityLogEntry) throws Exception
    {
        final String OEMATTRIBUTE_CATEGORY = "DI_OEM";
        final String GENERICATTRIBUTE_CATEGORY = "DI_GENERIC";

        // codeNumberConsecutive counts the children added so far and is used only to decide when
        // to insert the ", " separator.
        Integer OEMCount = 0;
        Integer GenericCount = 0;
        Integer codeNumberConsecutive = 0;

        // These two category objects are shared by every child in the same bucket.
        DiagnosticsItemCategory OEMCodeCategory = new DiagnosticsItemCategory(OEMATTRIBUTE_CATEGORY);
        DiagnosticsItemCategory GenericCodeCategory = new DiagnosticsItemCategory(GENERICATTRIBUTE_CATEGORY);

        DiagnosticsItemAttribute OEMCountAttribute = createAttribute("OEMCOUNT");
        DiagnosticsItemAttribute GenericCountAttribute = createAttribute("GENERICCOUNT");

        // The count attributes are attached before the loop with no value and are filled only
        // after it, so an early cancel leaves them without values.
        codeResultDiagnosticsItem.addAttribute(OEMCountAttribute);
        codeResultDiagnosticsItem.addAttribute(GenericCountAttribute);

        DTCs dtcs = new DTCs();
        dtcs.load();

        List<DTCData> dtCsList = dtcs.getDTCs();
        Resources resources;

        for (DTCData dtcData : dtCsList)
        {
            // Checked before each code. Children already added stay on the parent and the
            // description stays as built so far.
            if (mProcess.getIsProcessCancelled())
            {
                return;
            }

            LeoDTC primaryCode = dtcData.getPrimaryCode();
            LeoDTC secondaryCode = dtcData.getSecondaryCode();

            DiagnosticsItem currentCodeDiagnosticsItem = new DiagnosticsItem();
            currentCodeDiagnosticsItem.setPIDs(new ArrayList<DiagnosticsItemPID>(9));
            currentCodeDiagnosticsItem.setAttributes(new ArrayList<DiagnosticsItemAttribute>(7));
            // The name is taken from primaryCode's display string below, so a DTC with a null
            // primary code would fail in processLeoDTC or at the setName call.
            processLeoDTC(currentCodeDiagnosticsItem, primaryCode, secondaryCode, vehicle);

            currentCodeDiagnosticsItem.setNavigationDestination(
                    DiagnosticsNavigationEvent.DesiredDestination.SingleCode);
            currentCodeDiagnosticsItem.setName(primaryCode.getDisplayString());
            currentCodeDiagnosticsItem.setShortDescription(dtcData.getDefinitionWithFailureReason());

            // Lookup by the display name. When nothing is found, the friendly description and
            // severity stay unset.
            CodeString codeString = mCodeStringStore.getString(currentCodeDiagnosticsItem.getName());

            if (codeString != null)
            {
                currentCodeDiagnosticsItem.setFriendlyDescription(codeString.getDescription());
                currentCodeDiagnosticsItem.setSeverity(codeString.getSeverity());
            }

            if (dtcData.getModule() != null)
            {
                DiagnosticsModule module = new DiagnosticsModule(dtcData.getModule().toString());
                currentCodeDiagnosticsItem.setModule(module);
            }

            // Puts the separator before every name except the first. For example, three codes A, B
            // and C give "A, B, C".
            if (codeNumberConsecutive > 0)
            {
                mActivityLogDescription.append(", ");
            }

            mActivityLogDescription.append(currentCodeDiagnosticsItem.getName());

            if (dtcData.getCodeType() != null)
            {
                String codeTypeEnum = dtcData.getCodeType().name();

                // Attributes are added only for non-empty values. The enum name is stored here,
                // and the localized display texts are stored separately below.
                if ((codeTypeEnum != null) && (codeTypeEnum.length() > 0))
                {
                    DiagnosticsItemAttribute codeTypeAttribute = createAttribute("CD_CODETYPE");
                    codeTypeAttribute.setValue(codeTypeEnum);
                    currentCodeDiagnosticsItem.addAttribute(codeTypeAttribute);
                }
            }

            if (dtcData.getModule() != null)
            {
                String moduleEnum = dtcData.getModule().name();

                if ((moduleEnum != null) && (moduleEnum.length() > 0))
                {
                    DiagnosticsItemAttribute moduleEnumAttribute = createAttribute("CD_MODULEDISPLAY");
                    moduleEnumAttribute.setValue(moduleEnum);
                    currentCodeDiagnosticsItem.addAttribute(moduleEnumAttribute);
                }
            }

            // Add DTC module name
            LeoString dtcModule = dtcData.getModuleName();
            final String CD_ATTRIBUTE_MODULE = "CD_MODULE";

            // Adds the localized module name as a third module-related attribute, next to the
            // module object and the module enum name.
            if (dtcModule != null)
            {
                DiagnosticsItemAttribute dtcModuleAttribute = createAttribute(CD_ATTRIBUTE_MODULE);
                dtcModuleAttribute.setValue(dtcModule.get());
                currentCodeDiagnosticsItem.addAttribute(dtcModuleAttribute);
            }

            String codeType = dtcData.getCodeTypeText().get();

            // Only a null or empty text is skipped. The value from getCodeTypeText itself is
            // dereferenced without a check.
            if ((codeType != null) && (codeType.length() > 0))
            {
                DiagnosticsItemAttribute codeTypeDisplayAttribute = createAttribute("CD_CODETYPEDISPLAY");
                codeTypeDisplayAttribute.setValue(codeType);
                currentCodeDiagnosticsItem.addAttribute(codeTypeDisplayAttribute);
            }

            String failureReason = dtcData.getFailureReason().get();

            if ((failureReason != null) && (failureReason.length() > 0))
            {
                DiagnosticsItemAttribute failureReasonAttribute = createAttribute("CD_FAILUREREASON");
                failureReasonAttribute.setValue(failureReason);
                currentCodeDiagnosticsItem.addAttribute(failureReasonAttribute);
            }

            //Generic vs OEM
            if (dtcData.isGeneric())
            {
                // Each code falls into exactly one bucket, so OEMCount plus GenericCount equals
                // the number of children added. For example, two generic codes and one OEM code
                // give "1" for OEM and "2" for generic.
                GenericCount += 1;
                currentCodeDiagnosticsItem.setDiagnosticsItemCategory(GenericCodeCategory);
            }
            else
            {
                OEMCount += 1;
                currentCodeDiagnosticsItem.setDiagnosticsItemCategory(OEMCodeCategory);
            }

            LeoDTCLicenseCategory codeLicenseCategory = dtcData.getLicenseCategory();

            // A missing license category is recorded as NA, so every child has a license category
            // string.
            if (codeLicenseCategory != null)
            {
                currentCodeDiagnosticsItem.setLicenseCategory(codeLicenseCategory.toString());
            }
            else
            {
                currentCodeDiagnosticsItem.setLicenseCategory(LeoDTCLicenseCategory.NA.toString());
            }

            // The else-if chain sets at most one flag per code, with ABS checked first. A code
            // whose module needs ABS licensing and whose category is SRS raises only the ABS flag.
            // Flags are only ever set to true here, never cleared.
            if (doesDTCRequireABSPermissions(dtcData))
            {
                activityLogEntry.setHasABSLicensedCodesInResults(true);
            }
            else if (doesDTCRequireSRSPermissions(dtcData))
            {
                activityLogEntry.setHasSRSLicensedCodesInResults(true);
            }
            else if (doesDTCRequireManufacturerPermissions(dtcData))
            {
                activityLogEntry.setHasManufacturerLicensedCodesInResults(true);
            }

            // Freeze frame PIDs
            FreezeFrame freezeFrame = dtcData.getFreezeFrame();

            if (freezeFrame != null)
            {
                List<FreezeFrameEntry> freezeFrameList = freezeFrame.getData();

                if (freezeFrameList != null)
                {
                    for (FreezeFrameEntry freezeFrameEntry : freezeFrameList)
                    {
                        PIDMapEntry pidInfo = freezeFrameEntry.getPIDMapEntry();
                        PIDData pidFreezeValue = freezeFrameEntry.getPIDData();

                        // Entries missing either the map entry or the data are skipped. Each kept
                        // entry becomes one PID with English and metric values taken from the same
                        // PIDData.
                        if ((pidInfo != null) && (pidFreezeValue != null))
                        {
                            PIDValues pidValues = new PIDValues(pidFreezeValue);
                            PIDValue englishPIDValue = pidValues.getValue(LeoConversionUnits.ENGLISH);
                            PIDValue metricPIDValue = pidValues.getValue(LeoConversionUnits.METRIC);

                            DiagnosticsItemPID freezeFramePID = new DiagnosticsItemPID();
                            freezeFramePID.setEnglishUnits(pidInfo.getEnglishUnits().get());
                            freezeFramePID.setEnglishValue(englishPIDValue.getValue());
                            freezeFramePID.setEnglishValueString(englishPIDValue.getString().get());
                            freezeFramePID.setMetricUnits(pidInfo.getMetricUnits().get());
                            freezeFramePID.setMetricValue(metricPIDValue.getValue());
                            freezeFramePID.setMetricValueString(metricPIDValue.getString().get());
                            freezeFramePID.setIsGraphable(pidInfo.getIsGraphable());
                            freezeFramePID.setLongName(pidInfo.getLongName().get());
                            freezeFramePID.setShortName(pidInfo.getShortName().get());
                            freezeFramePID.setModuleID(pidInfo.getModuleID());
                            freezeFramePID.setValueType(pidInfo.getValueType());
                            freezeFramePID.setSvdbKey(pidInfo.getSVDBKey());

                            currentCodeDiagnosticsItem.addPID(freezeFramePID);
                        }
                    }
                }
            }

            // Added only after it is fully built. The counter then enables the separator for the
            // next name.
            codeResultDiagnosticsItem.addChild(currentCodeDiagnosticsItem);
            codeNumberConsecutive += 1;
        }

        // With no codes, the description becomes the localized no-codes message, and the resources
        // are fetched only in this case.
        if (dtCsList.size() == 0)
        {
            resources = ActivityLogManager.getManager(null).getContext().getResources();
            mActivityLogDescription.append(resources.getString(R.string.SID_MSG_NO_CODES_FOUND));
        }

        // Counts are stored as decimal strings, for example "0" when there were no OEM codes.
        OEMCountAttribute.setValue(OEMCount.toString());
        GenericCountAttribute.setValue(GenericCount.toString());
    }

    /**
     * True when either the module needs ABS licensing or the license category is ABS. A null
     * module or a null category only drops that half of the test.
     */
    private boolean doesDTCRequireABSPermissions(DTCData dtcData)
    {
        if (    ((dtcData.getModule() != null)   && (LeoVehicleModule.doesModuleRequireABSLicensing(dtcData.getModule())))
             || ((dtcData.getLicenseCategory() != null)  && (dtcData.getLicenseCategory() == LeoDTCLicenseCategory.ABS)))
        {
            return true;
        }

        return false;
    }

    /**
     * Same shape as the ABS check, using SRS module licensing and the SRS category.
     */
    private boolean doesDTCRequireSRSPermissions(DTCData dtcData)
    {
        if (    ((dtcData.getModule() != null) && (LeoVehicleModule.doesModuleRequireSRSLicensing(dtcData.getModule())))
             || ((dtcData.getLicenseCategory() != null) && (dtcData.getLicenseCategory() == LeoDTCLicenseCategory.SRS)))
        {
            return true;
        }

        return false;
    }

    /**
     * The manufacturer flag is driven by powertrain licensing: either the module test or the
     * POWERTRAIN category.
     */
    private boolean doesDTCRequireManufacturerPermissions(DTCData dtcData)
    {
        if (    ((dtcData.getModule() != null) && (LeoVehicleModule.doesModuleRequirePowertrainLicensing(dtcData.getModule())))
             || ((dtcData.getLicenseCategory() != null) && (dtcData.getLicenseCategory() == LeoDTCLicenseCategory.POWERTRAIN)))
        {
            return true;
        }

        return false;
    }

    public void setProcess(ActivityLogEntryProcess process)
    {
        mProcess = process;
    }
}
