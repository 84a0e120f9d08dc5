/*
 * Pairs a float reading with its LeoString text form, starting at 0.0 and null. The private
 * setters are used only by deepCopy(), which copies the float and deep-copies the string.
 */
package com.belralix.leolibrary.entities;

import com.belralix.leolibrary.common.LeoException;
import com.belralix.leolibrary.localization.LeoString;

public class PIDValue {

	private float value;
	private LeoString string;

	public PIDValue() {
		this.value = 0.0f;
		this.string = null;
	}

	private void setValue(float value) {
		this.value = value;
	}

	public float getValue() {
		return this.value;
	}

	private void setString(LeoString string) {
		this.string = string;
	}

	public LeoString getString() {
		return this.string;
	}

	public PIDValue deepCopy() throws LeoException {
		PIDValue value = new PIDValue();
		value.setValue(this.value);
		value.setString(this.string.deepCopy());
		return value;
	}

}
