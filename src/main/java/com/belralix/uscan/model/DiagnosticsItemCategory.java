/*
 * ORMLite maps this class to the diagnostics_item_category table, keyed by a string id, with a
 * description id, a category kind and the kind of data the category carries. Any constructor that
 * is not given the two kinds sets them to Item and String, and the constructors without a
 * description id use -1.
 */
package com.belralix.uscan.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName="diagnostics_item_category")
public class DiagnosticsItemCategory {
	public enum CategoryType {Item,Attribute}
	public enum CategoryDataType {String,Int,Decimal,Date,Boolean,DiagnosticsItem}
	
	@DatabaseField(id=true) private String id;
	@DatabaseField private int descriptionId;
	/**
	 * ORMLite stores enum fields by constant name by default, so renaming a CategoryType or
	 * CategoryDataType constant stops rows saved under the old name from matching.
	 */
	@DatabaseField private CategoryType categoryType;
	@DatabaseField private CategoryDataType categoryDataType;
	/**
	 * No constructor or method here sets or reads dataType, so its value comes only from ORMLite
	 * loading a row.
	 */
	@DatabaseField private String dataType;
	
	/**
	 * ORMLite needs this no-argument constructor to create objects when it reads rows; it leaves
	 * id null until a row or setId fills it.
	 */
	public DiagnosticsItemCategory()
	{
		this(null,-1,CategoryType.Item,CategoryDataType.String);
	}
	
	public DiagnosticsItemCategory(String id)
	{
		this(id,-1,CategoryType.Item,CategoryDataType.String);
	}
	public DiagnosticsItemCategory(String id, int descriptionId)
	{
		this.id=id;
		this.descriptionId=descriptionId;
		this.categoryType = CategoryType.Item;
		this.categoryDataType = CategoryDataType.String;
	}
	
	public DiagnosticsItemCategory(String id, int descriptionId,CategoryType categoryType, CategoryDataType categoryDataType)
	{
		this.id=id;
		this.descriptionId=descriptionId;
		this.categoryType=categoryType;
		this.categoryDataType=categoryDataType;
	}
	
	public void setId(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}
	
	public void setDescriptionId(int descriptionId) {
		this.descriptionId = descriptionId;
	}
	public int getDescriptionId() {
		return descriptionId;
	}

	public CategoryType getCategoryType() {
		return categoryType;
	}

	public void setCategoryType(CategoryType categoryType) {
		this.categoryType = categoryType;
	}

	public CategoryDataType getCategoryDataType() {
		return categoryDataType;
	}

	public void setCategoryDataType(CategoryDataType categoryDataType) {
		this.categoryDataType = categoryDataType;
	}
}
