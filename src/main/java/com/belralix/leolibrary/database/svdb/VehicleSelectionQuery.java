/*
 * Runs a step-by-step vehicle lookup against native code using two lists of Step objects:
 * querySteps, walked by the currentStep cursor, and selectionSteps, the choices recorded for the
 * vehicle. The constructor seeds both lists with the same method-choice step. nextStep acts on the
 * step under the cursor: on the method step it starts a native session, and after that it passes
 * each chosen index or VIN to the native side. backStep undoes the newest step on both lists.
 * createNextStep, setStepTitle, addStepItem and setStepSelection append steps and fill them by
 * index or type name.
 */
package com.belralix.leolibrary.database.svdb;

import com.belralix.leolibrary.common.LeoException;
import com.belralix.leolibrary.common.LeoVINPositions;
import com.belralix.leolibrary.utils.VINValidator;

import java.util.ArrayList;

/**
 * Native wrapper class for Vehicle Selection Database Queries
 * 
 */
public class VehicleSelectionQuery
{
	private static final int	nativeSuccess				= 0;
	private static final int	nativeQueryComplete			= 1;

	/**
	 * Marker for no choice: the starting permanentVehicleId, and the index passed to
	 * nativeNextStep when a step advances without a user pick.
	 */
	public static final int NoSelection = -1;
	
	/**
	 * Make value recorded when a VIN lookup reports NOT_FOUND.
	 */
	private static final String OBDII = "OBDII / EOBD Vehicle";

	/**
	 * One step of the query: its kind, the offered values with a parallel list of icon indexes,
	 * and the chosen index and value.
	 */
	public static class Step
	{
		public int leoIndex;
		public int selIndex;
		public String selValue;
		public ArrayList<String> values;
		public ArrayList<Integer> leoIndexes;
		public SelectionStep selStep;
		public String title;
		public LeoVINPositions vinPositions;
		public String description;
		public boolean autoCreated;

		/**
		 * Leaves title, description and vinPositions null, and selIndex and leoIndex at 0 rather
		 * than NoSelection, until they are set or clearValues runs.
		 */
		public Step(SelectionStep step)
		{
			values = new ArrayList<String>();
			leoIndexes = new ArrayList<Integer>();
			selStep = step;
		}
		
		/**
		 * Copies items in order into values; a null array leaves values empty, as for the VIN
		 * entry step.
		 */
		public Step(SelectionStep step, String title, String description, String[] items)
		{
			values = new ArrayList<String>();
			leoIndexes = new ArrayList<Integer>();
			selStep = step;
			this.title = title;
			vinPositions = null;
			this.description = description;
			
			if (items != null) {
				for (String item : items)
					values.add(item);
			}
		}
		
		/**
		 * Resets both indexes to -1 and drops the chosen value but keeps the offered values;
		 * backStep uses this so the step can be picked again.
		 */
		public void clearValues()
		{
			selValue = null;
			selIndex = -1;
			leoIndex = -1;	
		}
	}

	private ArrayList<Step> selectionSteps;
	private ArrayList<Step> querySteps;
	/**
	 * Index into querySteps of the step that nextStep acts on.
	 */
	private int currentStep;
	private int permanentVehicleId;
	private String description;
	private SelectionMethod method = SelectionMethod.None;
	private SelectionQueryDetails details;
	private boolean queryComplete = false;
	private boolean vinLookupConfirmed = false;

	public VehicleSelectionQuery(SelectionQueryDetails vsqDetails)
	{
		selectionSteps = new ArrayList<Step>();
		querySteps = new ArrayList<Step>();
		currentStep = 0;
		permanentVehicleId = NoSelection;
		details = vsqDetails;

		// Create initial query method step
		Step methodStep = new Step(SelectionStep.Method, details.getMethodSelTitle(), details.getMethodSelDesc(), details.getMethodSelItems());
		querySteps.add(methodStep);
		selectionSteps.add(methodStep);
	}

	/**
	 * Releases native lookup state; restart and backStep also release it before rebuilding.
	 */
	public void cleanup() throws LeoException
	{
		// Clean up completed lookups
		nativeCleanup();
	}
	
	public void restart(SelectionMethod method) throws LeoException
	{
		cleanup();
		
		selectionSteps.clear();
		querySteps.clear();
		permanentVehicleId = NoSelection;
		description = null;
		queryComplete = false;
		vinLookupConfirmed = false;
		
		// Maps the method to an item index by subtracting one from its ordinal, so the enum order
		// must match the method items and the indexes nextStep switches on (0 Auto, 2 VIN, any
		// other Manual).
		int selection = method.ordinal() - 1;
		Step step1 = new Step(SelectionStep.Method, details.getMethodSelTitle(), details.getMethodSelDesc(), details.getMethodSelItems());
		step1.selValue = step1.values.get(selection);
		step1.selIndex = selection;
		selectionSteps.add(step1);
		querySteps.add(step1);
		
		// The cursor stays on the prefilled method step, so the next nextStep call starts the
		// native session.
		currentStep = 0;
	}

	public SelectionMethod getSelectionMethod()
	{
		return method;
	}
	
	public Step currentStep()
	{
		return querySteps.get(currentStep);
	}
	
	public Step currentSelectionStep()
	{
		// Newest selection entry; throws if the list is empty.
		return selectionSteps.get(selectionSteps.size() - 1);
	}
	
	public int stepCount()
	{
		return ((querySteps != null) ? querySteps.size() : 0);
	}
	
	public int selectionStepCount()
	{
		return ((selectionSteps != null) ? selectionSteps.size() : 0);
	}
	
	/**
	 * Manual mode mirrors every query step into selectionSteps; other modes mirror only Additional
	 * steps, and the rest arrive through setStepSelection.
	 */
	public boolean needSelectionStep(SelectionStep s)
	{
		if (method == SelectionMethod.Manual || s == SelectionStep.Additional)
			return true;
		
		return false;
	}

	/**
	 * Pops from the end until the last entry is the VIN step; a VIN step must be in the list, or
	 * removing past the start throws.
	 */
	private void clearSelectionStepsAfterVin()
	{
		// Delete all selection steps after VIN
		Step step = selectionSteps.get(selectionSteps.size() - 1);
		
		while (step.selStep != SelectionStep.VIN)
		{
			selectionSteps.remove(selectionSteps.size() - 1);
			step = selectionSteps.get(selectionSteps.size() - 1);
		}
	}

	public boolean nextStep() throws LeoException
	{
		Step step = querySteps.get(currentStep);

		switch (step.selStep)
		{
			// Starts the native session, then the chosen method index decides the next step.
			case Method:
				nativeInit();
				switch (step.selIndex)
				{
					case 0:
						method = SelectionMethod.Auto;
						Step auto = new Step(SelectionStep.VIN, details.getVinEntryTitle(), details.getVinEntryDesc(), null);
						querySteps.add(auto);
						selectionSteps.add(auto);
						currentStep++;
						return true;
					// Manual mode adds no step here; the cursor moves to index 1, which must exist
					// in querySteps before currentStep() is used.
					default:
						method = SelectionMethod.Manual;
						nativeNextStep(NoSelection);
						currentStep++;
						return true;
					case 2:
						method = SelectionMethod.VIN;
						Step vin = new Step(SelectionStep.VIN, details.getVinEntryTitle(), details.getVinEntryDesc(), null);
						querySteps.add(vin);
						selectionSteps.add(vin);
						currentStep++;
						return true;
				}

			default:
			case Make:
			case Model:
			case Year:
			case Engine:
			case Additional:
				// Advances only when both an index and a value are chosen, otherwise falls through
				// to return false; if the native step marks the query complete, the cursor stays
				// on this step.
				if ((step.selIndex != NoSelection) && (step.selValue != null))
				{
					nativeNextStep(step.selIndex);
					
					if (!queryComplete)
						currentStep++;

					return true;
				}
				break;

			case VIN:
				try
				{
					nativeVINQuery(step.selValue);
					currentStep++;
					return true;
				}
				catch (LeoException e)
				{
					// Add manual steps on Vehicle not found for VIN
					switch (e.getStatus())
					{
						// A VIN that matches no vehicle still yields a partial selection: the year
						// taken from the VIN and the generic OBDII make. Each is passed with index
						// -1, so setStepSelection never matches an existing step and appends a new
						// auto-created one.
						case NOT_FOUND:
							setStepSelection(SelectionStep.Year.name(), -1, VINValidator.getYearFromVIN(step.selValue), 0);
							setStepSelection(SelectionStep.Make.name(), -1, OBDII, 0);
							currentStep++;
							return true;
						// Any other failure propagates and leaves the cursor on the VIN step.
						default:
							throw e;
					}
				}
			
			case Confirm:
				// The first Confirm pass only moves the cursor and sets vinLookupConfirmed; later
				// passes call nativeNextStep with no selection and move on unless that completes
				// the query.
				if (!queryComplete)
				{
					if (vinLookupConfirmed)
					{
						nativeNextStep(NoSelection);
						if (!queryComplete)
							currentStep++;
					}
					else
					{
						// Skip calling native code when user hasn't confirmed the automatic selection yet
						currentStep++;
					}
				}
					
				vinLookupConfirmed = true;
				
				return true;
		}

		return (false);
	}

	public boolean backStep() throws LeoException
	{
		boolean done = false;

		// Past the first real step, leaving Confirm restarts the native session and trims
		// selections back to the VIN entry; otherwise the native side steps back, except when the
		// previous step is Confirm.
		if (currentStep > 1)
		{
			if (currentStep().selStep == SelectionStep.Confirm)
			{
				nativeCleanup();
				nativeInit();
				clearSelectionStepsAfterVin();
			}
			else if (getQueryStep(currentStep - 1).selStep != SelectionStep.Confirm)
			{
				nativeBackStep();
			}
		}
		else
		{
			// At step 1 this releases the native session opened on the method step; at step 0
			// there is nothing to undo, and true is returned with no change.
			if (currentStep == 1)
				nativeCleanup();
			else
				done = true;
		}

		if (!done)
		{
			// Drops the current query step and the newest selection entry together, then moves the
			// cursor back one.
			querySteps.remove(currentStep);
			selectionSteps.remove(selectionSteps.size() - 1);
			currentStep--;

			// Manual mode clears the choice on the step now current and on the newest selection
			// entry so both can be picked again; VIN mode does this only when landing on Engine or
			// Additional.
			if (method == SelectionMethod.Manual)
			{
				currentStep().clearValues();

				if (selectionSteps.size() > 0)
					selectionSteps.get(selectionSteps.size() - 1).clearValues();
			}
			else if (method == SelectionMethod.VIN)
			{
				Step step = currentStep();
				
				switch (step.selStep)
				{
					case VIN:
						break;
					case Confirm:
						break;
					case Engine:
					case Additional:
						currentStep().clearValues();

						if (selectionSteps.size() > 0)
							selectionSteps.get(selectionSteps.size() - 1).clearValues();
						
						break;
				}
			}

			done = true;
		}

		return (done);
	}

	public int createNextStep(String stepName)
	{
		SelectionStep nextType = null;

		// With no name, the kind follows the last query step: Method gives Year, Year gives Make,
		// Make gives Model, Model gives Engine, Engine gives Additional, VIN gives Confirm, and
		// Confirm or Additional give Additional.
		if ((stepName == null) || (stepName.length() == 0))
		{
			Step step = getQueryStep(querySteps.size() - 1);

			switch (step.selStep)
			{
				case Method:
					nextType = SelectionStep.Year;
					break;
				case Year:
					nextType = SelectionStep.Make;
					break;
				case Make:
					nextType = SelectionStep.Model;
					break;				
				case Model:
					nextType = SelectionStep.Engine;
					break;				
				case Engine:
					nextType = SelectionStep.Additional;
					break;
				case VIN:
					nextType = SelectionStep.Confirm;
					break;
				case Confirm:
				case Additional:
					nextType = SelectionStep.Additional;
				default:
					break;
			}
		}
		else
			nextType = SelectionStep.valueOf(stepName);

		createQueryStep(nextType);

		if (needSelectionStep(nextType))
			createSelectionStep(nextType);

		// Returns the new step's index, e.g. 3 after appending to three existing query steps; when
		// no kind was chosen nothing is added, and this is the last existing index.
		return (querySteps.size() - 1);
	}

	private void createQueryStep(SelectionStep type)
	{
		if (type != null)
		{
			Step s = new Step(type);
			querySteps.add(s);
		}
	}

	private void createSelectionStep(SelectionStep type)
	{
		if (type != null)
		{
			Step step = new Step(type);
			selectionSteps.add(step);
		}
	}

	public void setStepTitle(int stepIndex, String title)
	{
		Step step = getQueryStep(stepIndex);
		step.title = title;
	}

	public void setStepVINPositions(int stepIndex, LeoVINPositions positions)
	{
		Step step = getQueryStep(stepIndex);
		step.vinPositions = positions;
	}

	/**
	 * Appends to values and leoIndexes together, so position i in one list matches position i in
	 * the other.
	 */
	public void addStepItem(int stepIndex, String value, int imageIndex)
	{
		getQueryStep(stepIndex).values.add(value);
		getQueryStep(stepIndex).leoIndexes.add(imageIndex);
	}

	/**
	 * Unknown type names are ignored. If no step of that type exists at that occurrence index, a
	 * new one is appended, marked autoCreated, with imageIndex as both indexes; an existing step
	 * gets the value only if it has none.
	 */
	public void setStepSelection(String type, int index, String value, int imageIndex)
	{
		Step step = null;
		SelectionStep typeEnum = null;
		
		try
		{
			typeEnum = SelectionStep.valueOf(type);
		}
		catch (Throwable t) {}

		if (typeEnum != null)
		{
			step = getSelectionStepByType(typeEnum, index);
			
			if (step == null)
			{
				createSelectionStep(typeEnum);
				Step newStep = selectionSteps.get(selectionSteps.size() - 1);
				newStep.selValue = value;
				newStep.selIndex = imageIndex;
				newStep.leoIndex = imageIndex;
				newStep.autoCreated = true;
			}
			else if (step.selValue == null)
			{			
				step.selValue = value;
			}
		}
	}

	/**
	 * stepTypeIndex counts only steps of the given kind, from zero: in [Method, Additional,
	 * Additional], Additional with 1 returns the third step, and no match or a negative index
	 * gives null.
	 */
	public Step getQueryStepByType(SelectionStep stepType, int stepTypeIndex)
	{
		int i = 0;
		for (Step step : querySteps)
		{
			if (step.selStep == stepType)
			{
				if (i == stepTypeIndex)
					return step;

				i++;
			}
		}

		return null;
	}
	
	public Step getQueryStepByType(SelectionStep stepType)
	{
		return getQueryStepByType(stepType, 0);
	}

	public Step getSelectionStepByType(SelectionStep stepType)
	{
		return getSelectionStepByType(stepType, 0);
	}

	public Step getSelectionStepByType(SelectionStep stepType, int stepTypeIndex)
	{
		int i = 0;
		for (Step step : selectionSteps)
		{
			if (step.selStep == stepType)
			{
				if (i == stepTypeIndex)
					return step;

				i++;
			}
		}

		return null;
	}

	/**
	 * Returns null for an out-of-range position instead of throwing, unlike currentStep().
	 */
	public Step getQueryStep(int position)
	{
		Step step = null;

		try
		{
			step = querySteps.get(position);
		}
		catch (Throwable t)
		{
		}

		return (step);
	}

	public Step getSelectionStep(int position)
	{
		Step step = null;

		try
		{
			step = selectionSteps.get(position);
		}
		catch (Throwable t)
		{
		}

		return (step);
	}
	
	public void setPermanentVehicleId(int id)
	{
		permanentVehicleId = id;
	}

	public int getPermanentVehicleId()
	{
		return (permanentVehicleId);
	}

	/**
	 * Icon index of the first Make selection, or NoSelection when no Make step exists.
	 */
	public int getMakeIconIndex()
	{
		int index = NoSelection;
		
		Step step =	getSelectionStepByType(SelectionStep.Make);
		
		if (step != null)
			index = step.leoIndex;
		
		return index;
	}

	
	public void setDescription(String description)
	{
		this.description = description;
	}

	public String getDescription()
	{
		return description;
	}
	
	private void setComplete()
	{
		queryComplete = true;
	}

	public boolean isComplete()
	{
		return queryComplete;
	}
	
	public boolean isVinLookupConfirmed() {
		return vinLookupConfirmed;
	}

	private native void nativeInit() throws LeoException;
	private native void nativeCleanup() throws LeoException;
	private native void nativeNextStep(int method) throws LeoException;
	private native void nativeBackStep() throws LeoException;
	private native void nativeVINQuery(String VIN) throws LeoException;

	/**
	 * Loads the LeoInterface library when the class initializes; if it cannot be found, class
	 * loading fails with an error.
	 */
	static
	{
		System.loadLibrary("LeoInterface");
	}
}
