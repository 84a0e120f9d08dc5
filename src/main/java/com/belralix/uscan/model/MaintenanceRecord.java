/*
 * ORMLite row of pm_all: one maintenance rule with an item, action, frequency and warranty, each a
 * foreign row that is loaded along with it, plus intervals in miles and months. The text and code
 * getters return "" when the foreign row or its field is null. Because of that, sameParameters and
 * toString never meet a null from those getters.
 */
package com.belralix.uscan.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName="pm_all")
public class MaintenanceRecord
{
	@DatabaseField(id=true)
	private int RecNo;
	/**
	 * With foreignAutoRefresh, loading a record runs an extra query for each foreign row; the Item
	 * column holds the item's code.
	 */
	@DatabaseField(columnName="Item",foreign=true,foreignAutoRefresh=true)
	private MaintenanceItem Item;
	@DatabaseField
	private int Ss;
	@DatabaseField(columnName="Action",foreign=true,foreignAutoRefresh=true)
	private MaintenanceAction Action;
	@DatabaseField(columnName="Freq",foreign=true,foreignAutoRefresh=true)
	private MaintenanceFrequency Frequency;
	@DatabaseField(columnName="W",foreign=true,foreignAutoRefresh=true)
	private MaintenanceWarranty Warranty;
	@DatabaseField
	private int IntMi;
	/**
	 * The month interval is a float, so fractional months are possible.
	 */
	@DatabaseField
	private float IntMo;
	
	public int getRecNo(){return this.RecNo;}	
	public String getItemText(){return (Item != null) && (Item.getText() != null) ? Item.getText() : "" ;}
	public String getItemCode(){return (this.Item != null) && (Item.getCode() != null) ? Item.getCode() : "";}
	public String getActionText(){return (this.Action != null) && (this.Action.getText() != null) ? this.Action.getText() : "" ;}
	public String getActionCode(){return (this.Action != null) && (this.Action.getCode() != null) ? this.Action.getCode() : "";}
	public String getFrequencyCode(){return (this.Frequency != null) && (this.Frequency.getCode() != null) ? this.Frequency.getCode() : "";}
	public MaintenanceFrequency getFrequency(){return this.Frequency;}
	public float getIntervalMonths(){return this.IntMo;}
	public int getIntervalMiles(){return this.IntMi;}
	public String getWarranty(){return this.Warranty != null && this.Warranty.getText() != null ? this.Warranty.getText() : "";}
	
	/**
	 * The miles and months must match exactly, and the frequency, action and item codes must match
	 * ignoring case. A missing foreign row counts as "", so it matches another missing one.
	 * Warranty, Ss and RecNo are not compared, and a null other throws NullPointerException.
	 */
	public boolean sameParameters(MaintenanceRecord other)
	{
		return this.getIntervalMiles() == other.getIntervalMiles() 
				&& this.getIntervalMonths() == other.getIntervalMonths()
				&& this.getFrequencyCode().compareToIgnoreCase(other.getFrequencyCode()) == 0
				&& this.getActionCode().compareToIgnoreCase(other.getActionCode()) == 0
				&& this.getItemCode().compareToIgnoreCase(other.getItemCode()) == 0;
	}
	
	@Override
	public String toString()
	{
		// The action text and the item text are joined by a single space. For example, "Replace"
		// and "Air filter" give "Replace Air filter"; with no action, the result is " Air filter".
		return String.format("%s %s", this.getActionText(), this.getItemText());
	}
}
