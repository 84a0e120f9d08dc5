/*
 * ORMLite table row holding one white-listed VCI serial number, which is also its primary key.
 */
package com.belralix.uscan.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One white-listed VCI serial number.
 */
@DatabaseTable(tableName = "white_list_serial_number")
public class WhiteListSerialNumber {

	/**
	 * As the id column, a serial can be stored only once.
	 */
	@DatabaseField(id = true)
	private String serialNumber;

	/**
	 * ORMLite needs this no-argument constructor to build rows it reads.
	 */
	public WhiteListSerialNumber() {
	}

	public WhiteListSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	public String getSerialNumber() {
		return this.serialNumber;
	}
}
