/*
 * A persisted activity-log process keyed by a caller-chosen string id, holding an int display
 * resource id and a navigatable flag.
 */
package com.belralix.uscan.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "activity_log_process")
public class ActivityLogProcess
{
    /**
     * id = true makes this string the primary key with no generation, so the caller must set a
     * unique value before the row is created.
     */
    @DatabaseField(id = true)
    private String id;

    @DatabaseField
    private int displayResourceId;

    @DatabaseField
    private boolean isNavigatable;

    /**
     * ORMLite needs a no-argument constructor to build rows. This one leaves the id null until the
     * database fills it.
     */
    public ActivityLogProcess()
    {
        this(null, 0, false);
    }

    public ActivityLogProcess(String id, int resId, boolean isNavigatable)
    {
        this.id = id;
        this.displayResourceId = resId;
        this.isNavigatable = isNavigatable;
    }

    public void setId(String name)
    {
        id = name;
    }

    public String getId()
    {
        return id;
    }

    public void setIsNavigatable(boolean value)
    {
        isNavigatable = value;
    }

    public boolean getIsNavigatable()
    {
        return isNavigatable;
    }

    public void setDisplayResourceId(int value)
    {
        displayResourceId = value;
    }

    public int getDisplayResourceId()
    {
        return displayResourceId;
    }
}
