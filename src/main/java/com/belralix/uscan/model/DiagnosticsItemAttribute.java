/*
 * A stored string value attached to a diagnostics item and classified by a
 * DiagnosticsItemCategory, kept in the diagnostics_item_attribute table.
 */
package com.belralix.uscan.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.belralix.uscan.control.storage.DiagnosticsItemAttributeDaoImpl;

@DatabaseTable(tableName = "diagnostics_item_attribute", daoClass = DiagnosticsItemAttributeDaoImpl.class)
public class DiagnosticsItemAttribute
{
	@DatabaseField(generatedId = true)
	private int id;
	
	/**
	 * Both foreign columns are NOT NULL, so the owning item and the category must be set before
	 * saving; DiagnosticsItem.addAttribute sets the item. Only the category is reloaded with its
	 * fields on read.
	 */
	@DatabaseField(canBeNull = false, foreign = true)
	private DiagnosticsItem diagnosticsItem;
		
	@DatabaseField(canBeNull = false, foreign = true, foreignAutoRefresh = true)
	private DiagnosticsItemCategory diagnosticsItemCategory;
	
	@DatabaseField
	private String value;
	
	/**
	 * Chains to the key/value constructor with -1 and null, so the ORMLite no-argument path also
	 * starts with the placeholder UNKNOWN attribute category of String data type.
	 */
	public DiagnosticsItemAttribute()
	{
		this(-1, null);
	}
	
	public DiagnosticsItemAttribute(DiagnosticsItemCategory category)
	{
		diagnosticsItemCategory = category;
		id = -1;
		value = null;
	}
	
	
	/**
	 * The key argument is stored as the row id, not in a separate column.
	 */
	public DiagnosticsItemAttribute(int key, String value)
	{
		diagnosticsItemCategory = new DiagnosticsItemCategory("UNKNOWN", -1, DiagnosticsItemCategory.CategoryType.Attribute, DiagnosticsItemCategory.CategoryDataType.String);
		this.id = key;
		this.value = value;
	}
	
	public int getId()
	{
		return id;
	}
	
	public void setId(int key)
	{
		id = key;
	}
	
	public String getValue()
	{
		return value;
	}
	
	public void setValue(String value)
	{
		this.value = value;
	}
	
	public DiagnosticsItem getDiagnosticsItem()
	{
		return diagnosticsItem;
	}
	
	public void setDiagnosticsItem(DiagnosticsItem item)
	{
		diagnosticsItem = item;
	}
	
	public DiagnosticsItemCategory getDiagnosticsItemCategory()
	{
		return diagnosticsItemCategory;
	}
	
	public void setDiagnosticsItemCategory(DiagnosticsItemCategory category)
	{
		diagnosticsItemCategory = category;
	}
}
