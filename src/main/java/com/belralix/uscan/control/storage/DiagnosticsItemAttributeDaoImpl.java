/*
 * Reads the attribute rows that belong to one diagnostics item. ORMLite builds this DAO from a
 * connection source, and getAttributes filters the attribute table on the item's foreign key
 * column.
 */
package com.belralix.uscan.control.storage;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.belralix.uscan.model.DiagnosticsItem;
import com.belralix.uscan.model.DiagnosticsItemAttribute;

import java.sql.SQLException;
import java.util.List;

public class DiagnosticsItemAttributeDaoImpl extends BaseDaoImpl<DiagnosticsItemAttribute, Integer> implements
	DiagnosticsItemStore.DiagnosticsItemAttributeDao
{

	public DiagnosticsItemAttributeDaoImpl(ConnectionSource connectionSource) throws SQLException
	{
		super(connectionSource, DiagnosticsItemAttribute.class);
	}

	public DiagnosticsItemAttributeDaoImpl(ConnectionSource connectionSource,
		DatabaseTableConfig<DiagnosticsItemAttribute> tableConfig) throws SQLException
	{
		super(connectionSource, tableConfig);
	}

	public DiagnosticsItemAttributeDaoImpl(ConnectionSource connectionSource, Class<DiagnosticsItemAttribute> dataClass)
		throws SQLException
	{
		super(connectionSource, dataClass);
	}

	@Override
	public List<DiagnosticsItemAttribute> getAttributes(DiagnosticsItem diagnosticsItem) throws SQLException
	{
		QueryBuilder<DiagnosticsItemAttribute, Integer> query = queryBuilder();
		// Matches rows whose diagnosticsItem_id column equals the item's id, so an item with no
		// attributes gives an empty list.
		query.where().eq("diagnosticsItem_id", diagnosticsItem.getId());
		return query.query();
	}
}
