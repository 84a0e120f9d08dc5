/*
 * Pairs a LeoVehicleModule with its display string; only private setters assign them, so other
 * classes can only read them. ModuleList.select calls equals on getModule(), so entries searched
 * that way need a non-null module.
 */
package com.belralix.leolibrary.entities;

import com.belralix.leolibrary.common.LeoVehicleModule;
import com.belralix.leolibrary.localization.LeoString;

public class ModuleListEntry
{
    private LeoVehicleModule module = null;
    private LeoString moduleString = null;

    private void setModule(LeoVehicleModule modl)
    {
        module = modl;
    }

    public LeoVehicleModule getModule()
    {
        return module;
    }

    private void setModuleString(LeoString moduleStr)
    {
        moduleString = moduleStr;
    }

    public LeoString getModuleString()
    {
        return moduleString;
    }
}
