/*
 * Holds a vehicle profile as a list of bytes that DVDB queries load, commit and update. Each
 * operation opens its own query and closes it in a finally block. update() writes this profile,
 * then clears the list and has the query load it again. The list passed to the constructor or to
 * set(), and the one returned by get(), is this object's live list.
 */
package com.belralix.leolibrary.entities;

import com.belralix.leolibrary.common.LeoException;
import com.belralix.leolibrary.database.dvdb.DVDBQueryVehicleProfile;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class VehicleProfile implements Serializable {

	private static final long serialVersionUID = -921628193194883904L;

	private List<Byte> profileData;

	public VehicleProfile() {
		this.profileData = new ArrayList<Byte>();
	}
	
	public VehicleProfile(List<Byte> profileData) {
		this.profileData = profileData;
	}

	private void resetLocalData() {
		// Clears the list in place, so a list passed in through the constructor or set() is
		// emptied for its owner too.
		this.profileData.clear();
	}

	public void load() throws LeoException {
		DVDBQueryVehicleProfile query = new DVDBQueryVehicleProfile();
		query.open();
		try {
			resetLocalData();
			query.load(this);
		} finally {
			query.close();
		}
	}

	public void commit() throws LeoException {
		DVDBQueryVehicleProfile query = new DVDBQueryVehicleProfile();
		query.open();
		try {
			query.commit(this);
		} finally {
			query.close();
		}
	}
	
	public void update() throws LeoException {
		DVDBQueryVehicleProfile query = new DVDBQueryVehicleProfile();
		query.open();
		try {
			query.update(this);
			// The list is cleared between the update and the load so the query fills an empty
			// list.
			resetLocalData();
			query.load(this);
		} finally {
			query.close();
		}
	}

	public void flush() throws LeoException {
		DVDBQueryVehicleProfile query = new DVDBQueryVehicleProfile();
		query.open();
		try {
			resetLocalData();
			this.profileData.clear();
		} finally {
			query.close();
		}
	}

	private int getSize() {
		return this.profileData.size();
	}

	private void addData(Byte vehicleProfileByte) {
		this.profileData.add(vehicleProfileByte);
	}

	private Byte getData(int index) {
		return this.profileData.get(index);
	}

	public List<Byte> get() {
		return this.profileData;
	}

	public void set(List<Byte> data) {
		this.profileData = data;
	}
}
