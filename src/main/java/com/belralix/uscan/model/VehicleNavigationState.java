package com.belralix.uscan.model;

import android.content.res.Resources;

import com.belralix.uscan.R;
import com.belralix.uscan.control.event.DiagnosticsNavigationEvent;

import java.util.LinkedList;
import java.util.Map;

//this navigation state is used internally by the app.  
//this is state kept per vehicle
public class VehicleNavigationState {
	
	/**
	 * Stack of diagnostics menu levels, with the last element selected. Index 0 is always the root
	 * entry: clear re-adds it and pop never removes it, so the size stays at least 1.
	 */
	private LinkedList<GenericTriple<DiagnosticsItem, ActivityLogEntry, Map<String,String>>> mDiagnosticsNavigationState;	
	private LinkedList<Integer> mNavigationPermissions;
	
	/**
	 * Kept only in memory with the rest of this state, and starts at tab 0.
	 */
	private int selectedProfileTabIndex;	
	
	public VehicleNavigationState(Resources res){
		selectedProfileTabIndex = 0;		
		mDiagnosticsNavigationState = new LinkedList<GenericTriple<DiagnosticsItem, ActivityLogEntry, Map<String,String>>>();
		mNavigationPermissions = new LinkedList<Integer>();
		// Builds the root entry, so the stack is never empty once constructed.
		clearDiagnosticsNavigationState(res);
	}
	
	//Returns the selected DiagnosticsItem and the ActivityLogEntry correlated to that DiagnosticsItem
	public GenericTriple<DiagnosticsItem, ActivityLogEntry, Map<String,String>> getSelectedDiagnosticsNativationState(){
		// Cannot throw NoSuchElementException, because the root entry is never removed.
		return mDiagnosticsNavigationState.getLast();
	}
	
	//returns the parent of the selected DiagnosticsItem
	//if the selected item has no parent (the root menu is selected) return a triple of nulls
	public GenericTriple<DiagnosticsItem, ActivityLogEntry, Map<String,String>> getSelectedParentDiagnosticsNativationState(){
		GenericTriple<DiagnosticsItem, ActivityLogEntry, Map<String,String>> parentTriplet;
		// At the root, each call returns a new triple of nulls, not a shared instance.
		if(mDiagnosticsNavigationState.size() == 1){
			//we are in the root menu.  Parent is null
			parentTriplet = new GenericTriple<DiagnosticsItem, ActivityLogEntry, Map<String,String>>(null,null,null);
		}else{
			//we are not in the root menu.  Return the item one HIGHER in our stack than selected item
			parentTriplet = mDiagnosticsNavigationState.get(mDiagnosticsNavigationState.size() - 2);
		}
		return parentTriplet;	
	}
	
	public void setNavigationPermissions(LinkedList<Integer> permissions){
		// Must not be null, because doesVehicleHaveThisNavigationPermission calls contains on it.
		mNavigationPermissions = permissions;
	}
	public LinkedList<Integer> getNavigationPermissions(){
		return mNavigationPermissions;
	}
	
	//return whether the permission exists in the linked list
	public boolean doesVehicleHaveThisNavigationPermission(int perm){
		// perm is boxed to Integer and matched by equals, so duplicate entries in the list change
		// nothing.
		return mNavigationPermissions.contains(perm);
	}
	
	public void clearDiagnosticsNavigationState(Resources res){
		//clear the state and make a new root
		mDiagnosticsNavigationState.clear();
		// The root carries no log entry and no key map.
		mDiagnosticsNavigationState.add(new GenericTriple<DiagnosticsItem, 
				ActivityLogEntry, 
				Map<String,String>>( new DiagnosticsItem(res.getString(R.string.SID_HEADER_DIAGNOSTICS),"", DiagnosticsNavigationEvent.DesiredDestination.Root) , null, null));
	}	
	
	public void pushDiagnosticsNavigationState(DiagnosticsItem di, ActivityLogEntry polledLogEntry, Map<String,String> eeKeyToStringMap){
		// Pushes without checks, so the same item may appear more than once.
		mDiagnosticsNavigationState.add(new GenericTriple<DiagnosticsItem, 
				ActivityLogEntry,
				Map<String,String>>(di, polledLogEntry, eeKeyToStringMap));
	}
	
	//if we cant pop due to being in the base state, this function will just return nulls
	public GenericTriple<DiagnosticsItem, ActivityLogEntry,Map<String,String>> popDiagnosticsNavigationState(){
		// At the root this returns nulls and leaves the stack unchanged.
		if(mDiagnosticsNavigationState.size() == 1){
			//we are in the root menu. 
			return new GenericTriple<DiagnosticsItem, ActivityLogEntry, Map<String,String>>(null,null,null);
		}else{
			//we are not in the root menu.  Pop and remember our popped menu
			return mDiagnosticsNavigationState.removeLast();
			
		}
	}
	
	//returns the number of each current nav levels in this vehicle's menu.
	//this function will always return some number >= 1
	public int getNavStackSize(){
		return mDiagnosticsNavigationState.size();
	}

	public int getSelectedProfileTabIndex() {
		return selectedProfileTabIndex;
	}

	public void setSelectedProfileTabIndex(int selectedProfileTabIndex) {
		this.selectedProfileTabIndex = selectedProfileTabIndex;
	}

	
}
