package com.belralix.leolibrary.database.svdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.belralix.leolibrary.LeoInterface;
import com.belralix.leolibrary.entities.VehicleProfile;
import com.belralix.uscan.model.VehicleSelectionQueryDetails;

/** The vehicle wizard's query against the LEO stand-in, driven as VehicleWizardActivity drives it. */
@RunWith(RobolectricTestRunner.class)
public class VehicleSelectionQueryTest {

    private VehicleSelectionQuery start(int method) throws Exception {
        VehicleSelectionQuery query = LeoInterface.getLeoInterface(RuntimeEnvironment.getApplication())
                .newQuery(new VehicleSelectionQueryDetails(RuntimeEnvironment.getApplication().getResources()));
        query.currentStep().selIndex = method;
        assertTrue(query.nextStep());
        return query;
    }

    private void pick(VehicleSelectionQuery query, String value) throws Exception {
        VehicleSelectionQuery.Step step = query.currentStep();
        step.selIndex = step.values.indexOf(value);
        step.selValue = value;
        assertTrue(query.nextStep());
    }

    @Test
    public void selectsAVehicleByYearMakeModelAndEngine() throws Exception {
        VehicleSelectionQuery query = start(1);
        assertEquals(SelectionStep.Year, query.currentStep().selStep);
        pick(query, "2010");
        assertEquals(Arrays.asList("Chevrolet", "Ford", "Honda", "Toyota"), query.currentStep().values);
        pick(query, "Ford");
        assertEquals(Arrays.asList("F-150", "Focus"), query.currentStep().values);
        pick(query, "F-150");
        assertEquals(SelectionStep.Engine, query.currentStep().selStep);
        assertFalse(query.isComplete());
        pick(query, "5.4L V8");

        assertTrue(query.isComplete());
        assertTrue(query.getPermanentVehicleId() > 0);
        VehicleProfile profile = new VehicleProfile();
        profile.load();
        assertFalse(profile.get().isEmpty());
    }

    @Test
    public void decodesYearAndMakeFromTheVinThenAsksForWhatIsLeft() throws Exception {
        VehicleSelectionQuery query = start(2);
        query.setStepSelection("VIN", 0, "1HGCM82633A004352", -1);
        assertTrue(query.nextStep());

        assertEquals("2003", query.getSelectionStepByType(SelectionStep.Year).selValue);
        assertEquals("Honda", query.getSelectionStepByType(SelectionStep.Make).selValue);
        assertEquals("Accord", query.getSelectionStepByType(SelectionStep.Model).selValue);
        assertEquals(Arrays.asList("2.4L L4", "3.0L V6"), query.currentStep().values);
        pick(query, "3.0L V6");
        assertTrue(query.isComplete());
        assertEquals("3.0L V6", query.getSelectionStepByType(SelectionStep.Engine).selValue);
    }

    @Test
    public void anUnknownVinIsNotFoundAndBecomesAGenericVehicleOfItsYear() throws Exception {
        VehicleSelectionQuery query = start(2);
        query.setStepSelection("VIN", 0, "WBA3A5C51CF256651", -1);
        assertTrue(query.nextStep());

        assertTrue(query.isComplete());
        assertEquals("2012", query.getSelectionStepByType(SelectionStep.Year).selValue);
        assertEquals("OBDII / EOBD Vehicle", query.getSelectionStepByType(SelectionStep.Make).selValue);
    }
}
