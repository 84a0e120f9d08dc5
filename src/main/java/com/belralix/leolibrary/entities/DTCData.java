/*
 * Holds everything known about one DTC as values fixed at construction: primary and secondary
 * codes, definition and failure-reason text, code type and module, flags, license category and an
 * optional freeze frame. Only the constructor assigns the fields, and the getters return them as
 * stored. The exceptions are hasFreezeFrame, which tests for null, and
 * getDefinitionWithFailureReason, which joins the definition and failure reason into one display
 * string.
 */
package com.belralix.leolibrary.entities;

import com.belralix.leolibrary.common.LeoDTCLicenseCategory;
import com.belralix.leolibrary.common.LeoDTCMode;
import com.belralix.leolibrary.common.LeoException;
import com.belralix.leolibrary.common.LeoVehicleModule;
import com.belralix.leolibrary.database.dvdb.LeoDTC;
import com.belralix.leolibrary.localization.LeoString;

public class DTCData
{
    /**
     * Goes between the definition and a non-empty failure reason, so "A" and "B" give "A - B".
     */
    private static final String FAILURE_SEPERATOR = " - ";

    private LeoDTC primaryCode = null;
    private LeoDTC secondaryCode = null;
    private LeoString definition = null;
    private LeoDTCMode codeType = null;
    private LeoString codeTypeText = null;
    private LeoString moduleName = null;
    private LeoString failureReason = null;
    private boolean isGenericCode = false;
    private int moduleAddr = 0;
    private LeoDTCLicenseCategory licenseCategory = null;
    /**
     * Decides whether getDefinitionWithFailureReason may add the failure reason; the definition
     * text is appended either way.
     */
    private boolean isDefinitionAvailable = false;
    /**
     * Null when there is no freeze frame; hasFreezeFrame reports that case, so check it before
     * using getFreezeFrame.
     */
    private FreezeFrame freezeFrame = null;
    private LeoVehicleModule module;

    /**
     * The argument order differs from the field order (failureReason is fourth, module seventh),
     * so match arguments by name when calling.
     */
    public DTCData(LeoDTC primaryCode, LeoDTC secondaryCode, LeoString definition, LeoString failureReason, LeoDTCMode codeType,
                   LeoString codeTypeText, LeoVehicleModule module, LeoString moduleName, boolean isGenericCode, int moduleAddr,
                   LeoDTCLicenseCategory licenseCategory, boolean isDefinitionAvailable, FreezeFrame freezeFrame)
    {
        this.primaryCode = primaryCode;
        this.secondaryCode = secondaryCode;
        this.definition = definition;
        this.codeType = codeType;
        this.codeTypeText = codeTypeText;
        this.module = module;
        this.moduleName = moduleName;
        this.failureReason = failureReason;
        this.isGenericCode = isGenericCode;
        this.moduleAddr = moduleAddr;
        this.licenseCategory = licenseCategory;
        this.isDefinitionAvailable = isDefinitionAvailable;
        this.freezeFrame = freezeFrame;
    }

    public LeoDTC getPrimaryCode()
    {
        return primaryCode;
    }

    public LeoDTC getSecondaryCode()
    {
        return secondaryCode;
    }

    public LeoString getDefinition()
    {
        return definition;
    }

    public LeoDTCMode getCodeType()
    {
        return codeType;
    }

    public LeoString getCodeTypeText()
    {
        return codeTypeText;
    }

    public LeoVehicleModule getModule()
    {
        return module;
    }

    public LeoString getModuleName()
    {
        return moduleName;
    }

    public LeoString getFailureReason()
    {
        return failureReason;
    }

    public boolean isGeneric()
    {
        return isGenericCode;
    }

    public int getModuleAddr()
    {
        return moduleAddr;
    }

    public LeoDTCLicenseCategory getLicenseCategory() { return licenseCategory; }

    public boolean isDefinitionAvailable() { return isDefinitionAvailable; }

    public boolean hasFreezeFrame() { return freezeFrame != null; }

    public FreezeFrame getFreezeFrame() { return freezeFrame; }

    /**
     * Example: definition "Misfire", failure reason "Open circuit" and the availability flag true
     * give "Misfire - Open circuit". With the flag false, or a null or empty reason, the result is
     * just "Misfire". A LeoException raised while reading either string passes to the caller.
     */
    public String getDefinitionWithFailureReason() throws LeoException
    {
        StringBuilder definitionWithFailureReason = new StringBuilder();

        // Read without a null check, so definition must be non-null.
        definitionWithFailureReason.append(definition.get());
        if (isDefinitionAvailable() && failureReason != null)
        {
            String failureReasonStr = failureReason.get();
            // Only a truly empty reason is skipped; a reason of " " still gets the separator,
            // giving "Misfire -  ".
            if (!failureReasonStr.equalsIgnoreCase("")) {
                definitionWithFailureReason.append(FAILURE_SEPERATOR);
                definitionWithFailureReason.append(failureReasonStr);
            }
        }

        return definitionWithFailureReason.toString();
    }
}
