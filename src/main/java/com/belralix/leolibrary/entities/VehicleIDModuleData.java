/*
 * An ordered list of per-module identification entries that can be compared with another such
 * list. isEqualToModuleData() counts two lists as equal only when they are the same size and each
 * entry matches the entry at the same index, so the same entries in a different order do not
 * match. toString() joins the text of the entries, putting a space before each.
 */
package com.belralix.leolibrary.entities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class VehicleIDModuleData implements Serializable {
	
	private static final long serialVersionUID = 5634731090472105391L;
	private List<VehicleIDModuleDataEntry> moduleData;
	
	public VehicleIDModuleData() {
		this.moduleData = new ArrayList<VehicleIDModuleDataEntry>();
	}
	
	public void addData(VehicleIDModuleDataEntry moduleDataEntry) {
		this.moduleData.add(moduleDataEntry);
	}
	
	public int getSize() {
		return this.moduleData.size();
	}
	
	public VehicleIDModuleDataEntry getData(int index) {
		return this.moduleData.get(index);
	}
	
	// Helper Methods
	
	public boolean isEqualToModuleData(VehicleIDModuleData moduleData) {
		boolean isEqual = false;
		
        // Check for parameter validity
        if (moduleData != null)
        {
            // Check for self comparison
            if (this == moduleData)
            {
                isEqual = true;
            }
            	// Check sizes
            else if (this.moduleData.size() == moduleData.getSize())
            {
            	// Check module data entries
            	int size = this.moduleData.size();
            	for (int i = 0; i < size; i++) {
	            	// Stops at the first pair that differs. With two lists of size 3 where entry 1
	            	// differs, this returns false without checking entry 2.
	            	if (!this.moduleData.get(i).isEqualToModuleDataEntry(moduleData.getData(i))) return false;
            	}
            	isEqual = true;
            }
        }
        return isEqual;
	}
	
	public String toString() {
		StringBuilder moduleDataString = new StringBuilder();
		for (VehicleIDModuleDataEntry moduleData : this.moduleData) {
			moduleDataString.append(" ");
			moduleDataString.append(moduleData.toString());
		}
		return moduleDataString.toString();
	}
}
