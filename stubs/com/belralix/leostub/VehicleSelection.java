/*
 * Stand-in for the vehicle selection session of the maker's native library LeoInterface
 * (VehicleSelectionQuery): pages Year, Make, Model, Engine and the vehicle's Additional choices from
 * the vehicle database, or the year and make read off a VIN followed by the pages still open.
 */
package com.belralix.leostub;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import com.belralix.leolibrary.common.LeoException;
import com.belralix.leolibrary.common.LeoStatus;

final class VehicleSelection {
	private static final String[] STEPS = { "Year", "Make", "Model", "Engine" };
	private final Object query;
	/** The values chosen so far: year, make, model, engine. */
	private final List<String> chosen = new ArrayList<String>();
	private boolean byVin;

	VehicleSelection(Object query) {
		this.query = query;
	}

	void next(int index) throws Exception {
		if (index >= 0)
			choose(items().get(index), index);
		advance();
	}

	void back() {
		if (!chosen.isEmpty())
			chosen.remove(chosen.size() - 1);
	}

	void vin(String vin) throws Exception {
		chosen.clear();
		byVin = true;
		int year = LeoDatabase.year(vin);
		String make = null;
		for (LeoDatabase.Vehicle v : LeoDatabase.vehicles)
			if (v.makerCodes.contains(vin.substring(0, 3)) && v.from <= year && year <= v.to)
				make = v.make;
		if (make == null) {
			// an OBD-II vehicle of that year: complete as it is, the wizard adds year and make
			LeoStore.select(null, year, 0);
			complete(year, year + " " + LeoDatabase.sid(60));
			confirm();
			throw new LeoException(LeoStatus.NOT_FOUND);
		}
		choose(String.valueOf(year), -1);
		choose(make, -1);
		advance();
		if (items() == null)
			confirm();
	}

	/** The wizard goes on to the page after the VIN's: a vehicle the VIN completes is confirmed there. */
	private void confirm() throws Exception {
		LeoNative.invoke(query, "createNextStep", "Confirm");
	}

	private void choose(String value, int index) throws Exception {
		if (byVin)
			LeoNative.invoke(query, "setStepSelection", step(), Math.max(0, chosen.size() - STEPS.length), value, index);
		chosen.add(value);
	}

	/** The type of the next page: Year, Make, Model, Engine, then Additional. */
	private String step() {
		return chosen.size() < STEPS.length ? STEPS[chosen.size()] : "Additional";
	}

	/** Opens the next page, or completes the vehicle once all is chosen; by VIN a single choice is taken. */
	private void advance() throws Exception {
		List<String> items;
		while ((items = items()) != null && byVin && items.size() == 1)
			choose(items.get(0), 0);
		if (items == null) {
			LeoDatabase.Vehicle v = vehicle();
			int year = Integer.parseInt(chosen.get(0));
			int engine = v.engines.indexOf(chosen.get(3));
			LeoStore.select(v, year, engine);
			complete((v.line * 10000 + year) * 10 + engine, String.join(" ", chosen));
			return;
		}
		int step = (Integer) LeoNative.invoke(query, "createNextStep", step());
		LeoNative.invoke(query, "setStepTitle", step, chosen.size() < STEPS.length ? LeoDatabase.sid(chosen.size() + 1)
				: vehicle().additional.get(chosen.size() - STEPS.length).get(0));
		for (int i = 0; i < items.size(); i++)
			LeoNative.invoke(query, "addStepItem", step, items.get(i), i);
	}

	private void complete(int permanentVehicleId, String description) throws Exception {
		LeoNative.invoke(query, "setPermanentVehicleId", permanentVehicleId);
		LeoNative.invoke(query, "setDescription", description);
		LeoNative.invoke(query, "setComplete");
	}

	/** The items of the next page (years newest first, the rest in order), null once all is chosen. */
	private List<String> items() {
		if (chosen.size() >= STEPS.length) {
			List<List<String>> additional = vehicle().additional;
			int k = chosen.size() - STEPS.length;
			return k < additional.size() ? additional.get(k).subList(1, additional.get(k).size()) : null;
		}
		TreeSet<String> items = new TreeSet<String>();
		for (LeoDatabase.Vehicle v : LeoDatabase.vehicles) {
			for (int year = v.from; year <= v.to; year++) {
				String[] values = { String.valueOf(year), v.make, v.model };
				int n = chosen.size();
				boolean matches = true;
				for (int i = 0; i < Math.min(n, 3); i++)
					matches &= values[i].equals(chosen.get(i));
				if (matches && n < 3)
					items.add(values[n]);
				else if (matches)
					items.addAll(v.engines);
			}
		}
		return chosen.isEmpty() ? new ArrayList<String>(items.descendingSet()) : new ArrayList<String>(items);
	}

	private LeoDatabase.Vehicle vehicle() {
		for (LeoDatabase.Vehicle v : LeoDatabase.vehicles)
			if (v.make.equals(chosen.get(1)) && v.model.equals(chosen.get(2)))
				return v;
		return null;
	}
}
