/*
 * Stores a tree of diagnostics items together with each item's attributes, PID rows and upgrade
 * information, kept in three associated DAOs built from the same connection source. The create
 * method inserts an item, then its dependent rows, then its children, calling itself for each
 * child. The delete method works in the reverse order, removing children first and the item row
 * last. The query methods look up the dependent rows by the item's id, or look up upgrade rows by
 * vehicle id.
 */
package com.belralix.uscan.control.storage;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.belralix.uscan.model.DiagnosticsItem;
import com.belralix.uscan.model.DiagnosticsItemAttribute;
import com.belralix.uscan.model.DiagnosticsItemPID;
import com.belralix.uscan.model.DiagnosticsItemUpgradeInfo;
import com.belralix.uscan.model.Vehicle;

import java.sql.SQLException;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Custom DAO implementation for DiagnosticsItems.<br>
 */
public class DiagnosticsItemDaoImpl extends BaseDaoImpl<DiagnosticsItem, Integer> implements
	DiagnosticsItemStore.DiagnosticsItemDao
{

	/**
	 * Column names used in where clauses and column updates; each must match the actual column
	 * name in the database table it is used against.
	 */
	private static String FK_DIAGNOSTICS_ITEM_ID = "diagnosticsItem_id";
	private static String FK_PARENT_ID = "parent_id";
	private static String FK_DIAGNOSTICS_ITEM_UPRADE_INFO_ID = "diagnosticsItemUpgradeInfo_id";
	private static String FK_VEHICLE_ID = "vehicle_id";
	private static String COL_ID = "id";
	public static String COL_CHECKEDFORFREEZEFRAME = "checkedForFreezeFrame";
	public static String TABLE_DIAGNOSTICS_ITEM_UPGRADE_INFO = "diagnostics_item_upgrade_info";

	/**
	 * Set by initAssociatedDaos in every constructor, so all three DAOs exist before any create,
	 * delete or query method runs.
	 */
	private DiagnosticsItemStore.DiagnosticsItemAttributeDao attributesDao;
	private Dao<DiagnosticsItemPID, Integer> pidDao;
	private Dao<DiagnosticsItemUpgradeInfo, Integer> upgradeDao;

	public DiagnosticsItemDaoImpl(ConnectionSource connectionSource) throws SQLException
	{
		super(connectionSource, DiagnosticsItem.class);
		this.initAssociatedDaos(connectionSource);
	}

	public DiagnosticsItemDaoImpl(ConnectionSource connectionSource,
		DatabaseTableConfig<DiagnosticsItem> tableConfig) throws SQLException
	{
		super(connectionSource, tableConfig);
		this.initAssociatedDaos(connectionSource);
	}

	public DiagnosticsItemDaoImpl(ConnectionSource connectionSource, Class<DiagnosticsItem> dataClass)
		throws SQLException
	{
		super(connectionSource, dataClass);
		this.initAssociatedDaos(connectionSource);
	}

	private void initAssociatedDaos(ConnectionSource connectionSource) throws SQLException
	{
		// The cast only succeeds if DaoManager returns a DAO that implements
		// DiagnosticsItemAttributeDao, such as DiagnosticsItemAttributeDaoImpl; getAttributes
		// relies on its custom query.
		this.attributesDao = (DiagnosticsItemStore.DiagnosticsItemAttributeDao) DaoManager.createDao(connectionSource,
			DiagnosticsItemAttribute.class);
		this.upgradeDao = DaoManager.createDao(connectionSource, DiagnosticsItemUpgradeInfo.class);
		this.pidDao = DaoManager.createDao(connectionSource, DiagnosticsItemPID.class);
	}

	@Override
	public int create(DiagnosticsItem diagnosticsItem) throws SQLException
	{
		// Insert the diagnostic item
		int rowsAffected = super.create(diagnosticsItem);

		// Each later step runs only while the last row count is exactly 1, and the method returns
		// the first count that differs. Rows already inserted before that point stay in the
		// database.
		if (rowsAffected == 1)
		{
			// Insert the upgrade information for this item, if it exists
			DiagnosticsItemUpgradeInfo upgradeInfo = diagnosticsItem.getUpgradeInfo();
			if (upgradeInfo != null)
			{
				// The upgrade info row is inserted before the item is linked to it, because the
				// link stores the upgrade info's id.
				rowsAffected = this.upgradeDao.create(upgradeInfo);
				if (rowsAffected != 1)
				{
					return rowsAffected;
				}

				// Hook the inserted item to its newly attached upgrade
				// information
				UpdateBuilder<DiagnosticsItem, Integer> upgradeUpdate = this.updateBuilder();
				// Sets diagnosticsItemUpgradeInfo_id on the item row whose id column equals this
				// item's id, so exactly one row should change.
				upgradeUpdate.updateColumnValue(
					DiagnosticsItemDaoImpl.FK_DIAGNOSTICS_ITEM_UPRADE_INFO_ID, upgradeInfo.getId());
				upgradeUpdate.where().eq(DiagnosticsItemDaoImpl.COL_ID, diagnosticsItem.getId());
				rowsAffected = upgradeUpdate.update();
				if (rowsAffected != 1)
				{
					return rowsAffected;
				}
			}

			// Insert attributes affiliated with this item
			Collection<DiagnosticsItemAttribute> attributes = diagnosticsItem.getAttributes();
			// If the item has no attributes, or an empty collection of them, rowsAffected keeps
			// its earlier value of 1 and the PID step still runs.
			if (attributes != null)
			{
				for (DiagnosticsItemAttribute attribute : attributes)
				{
					rowsAffected = this.attributesDao.create(attribute);
					if (rowsAffected != 1)
					{
						break;
					}
				}
			}

			// If we succeeded thus far, try to insert the PID list information
			if (rowsAffected == 1)
			{
				Collection<DiagnosticsItemPID> pids = diagnosticsItem.getPIDs();
				if (pids != null)
				{
					for (DiagnosticsItemPID pid : pids)
					{
						rowsAffected = this.pidDao.create(pid);
						if (rowsAffected != 1)
						{
							break;
						}
					}
				}

				// If we succeeded thus far, try to insert the list of children
				// this item, if it has any
				if ((rowsAffected == 1))
				{
					Collection<DiagnosticsItem> children = diagnosticsItem.getChildren();
					if (children != null)
					{
						for (DiagnosticsItem child : children)
						{
							// Recursion inserts each child's own upgrade info, attributes, PIDs
							// and grandchildren depth-first. A failure anywhere in a child's
							// subtree stops the loop and that count is returned.
							rowsAffected = this.create(child);
							if (rowsAffected != 1)
							{
								break;
							}
						}
					}
				}
			}
		}

		// The result is 1 on full success; otherwise it is the failing count from whichever step
		// stopped first.
		return rowsAffected;
	}

	@Override
	public int delete(DiagnosticsItem diagnosticsItem) throws SQLException
	{
		// Starts at 1 so that an item without children goes on to the dependent-row deletes.
		int rowsAffected = 1;

		// Delete all children of the passed in object first
		QueryBuilder<DiagnosticsItem, Integer> children = this.queryBuilder();
		children.where().eq(DiagnosticsItemDaoImpl.FK_PARENT_ID, diagnosticsItem.getId());
		// Children are found by parent_id and deleted recursively, so the whole subtree is removed
		// before this item. A child delete that returns less than 1 aborts the method with that
		// count.
		for (DiagnosticsItem child : children.query())
		{
			rowsAffected = this.delete(child);
			if (rowsAffected < 1)
			{
				return rowsAffected;
			}
		}

		// Delete all attributes in the attributeDAO that point to the passed in
		// object
		DeleteBuilder<DiagnosticsItemAttribute, Integer> deleteAttrBuilder = this.attributesDao.deleteBuilder();
		deleteAttrBuilder.where().eq(DiagnosticsItemDaoImpl.FK_DIAGNOSTICS_ITEM_ID,
			diagnosticsItem.getId());
		// The counts from the attribute, PID and upgrade deletes are each overwritten by the next
		// step. Zero matching rows is therefore never treated as a failure.
		rowsAffected = this.attributesDao.delete(deleteAttrBuilder.prepare());

		// Similarly, delete all PIDs pointing to the passed in object
		DeleteBuilder<DiagnosticsItemPID, Integer> deletePIDBuilder = this.pidDao.deleteBuilder();
		deletePIDBuilder.where().eq(DiagnosticsItemDaoImpl.FK_DIAGNOSTICS_ITEM_ID,
			diagnosticsItem.getId());
		rowsAffected = this.pidDao.delete(deletePIDBuilder.prepare());

		// And then upgrade associations of the passed in object
		DeleteBuilder<DiagnosticsItemUpgradeInfo, Integer> deleteUpdateInfoBuilder = this.upgradeDao.deleteBuilder();
		deleteUpdateInfoBuilder.where().eq(DiagnosticsItemDaoImpl.FK_DIAGNOSTICS_ITEM_ID,
			diagnosticsItem.getId());
		rowsAffected = this.upgradeDao.delete(deleteUpdateInfoBuilder.prepare());

		// Lastly, delete the passed in object itself
		rowsAffected = super.delete(diagnosticsItem);

		return rowsAffected;
	}

	@Override
	public List<DiagnosticsItemAttribute> getAttributes(DiagnosticsItem diagnosticsItem)
		throws SQLException
	{
		return this.attributesDao.getAttributes(diagnosticsItem);
	}

	@Override
	public List<DiagnosticsItemPID> getPIDs(DiagnosticsItem diagnosticsItem) throws SQLException
	{
		QueryBuilder<DiagnosticsItemPID, Integer> pidQuery = this.pidDao.queryBuilder();
		pidQuery.where().eq(DiagnosticsItemDaoImpl.FK_DIAGNOSTICS_ITEM_ID, diagnosticsItem.getId());
		return pidQuery.query();
	}

	@Override
	public int create(DiagnosticsItemAttribute attribute) throws SQLException
	{
		return this.attributesDao.create(attribute);
	}

	@Override
	public DiagnosticsItemUpgradeInfo getUpgradeInfo(DiagnosticsItem diagnosticsItem)
		throws SQLException
	{
		QueryBuilder<DiagnosticsItemUpgradeInfo, Integer> upgradeQuery = this.upgradeDao.queryBuilder();
		upgradeQuery.where().eq(DiagnosticsItemDaoImpl.FK_DIAGNOSTICS_ITEM_ID,
			diagnosticsItem.getId());
		// Returns the first matching upgrade row, or null when the item has none.
		return upgradeQuery.queryForFirst();
	}

	@Override
	public List<DiagnosticsItemUpgradeInfo> getDiagnosticsUpgradeInformation(Vehicle vehicle)
		throws SQLException
	{
		QueryBuilder<DiagnosticsItemUpgradeInfo, Integer> flattenedUpgradeQuery = this.upgradeDao.queryBuilder();
		// Selects upgrade rows by vehicle_id rather than by item, giving one flat list across all
		// items of that vehicle.
		flattenedUpgradeQuery.where().eq(DiagnosticsItemDaoImpl.FK_VEHICLE_ID, vehicle.getId());
		return flattenedUpgradeQuery.query();
	}
}
