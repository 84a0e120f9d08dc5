/*
 * ORMLite-mapped row of im_readiness_data holding a MIL state, an emissions status and a history
 * id, plus an in-memory list of monitor datasets. load resets the local state and fills it through
 * DVDBQueryIMReadiness, and flush clears the store before the local state. Each operation opens
 * its own query and closes it in finally.
 */
package com.belralix.leolibrary.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.belralix.leolibrary.common.LeoException;
import com.belralix.leolibrary.database.dvdb.DVDBQueryIMReadiness;
import com.belralix.leolibrary.database.dvdb.LeoEmissionsStatus;

import java.util.ArrayList;
import java.util.List;

@DatabaseTable(tableName = "im_readiness_data")
public class IMReadiness {
    /**
     * Public so that queries can use the same column name as the mapping.
     */
    public static final String HistoryIdColumn = "history_id";

    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField(columnName = HistoryIdColumn)
    private int historyId;
    @DatabaseField
    private boolean milState = false;
    @DatabaseField
    private LeoEmissionsStatus emissionsStatus = null;

    /**
     * Not mapped to a column. The constructor always creates it, including the no-arg path ORMLite
     * uses, so it is never null.
     */
    private List<IMMonitorDataset> monitorDatasets = null;

    public IMReadiness()
    {
        monitorDatasets = new ArrayList<IMMonitorDataset>();
    }

    /**
     * Resets only milState and the datasets; emissionsStatus, id and historyId keep their values
     * across load and flush.
     */
    private void resetLocalData()
    {
        milState = false;
        monitorDatasets.clear();
    }

    public void load() throws LeoException
    {
        DVDBQueryIMReadiness query = new DVDBQueryIMReadiness();

        query.open();
        try
        {
            resetLocalData();
            query.load(this);
        }
        finally
        {
            query.close();
        }
    }

    public void flush() throws LeoException
    {
        DVDBQueryIMReadiness query = new DVDBQueryIMReadiness();

        query.open();
        try
        {
            // The store is flushed first, so if that throws, the local state is left as it was.
            query.flush();
            resetLocalData();
        }
        finally
        {
            query.close();
        }
    }

    public boolean getMILState()
    {
        return milState;
    }

    public void setMILState(boolean value)
    {
        milState = value;
    }

    public LeoEmissionsStatus getEmissionsStatus()
    {
        return emissionsStatus;
    }

    public void setEmissionsStatus(LeoEmissionsStatus status)
    {
        emissionsStatus = status;
    }

    public void addMonitorDataset(IMMonitorDataset dataset)
    {
        monitorDatasets.add(dataset);
    }

    public List<IMMonitorDataset> getMonitorDatasets()
    {
        return monitorDatasets;
    }

    public int getHistoryId() { return historyId; }

    public void setHistoryId(int historyId) { this.historyId = historyId; }

    public int getId() { return id; }

    public void setId(int id) { this.id = id; }
}
