/*
 * Maps one row of the firmware_upgrade_file table, which holds a firmware file's type, name, state
 * and raw bytes, through ORMLite with FirmwareUpgradeFileDaoImpl as its DAO.
 */
package com.belralix.uscan.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.belralix.uscan.control.storage.FirmwareUpgradeFileDaoImpl;
import com.belralix.vcicomm.entities.FirmwareUpdateInfo;

/**
 * A downloaded firmware hex file kept in the database: Pending until activated, then Active.
 */
@DatabaseTable(tableName = "firmware_upgrade_file", daoClass = FirmwareUpgradeFileDaoImpl.class)
public class FirmwareUpgradeFile {

	public enum FirmwareUpgradeFileState {
		Pending, Active
	}

	/**
	 * Assigned by the database when the row is created; it stays 0 until then.
	 */
	@DatabaseField(generatedId = true)
	private int id;
	@DatabaseField(columnName = "fileType")
	private FirmwareUpdateInfo.FirmwareUpgradeFileType fileType;
	/**
	 * Kept as the enum constant's name by ORMLite's default, so renaming Pending or Active would
	 * stop stored rows from matching.
	 */
	@DatabaseField(columnName = "fileState")
	private FirmwareUpgradeFileState fileState;
	@DatabaseField(columnName = "fileName")
	private String fileName;
	/**
	 * Stored whole as a byte array column in the row itself.
	 */
	@DatabaseField(dataType = DataType.BYTE_ARRAY)
	private byte[] fileData;

	public FirmwareUpgradeFile() {
	}

	public void setFileType(FirmwareUpdateInfo.FirmwareUpgradeFileType fileType) {
		this.fileType = fileType;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setFileState(FirmwareUpgradeFileState fileState) {
		this.fileState = fileState;
	}

	public void setFileData(byte[] fileData) {
		this.fileData = fileData;
	}

	public byte[] getFileData() {
		return fileData;
	}
}
