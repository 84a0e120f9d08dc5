/*
 * ORMLite-mapped row in im_monitor_dataset that describes one readiness dataset: its type, a
 * supported flag and a readiness data id. The monitor entries live in an in-memory list with no
 * column mapping, so ORMLite neither stores them nor restores them with the row.
 */
package com.belralix.leolibrary.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.belralix.leolibrary.database.dvdb.LeoIMReadinessType;

import java.util.ArrayList;
import java.util.List;

@DatabaseTable(tableName = "im_monitor_dataset")
public class IMMonitorDataset
{
    /**
     * ORMLite lets the database assign this id when the row is inserted.
     */
    @DatabaseField(generatedId = true)
    private int id;

    /**
     * Public so that queries can use the same column name as the mapping.
     */
    public static final String ReadinessDataIdColumn = "readiness_data_id";
    @DatabaseField(columnName = ReadinessDataIdColumn)
    private int readinessDataId;

    @DatabaseField
    private boolean datasetSupported = false;

    private List<IMMonitorData> monitorData = null;

    /**
     * A stored name that matches no LeoIMReadinessType constant is read as SINCE_DTCS_CLEARED
     * instead of failing.
     */
    @DatabaseField(unknownEnumName = "SINCE_DTCS_CLEARED")
    private LeoIMReadinessType datasetType;

    /**
     * Leaves monitorData null, so on an instance built this way getData returns null and
     * addMonitorData throws NullPointerException.
     */
    public IMMonitorDataset() {};  // needed for ORMLite, should not be used

    public IMMonitorDataset(LeoIMReadinessType datasetType, boolean isSupported)
    {
        this.datasetType = datasetType;
        this.datasetSupported = isSupported;
        monitorData = new ArrayList<IMMonitorData>();
    }

    private void setSupported(boolean isSupported)
    {
        datasetSupported = isSupported;
    }

    public void addMonitorData(IMMonitorData mData)
    {
        monitorData.add(mData);
    }

    public List<IMMonitorData> getData()
    {
        return monitorData;
    }

    public LeoIMReadinessType getDatasetType()
    {
        return datasetType;
    }

    public boolean getSupported()
    {
        return datasetSupported;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getReadinessDataId() {
        return readinessDataId;
    }

    public void setReadinessDataId(int readinessDataId) {
        this.readinessDataId = readinessDataId;
    }
}
