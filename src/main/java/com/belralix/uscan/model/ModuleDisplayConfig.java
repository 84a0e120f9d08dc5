/*
 * Display settings for one module: its name, address index, list and view positions, a custom
 * flag, and a map from svdb key to a SensorDisplayItem that pairs a DiagnosticsItemPID with an
 * enabled flag. setSensorConfig rebuilds the map from a PID list with every entry enabled. The
 * per-key setters, enableAllSvbKeys and getEnabledDiagnosticItemPID then read or change those
 * flags. The map is set only by the map constructor, setSvbKeyEnabledDisplayMap and
 * setSensorConfig. After the other constructors, any method that uses the map throws
 * NullPointerException until one of these runs.
 */
package com.belralix.uscan.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ModuleDisplayConfig
{
	public ModuleDisplayConfig(String moduleName){this.moduleName = moduleName;}	
	public ModuleDisplayConfig(String moduleName, int moduleAddressIndex){this.moduleName = moduleName;this.moduleAddressIndex = moduleAddressIndex;}	
	private String moduleName = "";
	private int moduleAddressIndex = 0;
	private boolean isCustom = false;
	/**
	 * Both positions stay -1 until a setter assigns them.
	 */
	private int modulePosition=-1;
	private int moduleViewPosition=-1;
	private HashMap<Integer,SensorDisplayItem> svbKeyEnabledDisplayMap;
	/**
	 * The map is kept by reference, so flag changes made here also show in the caller's map, and
	 * changes made there show here.
	 */
	public ModuleDisplayConfig(String moduleName, HashMap<Integer,SensorDisplayItem> svbKeyEnabledDisplayMap)
	{
		this.moduleName = moduleName;
		this.svbKeyEnabledDisplayMap = svbKeyEnabledDisplayMap;
	}
	public String getModuleName()
	{return this.moduleName;}
	public void setModuleName(String moduleName)
	{this.moduleName = moduleName;}
	public int getModulePosition()
	{return this.modulePosition;}
	public void setModulePosition(int modulePosition)
	{this.modulePosition = modulePosition;}
	public int getModuleViewPosition()
	{return this.moduleViewPosition;}
	public void setModuleViewPosition(int moduleViewPosition)
	{this.moduleViewPosition = moduleViewPosition;}
	public HashMap<Integer,SensorDisplayItem> getSvbKeyEnabledDisplayMap()
	{return this.svbKeyEnabledDisplayMap;}
	public void setSvbKeyEnabledDisplayMap(HashMap<Integer,SensorDisplayItem> svbKeyEnabledDisplayMap)
	{this.svbKeyEnabledDisplayMap = svbKeyEnabledDisplayMap;}
	public int getModuleAddressIndex(){return this.moduleAddressIndex;}
	public void setModuleAddressIndex(int moduleAddressIndex){this.moduleAddressIndex = moduleAddressIndex;}
	public boolean isCustom(){return this.isCustom;}
	public void setCustom(boolean isCustom){this.isCustom = isCustom;}
	/**
	 * If the key is absent, get returns null and this throws NullPointerException; isSvbKeyEnabled
	 * behaves the same way.
	 */
	public void setSvbKeyEnabled(int svdbKey, boolean isEnabled){this.svbKeyEnabledDisplayMap.get(svdbKey).enabled=isEnabled;}
	public boolean isSvbKeyEnabled(int svdbKey){return this.svbKeyEnabledDisplayMap.get(svdbKey).enabled;}
	public void enableAllSvbKeys()
	{
		for(Map.Entry<Integer,SensorDisplayItem> svbKeyEnabledMapEntry:this.svbKeyEnabledDisplayMap.entrySet())
		{
			svbKeyEnabledMapEntry.getValue().enabled = true;
		}
	}
	/**
	 * This replaces any earlier map. The list size is only the initial capacity. When two PIDs
	 * share an svdb key, the later one wins: keys 5, 7, 5 give two entries, and key 5 holds the
	 * third PID.
	 */
	public void setSensorConfig(List<DiagnosticsItemPID> diagnosticsItemPidList)
	{
		this.svbKeyEnabledDisplayMap = new HashMap<Integer,SensorDisplayItem>(diagnosticsItemPidList.size());
		for(DiagnosticsItemPID diagnosticsItemPidRecord : diagnosticsItemPidList)
		{
			SensorDisplayItem sensorDisplayItem = new SensorDisplayItem(diagnosticsItemPidRecord,true);
			this.svbKeyEnabledDisplayMap.put(diagnosticsItemPidRecord.getSvdbKey(),sensorDisplayItem);
		}
	}
	/**
	 * The order follows HashMap iteration, not the input list. Each call returns a new list, but
	 * it holds the same PID objects.
	 */
	public List<DiagnosticsItemPID> getEnabledDiagnosticItemPID()
	{
		List<DiagnosticsItemPID> enabledDiagnosticsItemPIDList = new ArrayList<DiagnosticsItemPID>();
		for(SensorDisplayItem sdi : this.svbKeyEnabledDisplayMap.values())
		{
			if(sdi.enabled)
				enabledDiagnosticsItemPIDList.add(sdi.diagnosticsItemPID);
		}
		return enabledDiagnosticsItemPIDList;
	}
	/**
	 * This is an inner, non-static class, so each instance holds a reference to its
	 * ModuleDisplayConfig. Code outside this class must create it as config.new
	 * SensorDisplayItem(...). Its public fields are read and changed directly.
	 */
	public class SensorDisplayItem
	{
		public SensorDisplayItem(DiagnosticsItemPID diagnosticsItemPID, boolean enabled)
		{
			this.diagnosticsItemPID = diagnosticsItemPID;
			this.enabled = enabled;
		}
		public DiagnosticsItemPID diagnosticsItemPID;
		public boolean enabled;
	}
}
