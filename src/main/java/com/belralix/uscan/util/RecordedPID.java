/*
 * Serializable snapshot of one PID reading, holding names, units and values in both English and
 * metric form. getAsDiagnosticItemPID and convertDiagnosticItemPID copy every field between this
 * class and DiagnosticsItemPID in opposite directions, so a field added to one must be added to
 * both. The value type is kept as its int code and turned back into a PIDValueType on conversion.
 */
package com.belralix.uscan.util;

import com.belralix.leolibrary.entities.PIDValueType;
import com.belralix.uscan.model.DiagnosticsItemPID;

import java.io.Serializable;

public class RecordedPID implements Serializable {

	private int moduleId;
	private int svdbKey;
	private boolean isGraphable;
	/**
	 * Int code of a PIDValueType, kept as a plain int in this object.
	 */
	private int valueType;
	private String longName;
	private String shortName;
	private String englishUnits;
	private String metricUnits;
	/**
	 * Each unit system has a numeric value and a separate display string; the setters store them
	 * independently and neither is derived from the other.
	 */
	private float metricValue;
	private String metricValueString;
	private float englishValue;
	private String englishValueString;

	
	
	public float getEnglishValue() {
		return englishValue;
	}

	public void setEnglishValue(float englishValue) {
		this.englishValue = englishValue;
	}

	public float getMetricValue() {
		return metricValue;
	}

	public void setMetricValue(float metricValue) {
		this.metricValue = metricValue;
	}

	public int getModuleID() {
		return moduleId;
	}

	public void setModuleId(int moduleId) {
		this.moduleId = moduleId;
	}

	public int getSvdbKey() {
		return svdbKey;
	}

	public void setSvdbKey(int svdbKey) {
		this.svdbKey = svdbKey;
	}

	public boolean isGraphable() {
		return isGraphable;
	}

	public void setGraphable(boolean isGraphable) {
		this.isGraphable = isGraphable;
	}

	public int getValueType() {
		return valueType;
	}

	public void setValueType(int valueType) {
		this.valueType = valueType;
	}

	public String getLongName() {
		return longName;
	}

	public void setLongName(String longName) {
		this.longName = longName;
	}

	public String getShortName() {
		return shortName;
	}

	public void setShortName(String shortName) {
		this.shortName = shortName;
	}

	public String getEnglishUnits() {
		return englishUnits;
	}

	public void setEnglishUnits(String englishUnits) {
		this.englishUnits = englishUnits;
	}

	public String getMetricUnits() {
		return metricUnits;
	}

	public void setMetricUnits(String metricUnits) {
		this.metricUnits = metricUnits;
	}

	public String getEnglishValueString() {
		return englishValueString;
	}

	public void setEnglishValueString(String englishValueString) {
		this.englishValueString = englishValueString;
	}

	public String getMetricValueString() {
		return metricValueString;
	}

	public void setMetricValueString(String metricValueString) {
		this.metricValueString = metricValueString;
	}

	/**
	 * Leaves numbers at zero, isGraphable false and strings null until the setters run.
	 */
	public RecordedPID() {

	}
	
	
	/**
	 * Builds a new DiagnosticsItemPID from this object's fields; PIDValueType.get maps the stored
	 * int code back to a value type.
	 */
	public DiagnosticsItemPID getAsDiagnosticItemPID(){
		DiagnosticsItemPID dip = new DiagnosticsItemPID();
		dip.setModuleID(this.getModuleID());
		dip.setSvdbKey(this.getSvdbKey());
		dip.setIsGraphable(this.isGraphable());
		dip.setValueType(PIDValueType.get(this.getValueType()));
		dip.setLongName(this.getLongName());
		dip.setShortName(this.getShortName());
		dip.setEnglishUnits(this.getEnglishUnits());
		dip.setMetricUnits(this.getMetricUnits());
		dip.setMetricValue(this.getMetricValue());
		dip.setMetricValueString(this.getMetricValueString());
		dip.setEnglishValue(this.getEnglishValue());
		dip.setEnglishValueString(this.getEnglishValueString());
		return dip;
	}
	
	
	/**
	 * Inverse of getAsDiagnosticItemPID; dip.getValueType() is dereferenced, so dip must have a
	 * value type set.
	 */
	public static RecordedPID convertDiagnosticItemPID(DiagnosticsItemPID dip){
		RecordedPID rpid = new RecordedPID();		
		rpid.setModuleId(dip.getModuleID());
		rpid.setSvdbKey(dip.getSvdbKey());
		rpid.setGraphable(dip.getIsGraphable());
		rpid.setValueType(dip.getValueType().getValueType());
		rpid.setLongName(dip.getLongName());
		rpid.setShortName(dip.getShortName());
		rpid.setEnglishUnits(dip.getEnglishUnits());
		rpid.setMetricUnits(dip.getMetricUnits());
		rpid.setMetricValue(dip.getMetricValue());
		rpid.setMetricValueString(dip.getMetricValueString());
		rpid.setEnglishValue(dip.getEnglishValue());
		rpid.setEnglishValueString(dip.getEnglishValueString());
		return rpid;	
	}
	

	

}
