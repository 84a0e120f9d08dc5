/*
 * Fills the shared display data for one selected diagnostics code. Stored attributes set the
 * module and status text, and the item's PIDs become formatted name/value pairs in the user's unit
 * system. Then, unless the data is already marked DVDB-locked, one of two runnables goes to the
 * domain data manager's safeExecuteDVDBRelatedCode. With code lookup access, the runnable copies
 * the looked-up definition, category and secondary header into the item; otherwise it groups fixes
 * for the stored upgrade info under up to four parent items. A false result from that call marks
 * the data DVDB-locked.
 */
package com.belralix.uscan.control.manager.domaindata.diagnostics;

import android.content.Context;
import android.content.res.Resources;

import com.belralix.leolibrary.common.LeoConversionUnits;
import com.belralix.leolibrary.common.LeoDTCDisplayFormat;
import com.belralix.leolibrary.common.LeoException;
import com.belralix.leolibrary.common.LeoVehicleModule;
import com.belralix.leolibrary.database.dvdb.LeoDTC;
import com.belralix.leolibrary.database.dvdb.LeoMainSubDTC;
import com.belralix.leolibrary.database.dvdb.LeoStandardDTC;
import com.belralix.leolibrary.entities.DTCData;
import com.belralix.leolibrary.entities.DTCLookup;
import com.belralix.leolibrary.entities.DTCLookupModuleList;
import com.belralix.leolibrary.entities.DTCs;
import com.belralix.leolibrary.entities.IdentifixFixLevel;
import com.belralix.leolibrary.entities.IdentifixFixString;
import com.belralix.leolibrary.entities.IdentifixFixes;
import com.belralix.leolibrary.entities.PIDValueType;
import com.belralix.uscan.R;
import com.belralix.uscan.control.event.DiagnosticsNavigationEvent;
import com.belralix.uscan.control.manager.DomainDataManager;
import com.belralix.uscan.control.manager.domaindata.DiagnosticsItemDataDomain;
import com.belralix.uscan.control.storage.CodeStringsStore;
import com.belralix.uscan.control.storage.DiagnosticsItemStore;
import com.belralix.uscan.control.storage.SharedPreferencesStore;
import com.belralix.uscan.model.DiagnosticsItem;
import com.belralix.uscan.model.DiagnosticsItemAttribute;
import com.belralix.uscan.model.DiagnosticsItemCategory;
import com.belralix.uscan.model.DiagnosticsItemPID;
import com.belralix.uscan.model.DiagnosticsItemUpgradeInfo;
import com.belralix.uscan.model.Vehicle;
import com.belralix.uscan.model.VehicleModuleXRef;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

/**
 * Fills an instance of {@link DiagnosticsItemDataDomain.Data} when the user has navigated directly to a code.
 * 
 */
public class SingleCodeAdapter extends DesiredDestinationAdapter {
    /** {@inheritDoc} */
    @Override
    public void fill(
            final Context context, final Map<String, String> caseItems, final DomainDataManager domainDataManager,
            final DiagnosticsItemStore diagnosticsItemStore, final Resources resources,
            final DiagnosticsItemDataDomain.Data dataToFill) throws Exception {
        // Attributes load first, so the module display they set can later be replaced by the
        // vehicle's module name or by the fallback text in the lookup path.
        loadAttributeData(dataToFill, diagnosticsItemStore, resources);
        // PIDs are added before any DVDB work, so they are present even when the DVDB is locked or
        // the lookup ends early.
        loadPIDData(context, dataToFill, diagnosticsItemStore, resources);
        // This flag chooses between the two DVDB paths below, and it also decides whether upgrade
        // info is read at all.
        final boolean isCodeLookupAccess = dataToFill.getIsCodeLookupAccess();
        // Declared final so the runnable built later can capture it; the lookup path leaves it
        // null and never reads it.
        final DiagnosticsItemUpgradeInfo upgradeInfo;
        if (isCodeLookupAccess) {
            upgradeInfo = null;
        } else {
            // A null result sets no freeze-frame flag or secondary header here, and the fix groups
            // built later stay empty.
            upgradeInfo = diagnosticsItemStore.getUpgradeInfo(dataToFill.getSelectedDiagnosticsItem());
            if (upgradeInfo != null) {
                dataToFill.setCheckedForFreezeFrame(upgradeInfo.getCheckedForFreezeFrame());
                // The secondary-header step is guarded because valueOf throws
                // IllegalArgumentException for a name that is not a LeoDTCDisplayFormat constant;
                // any failure just leaves the header unset.
                try {
                    final String theCode = upgradeInfo.getSecondaryCode();
                    final String theFormatString = upgradeInfo.getSecondaryCodeFormat();
                    // A null or empty format string skips the header without calling valueOf.
                    if ((theFormatString != null) && (theFormatString.length() > 0)) {
                        final LeoDTCDisplayFormat requestedFormat = LeoDTCDisplayFormat.valueOf(theFormatString);
                        // NONE means the secondary code is not displayed, so only other formats
                        // set the header, and it is set to the stored secondary code string as is.
                        if (requestedFormat != LeoDTCDisplayFormat.NONE) {
                            dataToFill.setSecondaryHeader(theCode);
                        }
                    }
                } catch (final Exception e) {
                    // any exception, don't show a secondary code
                }
            }
        }
        // When the data is already marked locked, no DVDB work is attempted and the item keeps
        // only its attribute and PID data.
        if (!dataToFill.getIsDVDBLocked()) {
            final Vehicle selectedVehicle = dataToFill.getSelectedVehicle();
            final CodeStringsStore codeStringsStore = CodeStringsStore.getInstance(context);
            final boolean success;
            if (isCodeLookupAccess) {
                // looks up the code definition in the DVDB for the module the code belongs to
                final Runnable dVDBDependentCode = new Runnable() {
                    public void run() {
                        boolean foundModule = false;
                        VehicleModuleXRef module = null;
                        // Compares the selected item's module id with each module on the vehicle;
                        // the first match wins and supplies the module display name, replacing any
                        // value set from attributes.
                        for (final VehicleModuleXRef theModule : selectedVehicle.getModules()) {
                            if (theModule.getModule().getId().equals(dataToFill.getSelectedDiagnosticsItem().getModule().getId())) {
                                foundModule = true;
                                module = theModule;
                                dataToFill.setModuleDisplay(module.getName());
                                break;
                            }
                        }
                        // The try also covers module selection, so a module id that is not a
                        // LeoVehicleModule constant makes valueOf throw and ends the lookup
                        // silently.
                        try {
                            final DTCLookup lookup;
                            final DTCLookupModuleList testModuleList = new DTCLookupModuleList();
                            // If no vehicle module matched, GLOBAL is selected and the module
                            // display falls back to a localized resource string.
                            if (!foundModule) {
                                testModuleList.select(LeoVehicleModule.GLOBAL);
                                dataToFill.setModuleDisplay(resources.getString(R.string.SID_HEADER_MODULE_FALLBACK));
                            } else {
                                testModuleList.select(LeoVehicleModule.valueOf(module.getModule().getId()));
                            }
                            // The lookup is keyed by the selected item's name.
                            lookup = new DTCLookup(dataToFill.getSelectedDiagnosticsItem().getName());
                            final DTCs theCodeData = lookup.get();
                            // Each of the three early returns below leaves the item's description,
                            // category and secondary header unchanged.
                            if (theCodeData == null) {
                                return;
                            }
                            final List<DTCData> theCodes = theCodeData.getDTCs();
                            if ((theCodes == null) || (theCodes.size() < 1)) {
                                return;
                            }
                            // Only the first returned DTC is used when several come back.
                            final DTCData definition = theCodes.get(0);
                            if ((definition == null) || (definition.getDefinition() == null)) {
                                return;
                            }
                            // The short description comes from the definition combined with its
                            // failure reason, as built by DTCData.
                            dataToFill.getSelectedDiagnosticsItem().setShortDescription(definition.getDefinitionWithFailureReason());
                            // The category id is DI_GENERIC or DI_OEM according to the
                            // definition's generic flag.
                            if (definition.isGeneric()) {
                                dataToFill.getSelectedDiagnosticsItem().setDiagnosticsItemCategory(new DiagnosticsItemCategory("DI_GENERIC"));
                            } else {
                                dataToFill.getSelectedDiagnosticsItem().setDiagnosticsItemCategory(new DiagnosticsItemCategory("DI_OEM"));
                            }
                            // Same NONE rule as the upgrade-info path, but here the header uses
                            // the DTC's display string instead of a stored string.
                            final LeoDTC secondaryCode = definition.getSecondaryCode();
                            if (secondaryCode != null) {
                                final LeoDTCDisplayFormat theFormat = secondaryCode.getDisplayFormat();
                                if ((theFormat != null) && (theFormat != LeoDTCDisplayFormat.NONE)) {
                                    dataToFill.setSecondaryHeader(secondaryCode.getDisplayString());
                                }
                            }
                        } catch (final Exception e) {
                            // if this code crashes unexpectedly, don't show anything
                        }
                    }
                };
                // The manager runs the runnable, and its boolean result decides below whether the
                // data is marked locked.
                success = domainDataManager.safeExecuteDVDBRelatedCode(dVDBDependentCode);
            } else {
                // loads the Identifix fixes for the code while holding the DVDB lock
                final Runnable runnable = new Runnable() {
                    public void run() {
                        try {
                            // Exceptions are caught inside the runnable, so a failed fix lookup
                            // never reaches the manager; only the manager's own result can mark
                            // the data locked.
                            loadCodeConnectData(dataToFill, upgradeInfo, resources);
                        } catch (final Exception exception) {
                            // no unexpected exceptions allowed to propagate any higher
                        }
                    }
                };
                success = domainDataManager.safeExecuteDVDBRelatedCode(runnable);
            }
            // A false result sets the locked flag, which callers can read from the data; a true
            // result leaves the flag false, as it was on entry to this block.
            if (!success) {
                dataToFill.setIsDVDBLocked(true);
            }
        }
    }

    /**
     * Adds PIDs into the DiagnosticsItem, performs some processing and fill other information into an appropriate structure on that model most applicable for
     * presentation.
     * 
     * @param context
     *            the Android context to get system services
     * @param dataToFill
     *            the source object
     * @param diagnosticsItemStore
     *            an instance of {@link DiagnosticsItemStore}
     * @param resources
     *            a resources instance to start from proper locale
     */
    private void loadPIDData(
            final Context context, final DiagnosticsItemDataDomain.Data dataToFill, final DiagnosticsItemStore diagnosticsItemStore, final Resources resources) {
        // Stores the fetched PIDs on the item, then reads them back through getPIDs; a null
        // collection skips all PID handling.
        final DiagnosticsItem item = dataToFill.getSelectedDiagnosticsItem();
        item.setPIDs(diagnosticsItemStore.getDiagnosticsPIDs(item));
        final Collection<DiagnosticsItemPID> pids = item.getPIDs();
        if (pids != null) {
            // Read once per call. Only METRIC switches to the metric value and units; every other
            // setting keeps the English strings.
            final LeoConversionUnits displayUnits = SharedPreferencesStore.getStore(context).getSystemOfUnits();
            // The mask is applied with the value first and the units second, and only for analog
            // PIDs.
            final String formatMask = resources.getString(R.string.SID_FORMAT_FREEZEFRAME_VALUE_UNITS);
            for (final DiagnosticsItemPID pid : pids) {
                // Every PID is added to the data before its display pair is set.
                dataToFill.addPID(pid);
                final PIDValueType type = pid.getValueType();
                final String pidName = pid.getShortName();
                String value = pid.getEnglishValueString();
                String units = pid.getEnglishUnits();
                if (displayUnits == LeoConversionUnits.METRIC) {
                    value = pid.getMetricValueString();
                    units = pid.getMetricUnits();
                }
                // Analog PIDs show value and units through the mask, and every other value type
                // shows the bare value. For example, an analog PID with short name RPM, metric
                // value 800 and units rpm gets the pair (RPM, mask applied to 800 and rpm).
                switch (type) {
                case ANALOG:
                    pid.setPIDDisplay(new BasicNameValuePair(pidName, String.format(formatMask, value, units)));
                    break;
                default:
                    pid.setPIDDisplay(new BasicNameValuePair(pidName, value));
                    break;
                }
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    protected void maskData(
            final Resources resources, final DiagnosticsItemDataDomain.Data dataToFill, final boolean dtcNameOn, final boolean dtcValueOn, final boolean freezeFrameOn) {
        // nothing is masked for a single code
    }

    /**
     * Adds {@link DiagnosticsItemAttribute} instances into the DiagnosticsItem, performs some processing and fill other information into an appropriate structure
     * on that model most applicable for presentation.
     * 
     * @param dataToFill
     *            the source object
     * @param diagnosticsItemStore
     *            an instance of {@link DiagnosticsItemStore}
     * @param resources
     *            a resources instance to start from proper locale
     */
    private void loadAttributeData(
            final DiagnosticsItemDataDomain.Data dataToFill, final DiagnosticsItemStore diagnosticsItemStore, final Resources resources) {
        // Replaces the item's attributes with the store's, then lets each one set display text;
        // when two attributes share a category, the later one wins.
        final DiagnosticsItem item = dataToFill.getSelectedDiagnosticsItem();
        item.setAttributes(diagnosticsItemStore.getAttributes(item));
        for (final DiagnosticsItemAttribute attribute : item.getAttributes()) {
            processAttribute(dataToFill, attribute);
        }
    }

    /**
     * Determines the type of the {@link DiagnosticsItemAttribute} parameter and then processes appropriately.  Currently these processes only involve
     * assigning non-default DiagnosticsItem fields for presentation.
     * 
     * @param dataToFill
     *            the object receiving the display values
     * @param attribute
     *            the attribute to process
     */
    private void processAttribute(final DiagnosticsItemDataDomain.Data dataToFill, final DiagnosticsItemAttribute attribute) {
        // Only the CD_MODULE and CD_CODETYPEDISPLAY categories set anything, and other categories
        // are ignored; the module display set here may be overwritten later in fill's lookup path.
        if (attribute.getDiagnosticsItemCategory().getId().equals("CD_MODULE")) {
            dataToFill.setModuleDisplay(attribute.getValue());
        } else if (attribute.getDiagnosticsItemCategory().getId().equals("CD_CODETYPEDISPLAY")) {
            dataToFill.setStatusDisplay(attribute.getValue());
        }
    }

    /**
     * Uses the {@link IdentifixFixes} class together with the supplied {@link DiagnosticsItemUpgradeInfo} to generate the corresponding
     * {@link DiagnosticsItem} instances  To populate a {@link DiagnosticsItemDataDomain.Data} instance.
     * @param dataToFill
     * @param upgradeInfo
     * @param resources 
     */
    private void loadCodeConnectData(final DiagnosticsItemDataDomain.Data dataToFill, final DiagnosticsItemUpgradeInfo upgradeInfo, final Resources resources) {
        dataToFill.getSelectedDiagnosticsItem();
        // Four parent items hold the fix groups. TOP is styled BOLD and the other three NORMAL,
        // and each starts with an empty child list so addChild and getChildCount work on it.
        final DiagnosticsItem topItem = new DiagnosticsItem();
        topItem.setNavigationDestination(DiagnosticsNavigationEvent.DesiredDestination.Custom);
        topItem.setChildren(new ArrayList<DiagnosticsItem>());
        topItem.setDiagnosticsItemCategory(new DiagnosticsItemCategory("BOLD"));
        final DiagnosticsItem frequentItem = new DiagnosticsItem();
        frequentItem.setNavigationDestination(DiagnosticsNavigationEvent.DesiredDestination.Custom);
        frequentItem.setChildren(new ArrayList<DiagnosticsItem>());
        frequentItem.setDiagnosticsItemCategory(new DiagnosticsItemCategory("NORMAL"));
        final DiagnosticsItem otherItem = new DiagnosticsItem();
        otherItem.setNavigationDestination(DiagnosticsNavigationEvent.DesiredDestination.Custom);
        otherItem.setChildren(new ArrayList<DiagnosticsItem>());
        otherItem.setDiagnosticsItemCategory(new DiagnosticsItemCategory("NORMAL"));
        final DiagnosticsItem invalidItem = new DiagnosticsItem();
        invalidItem.setNavigationDestination(DiagnosticsNavigationEvent.DesiredDestination.Custom);
        invalidItem.setChildren(new ArrayList<DiagnosticsItem>());
        invalidItem.setDiagnosticsItemCategory(new DiagnosticsItemCategory("NORMAL"));
        LeoDTC enteredDTC = null;
        if (upgradeInfo != null) {
            try {
                // A sub-code id other than INVALID_CODE_ID yields a main/sub DTC, otherwise a
                // standard DTC; both parse the stored code format name, so an unknown name throws
                // and no fixes are added.
                if (upgradeInfo.getSubCodeId() != DiagnosticsItemUpgradeInfo.INVALID_CODE_ID) {
                    enteredDTC = new LeoMainSubDTC(upgradeInfo.getCodeId(), upgradeInfo.getSubCodeId(), LeoDTCDisplayFormat.valueOf(upgradeInfo.getCodeFormat()));
                } else {
                    enteredDTC = new LeoStandardDTC(upgradeInfo.getCodeId(), LeoDTCDisplayFormat.valueOf(upgradeInfo.getCodeFormat()));
                }
                // Fixes are fetched for the entered DTC, and each level's indicator picks one of
                // the four parents.
                final IdentifixFixes fixes = new IdentifixFixes(enteredDTC);
                final Collection<IdentifixFixLevel> fixLevels = fixes.getFixLevels();
                DiagnosticsItem anItem = null;
                DiagnosticsItem aParentItem = null;
                // Levels that share an indicator add to the same parent, and that parent's name
                // becomes the name of the last such level.
                for (final IdentifixFixLevel level : fixLevels) {
                    switch (level.getLevelIndicator()) {
                    case TOP:
                        aParentItem = topItem;
                        break;
                    case FREQUENT:
                        aParentItem = frequentItem;
                        break;
                    case OTHER:
                        aParentItem = otherItem;
                        break;
                    case INVALID:
                        aParentItem = invalidItem;
                        break;
                    default:
                        break;
                    }
                    aParentItem.setName(level.getLevelName().get());
                    final Collection<IdentifixFixString> fixStrings = level.getFixStrings();
                    for (final IdentifixFixString fixString : fixStrings) {
                        // Each fix string becomes one child, in the order the level returns them.
                        anItem = identifixFixStringToDiagnosticsItem(fixString);
                        aParentItem.addChild(anItem);
                    }
                }
            } catch (final LeoException leoException) {
                // ignored, no fixes are shown
            } catch (final Exception unexpectedException) {
                // don't know what else to do about it
            }
        }
        // Only non-empty groups are added, always in the order TOP, FREQUENT, OTHER, INVALID,
        // whatever the level order. If the upgrade info is null or the lookup throws before any
        // child is added, nothing is added; children added before a failure are kept.
        if (topItem.getChildCount() > 0) {
            dataToFill.addItem(topItem);
        }
        if (frequentItem.getChildCount() > 0) {
            dataToFill.addItem(frequentItem);
        }
        if (otherItem.getChildCount() > 0) {
            dataToFill.addItem(otherItem);
        }
        if (invalidItem.getChildCount() > 0) {
            dataToFill.addItem(invalidItem);
        }
    }

    /**
     * Uses the {@link IdentifixFixString} supplied to generated a suitable {@link DiagnosticsItem}
     * @param fixString
     * @return the instance of {@link DiagnosticsItem} generated from the {@link IdentifixFixString} parameter
     * @throws LeoException
     */
    private DiagnosticsItem identifixFixStringToDiagnosticsItem(final IdentifixFixString fixString) throws LeoException {
        // Each fix becomes a child with category DI_GENERAL and a description made of the action
        // and the element joined by one space. A LeoException from either getter propagates to
        // loadCodeConnectData, which stops processing the remaining fixes.
        final DiagnosticsItem returnValue = new DiagnosticsItem();
        returnValue.setNavigationDestination(DiagnosticsNavigationEvent.DesiredDestination.Custom);
        returnValue.setDiagnosticsItemCategory(new DiagnosticsItemCategory("DI_GENERAL"));
        returnValue.setShortDescription(fixString.getAction().get() + " " + fixString.getElement().get());
        return returnValue;
    }
}
