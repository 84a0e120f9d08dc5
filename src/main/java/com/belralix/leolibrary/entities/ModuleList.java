/*
 * Base for module lists. The constructor creates the entry list and calls the subclass's load.
 * select(LeoVehicleModule) finds a module's position and passes it to the subclass's
 * select(index).
 */
package com.belralix.leolibrary.entities;

import com.belralix.leolibrary.common.LeoException;
import com.belralix.leolibrary.common.LeoStatus;
import com.belralix.leolibrary.common.LeoVehicleModule;

import java.util.ArrayList;
import java.util.List;

public abstract class ModuleList
{
    private List<ModuleListEntry> moduleList = null;

    protected abstract void load() throws LeoException;

    public abstract void select(int index) throws LeoException;

    public ModuleList() throws LeoException
    {
        // Must come before load, because subclass load methods call resetLocalData on this list.
        moduleList = new ArrayList<ModuleListEntry>();

        // The overridden load runs before the subclass's field initializers and constructor body,
        // so load implementations must not depend on subclass instance fields.
        load();
    }

    protected void resetLocalData()
    {
        moduleList.clear();
    }

    /**
     * The first match by equals wins. For example, in a list holding A, B, A, selecting B passes
     * index 1 and selecting A passes index 0. With no match it throws LeoException with NOT_FOUND.
     */
    public void select(LeoVehicleModule module) throws LeoException
    {
        boolean found = false;
        int index = 0;

        for (index = 0; index < moduleList.size(); index++)
        {
            if (moduleList.get(index).getModule().equals(module))
            {
                found = true;
                break;
            }
        }

        if (found)
            select(index);
        else
            throw new LeoException(LeoStatus.NOT_FOUND);
    }

    protected void addData(ModuleListEntry moduleListEntry)
    {
        moduleList.add(moduleListEntry);
    }

    public List<ModuleListEntry> getModuleList() { return moduleList; }
}
