package com.belralix.uscan.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.belralix.leolibrary.database.svdb.SelectionStep;

/**
 * One answer of the vehicle-selection wizard (method, year, make, model, engine, additional) kept
 * for a vehicle.
 */
@DatabaseTable(tableName = "vehicle_attribute")
public class VehicleAttribute {

	public enum AttributeType {
		LeoQueryStep
	}

	@DatabaseField(generatedId = true)
	private int id;
	/**
	 * Column "vehicle_id": VehicleDaoImpl deletes a vehicle's attributes by it.
	 */
	@DatabaseField(canBeNull = false, foreign = true)
	private Vehicle vehicle;
	@DatabaseField
	private AttributeType type;
	@DatabaseField
	private int selIndex;
	@DatabaseField
	private SelectionStep selStep;
	@DatabaseField
	private String title;
	@DatabaseField
	private String description;
	@DatabaseField
	private String selValue;

	public VehicleAttribute() {
	}

	public VehicleAttribute(AttributeType type, Vehicle vehicle, int index, SelectionStep step, String title,
			String description, String value) {
		this.type = type;
		this.vehicle = vehicle;
		this.selIndex = index;
		this.selStep = step;
		this.title = title;
		this.description = description;
		this.selValue = value;
	}

	public void setVehicle(Vehicle vehicle) {
		this.vehicle = vehicle;
	}

	/** The quick specs of VehicleProfileDataDomain pair the title with the value. */
	public String getTitle() {
		return title;
	}

	public String getValue() {
		return selValue;
	}
}
