package com.belralix.leolibrary.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VINValidatorTest {

    @Test
    public void acceptsAVinWhoseCheckDigitMatchesAndRefusesOthers() {
        assertTrue(VINValidator.validate("1HGCM82633A004352"));
        // Differs from the valid VIN only in the ninth character, the check digit.
        assertFalse(VINValidator.validate("1HGCM82643A004352"));   // wrong check digit
        assertFalse(VINValidator.validate("1HGCM82633A00435"));    // too short
        assertFalse(VINValidator.validate("1HGCM8263IA004352"));   // I is never used
        assertFalse(VINValidator.validate("1hgcm82633a004352"));   // lower case
    }

    @Test
    public void readsTheModelYearFromTheTenthCharacter() {
        assertEquals("2003", VINValidator.getYearFromVIN("1HGCM82633A004352"));
        assertEquals("2013", VINValidator.getYearFromVIN("1HGCR2F3XDA004352"));
    }
}
