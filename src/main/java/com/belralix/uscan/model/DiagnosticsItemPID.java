/*
 * ORMLite maps this class to diagnostics_item_pid: each row is one sensor reading that belongs to
 * a DiagnosticsItem. The reading is kept in English and metric units, each as a float and as a
 * separate string, with short and long names, a value type, a module id and an svdb key.
 * ModuleDisplayConfig keys its display map on getSvdbKey, so that key identifies a reading within
 * a module. The class is Serializable, but pidDisplay is transient and is not carried along.
 */
package com.belralix.uscan.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.belralix.leolibrary.entities.PIDValueType;

import java.io.Serializable;

import org.apache.http.message.BasicNameValuePair;

@DatabaseTable(tableName="diagnostics_item_pid")
public class DiagnosticsItemPID implements Serializable
{
	/**
	 * The database assigns this id when the row is created; until then it stays 0.
	 */
	@DatabaseField(generatedId=true) private int id;
	/**
	 * The column holds only the owning item's id, and null is rejected, so setDiagnosticsItem must
	 * be called before the row is created. Without foreignAutoRefresh, a loaded item has only its
	 * id filled in.
	 */
	@DatabaseField(canBeNull=false,foreign=true) private DiagnosticsItem diagnosticsItem;
	@DatabaseField private String shortName;
	@DatabaseField private String longName;
	@DatabaseField private String englishUnits;
	/**
	 * The float and the string forms of each value are set independently, and nothing here keeps
	 * them in step.
	 */
	@DatabaseField private float englishValue;
	@DatabaseField private String englishValueString;
	@DatabaseField private String metricUnits;
	@DatabaseField private float metricValue;
	@DatabaseField private String metricValueString;
	/**
	 * The value type is stored by constant name, so renaming a PIDValueType constant breaks the
	 * match with rows that are already stored.
	 */
	@DatabaseField(dataType=DataType.ENUM_STRING) private PIDValueType valueType;
	@DatabaseField private int moduleID;
	@DatabaseField private int svdbKey;
	@DatabaseField private boolean isGraphable;
	/**
	 * Java serialization skips transient fields and does not run this initializer when it restores
	 * an object, so pidDisplay is null after deserialization rather than the empty pair.
	 */
	private transient BasicNameValuePair pidDisplay = new BasicNameValuePair("","");

	private String pidsDisplayName;
	private String pidsDisplayValue;
	
	public int getId()
	{
		return this.id;
	}
	
	public DiagnosticsItem getDiagnosticsItem()
	{
		return this.diagnosticsItem;
	}
	
	public float getEnglishValue()
	{
		return this.englishValue;
	}
	
	public float getMetricValue()
	{
		return this.metricValue;
	}
	
	public String getEnglishValueString()
	{
		return this.englishValueString;
	}
	
	public String getMetricValueString()
	{
		return this.metricValueString;
	}
	
	public String getEnglishUnits()
	{
		return this.englishUnits;
	}
	
	public String getMetricUnits()
	{
		return this.metricUnits;
	}
	
	public String getLongName()
	{
		return this.longName;
	}
	
	public String getShortName()
	{
		return this.shortName;
	}
	
	public int getModuleID()
	{
		return this.moduleID;
	}
	
	public int getSvdbKey()
	{
		return this.svdbKey;
	}
	
	public boolean getIsGraphable()
	{
		return this.isGraphable;
	}
	
	public PIDValueType getValueType()
	{
		return this.valueType;
	}
	
	public BasicNameValuePair getPIDDisplay(){return this.pidDisplay;}
	public void setPIDDisplay(BasicNameValuePair pidDisplay){this.pidDisplay=pidDisplay;}
	
	public void setId(int id)
	{
		this.id=id;
	}
	
	public void setDiagnosticsItem(DiagnosticsItem diagnosticsItem)
	{
		this.diagnosticsItem=diagnosticsItem;
	}
	
	public void setEnglishValueString(String englishValueString)
	{
		this.englishValueString=englishValueString;
	}	
	
	public void setMetricValueString(String metricValueString)
	{
		this.metricValueString=metricValueString;
	}
	
	public void setEnglishValue(float englishValue)
	{
		this.englishValue=englishValue;
	}
	
	public void setMetricValue(float metricValue)
	{
		this.metricValue=metricValue;
	}
	
	public void setEnglishUnits(String englishUnits)
	{
		this.englishUnits = englishUnits;
	}
	
	public void setMetricUnits(String metricUnits)
	{
		this.metricUnits=metricUnits;
	}
	
	public void setLongName(String longName)
	{
		this.longName = longName;
	}
	
	public void setShortName(String shortName)
	{
		this.shortName = shortName;
	}
	
	public void setModuleID(int moduleID)
	{
		this.moduleID=moduleID;
	}
	
	public void setSvdbKey(int svdbKey)
	{
		this.svdbKey=svdbKey;
	}
	
	public void setIsGraphable(boolean isGraphable)
	{
		this.isGraphable=isGraphable;
	}
	
	public void setValueType(PIDValueType valueType)
	{
		this.valueType=valueType;
	}
}
