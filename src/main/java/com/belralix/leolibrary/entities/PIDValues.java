/*
 * Holds one PID reading in both English and metric units. The public constructor creates two empty
 * PIDValue objects and then has an SVDB query, opened with the given PIDData, load into this
 * object; the query is closed in a finally block. getValue() picks one reading by unit system, and
 * deepCopy() uses the private constructor so no query runs.
 */
package com.belralix.leolibrary.entities;

import com.belralix.leolibrary.common.LeoConversionUnits;
import com.belralix.leolibrary.common.LeoException;
import com.belralix.leolibrary.common.LeoStatus;
import com.belralix.leolibrary.database.svdb.SVDBQueryPIDValues;

public class PIDValues {

	private PIDValue englishValue;
	private PIDValue metricValue;

	public PIDValues(PIDData data) throws LeoException {
		this.englishValue = new PIDValue();
		this.metricValue = new PIDValue();
		load(data);
	}
	
	private PIDValues(PIDValue englishValue, PIDValue metricValue) throws LeoException
	{
		this.englishValue = englishValue;
		this.metricValue = metricValue;
	}
	
	private void load(PIDData data) throws LeoException {
		SVDBQueryPIDValues query = new SVDBQueryPIDValues();
		query.open(data);
		try {
			query.load(this);
		} finally {
			query.close();
		}
	}

	public PIDValue getValue(LeoConversionUnits conversionUnits) throws LeoException {
		switch (conversionUnits) {
		case ENGLISH:
			return this.englishValue;
		case METRIC:
			return this.metricValue;
		default:
			// Any unit other than ENGLISH or METRIC is rejected instead of falling back to one
			// system.
			throw new LeoException(LeoStatus.INVALID_REQUEST);
		}
	}

	public PIDValues deepCopy() throws LeoException {
		PIDValues values = new PIDValues(this.englishValue.deepCopy(), this.metricValue.deepCopy());
		return values;
	}
}
