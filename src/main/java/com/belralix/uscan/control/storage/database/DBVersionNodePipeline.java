/*
 * Builds an ordered list of version nodes from resource arrays and replays the ones a database
 * still needs. The constructor loads the list once. upgradeDBIfRequired asks
 * getDatabaseVersionUpgradeSteps which nodes and data handlers apply to the stored version, runs
 * them against the given database, and returns the version of the last node it ran. On a database
 * with no version, every node runs, each followed straight away by its data handler. On an
 * existing database, only the later nodes' structure runs, followed by the data handlers of all
 * nodes.
 */
package com.belralix.uscan.control.storage.database;

import android.content.Context;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.support.ConnectionSource;
import com.belralix.uscan.R;
import com.belralix.uscan.control.storage.UScanOrmLiteDatabaseHelper;

import java.util.LinkedList;

/**
 * Pipeline implementation for a database version.
 * 
 */
public class DBVersionNodePipeline
{
    private Context mContext;
    private LinkedList<DBVersionNode> mPipeline;
    /**
     * Sentinel version read from resources; a database reporting it gets the whole pipeline built
     * from scratch.
     */
    private int mNoVersionDetectedKey;
    
    public DBVersionNodePipeline(Context context)
    {
        mContext = context;
        initializePipeline();
    }
    
    private void initializePipeline()
    {
        Resources resources = mContext.getResources();
        mNoVersionDetectedKey = resources.getInteger(R.integer.dbversion_zero_key);
        // The two arrays are paired by index: the i-th version number goes with the i-th class
        // name, and array order is the run order.
        int[] version = resources.getIntArray(R.array.dbversion_pipeline_node_order);
        String[] nodes = resources.getStringArray(R.array.dbversion_pipeline_nodes);
        
        mPipeline = new LinkedList<DBVersionNode>();
        int count = 0;
        
        for (int v : version)
        {
            try
            {
                // count advances even when loading fails, so a skipped class never shifts later
                // version numbers onto the wrong class name.
                DBVersionNode node = (DBVersionNode)Class.forName(nodes[count++]).newInstance();
                node.setVersion(v);
                mPipeline.add(node);
            }
            catch (ClassNotFoundException e)
            {
                // Skip node
            }
            catch (InstantiationException e)
            {
                // Skip node
            }
            catch (IllegalAccessException e)
            {
                // Skip node
            }
        }
    }
    
    /**
     * Example with nodes 1 to 5 and stored version 3: structure holds nodes 4 and 5, and data
     * holds every non-null handler from nodes 1 to 5, run after all structure. Stored version 5
     * gives an empty structure list but still the handlers. A version matching no node throws.
     */
    private UpgradeSteps getDatabaseVersionUpgradeSteps(int databaseVersion) throws DBVersionException
    {
        LinkedList<DBVersionNode> structureToCreate = new LinkedList<DBVersionNode>();
        LinkedList<StaticDataHandler> dataToUpdate = new LinkedList<StaticDataHandler>();
        boolean runDataWithStructure = true;

        if (mNoVersionDetectedKey == databaseVersion)
        {
            // This is the pipeline list itself, not a copy. dataToUpdate stays empty because each
            // handler runs right after its own node instead.
            structureToCreate = mPipeline;
        }
        else
        {
            boolean copyAllNodes = false;
            
            for (DBVersionNode node : mPipeline)
            {                
                StaticDataHandler dataHandler = node.getStaticDataHandler();
                if (null != dataHandler)
                {
                    // Handlers are gathered from every node, including those at or before the
                    // stored version, so static data is refreshed on each upgrade.
                    dataToUpdate.add(dataHandler);
                }
                
                if (copyAllNodes)
                {
                    structureToCreate.add(node);
                }                
                else if (node.getVersion() == databaseVersion)
                {
                    copyAllNodes = true;
                }
            }
            
            if (!copyAllNodes)
            {
                throw new DBVersionException("Could not specified version.  Please ensure you have installed the latest version of U-Scan.");
            }
            
            runDataWithStructure = false;
        }
        
        return new UpgradeSteps(structureToCreate, dataToUpdate, runDataWithStructure);
    }

    public int upgradeDBIfRequired(int databaseVersion, SQLiteDatabase db, ConnectionSource connectionSource, boolean upgrade, UScanOrmLiteDatabaseHelper ormHelper)
            throws Exception
    {
        UpgradeSteps upgradeSteps = getDatabaseVersionUpgradeSteps(databaseVersion);
        LinkedList<DBVersionNode> pipelineOfNodes = upgradeSteps.getStructureToCreate();
        
        for (DBVersionNode node : pipelineOfNodes)
        {
            node.initializeStructure(mContext, db, connectionSource, upgrade, ormHelper);
            // On a full build, each node's static data is loaded before the next node's
            // initializeStructure is called.
            if (upgradeSteps.getRunDataWithStructure())
            {
                StaticDataHandler dataHandler = node.getStaticDataHandler();
                
                if (null != dataHandler)
                {
                    dataHandler.initializeStaticData(mContext, db, connectionSource, upgrade);
                }
            }
        }
        
        if (!upgradeSteps.getRunDataWithStructure())
        {
            LinkedList<StaticDataHandler> dataHandlers = upgradeSteps.getDataToUpdate();
            
            for (StaticDataHandler dataHandler : dataHandlers)
            {
                dataHandler.initializeStaticData(mContext, db, connectionSource, upgrade);
            }
        }

        if ((null != pipelineOfNodes) && (0 < pipelineOfNodes.size()))
        {
            // If nodes 4 and 5 ran, the result is 5; if nothing ran, the input version is returned
            // unchanged.
            databaseVersion = pipelineOfNodes.getLast().getVersion();
        }

        return databaseVersion;
    }
    
    /**
     * Holder for the plan made by getDatabaseVersionUpgradeSteps and read by upgradeDBIfRequired;
     * it has no setters.
     */
    private class UpgradeSteps
    {
        private LinkedList<DBVersionNode> mStructureToCreate;
        private LinkedList<StaticDataHandler> mDataToUpdate;
        private boolean mRunDataWithStructure;
        
        public UpgradeSteps(LinkedList<DBVersionNode> structureToCreate, LinkedList<StaticDataHandler> dataToUpdate, boolean runDataWithStructure)
        {
            mRunDataWithStructure = runDataWithStructure;
            mStructureToCreate = structureToCreate;
            mDataToUpdate = dataToUpdate;
        }        

        public LinkedList<DBVersionNode> getStructureToCreate()
        {
            return mStructureToCreate;
        }
        
        public LinkedList<StaticDataHandler> getDataToUpdate()
        {
            return mDataToUpdate;
        }
        
        public boolean getRunDataWithStructure()
        {
            return mRunDataWithStructure;
        }
    }
}
