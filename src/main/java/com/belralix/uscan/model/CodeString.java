package com.belralix.uscan.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Friendly text and severity of a trouble code, read from the bundled code_strings.db.
 */
@DatabaseTable(tableName = "code_strings")
public class CodeString {

	/** The code's display name, e.g. "P0420". */
	@DatabaseField(id = true)
	private String code;
	@DatabaseField
	private String description;
	/** 1 minor, 2 major, 3 critical. */
	@DatabaseField
	private int severity;

	public CodeString() {
	}

	public String getDescription() {
		return description;
	}

	public int getSeverity() {
		return severity;
	}
}
