/*
 * Displays live PID readings as list rows that switch between an analog layout (value plus units),
 * a single-text layout and a placeholder layout. getView and getDropDownView both go to
 * getListView, which inflates and caches the row views in a CellViewHolder; assignViewHolderValues
 * then picks a configure method by the PID's value type. Values and units come from
 * getDisplayStringForSelectedUnits, which reads the English or metric strings according to the
 * unit system in the preferences store and replaces any null with the cached placeholder. Each
 * row's graph area is tagged with its position so getAdapterIndexForView can map a touched graph
 * back to its item.
 */
package com.belralix.uscan.control.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.belralix.leolibrary.common.LeoConversionUnits;
import com.belralix.leolibrary.entities.PIDValueType;
import com.belralix.uscan.R;
import com.belralix.uscan.control.activity.SensorReadingsActivity;
import com.belralix.uscan.control.storage.SharedPreferencesStore;
import com.belralix.uscan.model.DiagnosticsItemPID;

import java.util.List;

public class DataStreamCellListAdapter extends ArrayAdapter<DiagnosticsItemPID>{
	
	/**
	 * Read on every bind, so a change of unit system shows as rows are redrawn.
	 */
	private SharedPreferencesStore prefsStore;
    /**
     * Receives the touched graph area on a press; when null, no touch handler is attached to any
     * row.
     */
    private View.OnClickListener graphListener;
    private String unknownDisplayString;
	
	public DataStreamCellListAdapter(Context context, 
									 int textViewResourceId, 
									 List<DiagnosticsItemPID> objects,
                                     SharedPreferencesStore prefsStore,
                                     View.OnClickListener graphClickListener) {
		super(context, textViewResourceId, objects);
		this.prefsStore = prefsStore;
        this.graphListener = graphClickListener;

        // Cache the unknown display string -- this is impacted by localization so we need to keep it
        // for the life of the adapter.
        unknownDisplayString = getContext().getResources().getString(R.string.SID_MSG_NO_RESULTS_PLACEHOLDER);
	}

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getListView(position,convertView,parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getListView(position,convertView,parent);
    }

    /**
     * Returns the position stored in the view's tag, or -1 when the view is null or its tag is not
     * an Integer. Only graph areas get an Integer tag; the row view itself carries a
     * CellViewHolder, so passing a whole row returns -1.
     */
    public int getAdapterIndexForView(View v) {
        int index = -1;
        if(v != null) {
            Object tag = v.getTag();
            if(tag != null && tag instanceof Integer) {
                Integer idx = (Integer)tag;
                index = idx.intValue();
            }
        }
        return index;
    }


	private View getListView(int position, View convertView, ViewGroup parent) {

        CellViewHolder holder;
        DiagnosticsItemPID pidObject = getItem(position);

        if (convertView == null){
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.list_item_datastream, parent, false);

            // This is the first time loading this view, so set the holder.
            holder = new CellViewHolder();
            holder.analogGroup = (ViewGroup) convertView.findViewById(R.id.list_item_datastream_analog_container);
            holder.analogValue = (TextView) convertView.findViewById(R.id.list_item_datastream_analog_value);
            holder.analogUnit = (TextView) convertView.findViewById(R.id.list_item_datastream_analog_unit);
            holder.stringValue = (TextView) convertView.findViewById(R.id.list_item_datastream_string_value);
            holder.label = (TextView) convertView.findViewById(R.id.list_item_datastream_label);
            holder.graphGroup = (ViewGroup) convertView.findViewById(R.id.list_item_datastream_graph_container);

            // The touch handler is attached once, at inflation, and stays with the row through
            // recycling; it captures no position because the row may later show another item, and
            // the listener instead gets the graph area, whose tag is refreshed on each bind.
            if(graphListener != null){
                holder.graphGroup.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Only ACTION_DOWN calls the click listener, so one press fires once;
                        // returning true claims the whole gesture, so the later move and up events
                        // are also delivered to this graph area.
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            DataStreamCellListAdapter.this.graphListener.onClick(v);
                        }
                        return true;
                    }
                });
            }

            convertView.setTag(holder);
        }else{
            // This cell has been reused, so the holder is already set up.
            holder = (CellViewHolder) convertView.getTag();
        }

        assignViewHolderValues(holder,pidObject,position);

		return convertView;

	}

    private void assignViewHolderValues(CellViewHolder holder, DiagnosticsItemPID pidObject, int cellPosition){

        // Store off the position for later -- this is to allow the click handlers for this cell to
        // find this cell at any time.
        holder.graphGroup.setTag(new Integer(cellPosition));

        // A null item, or a value type other than analog, digital or string, falls to the
        // placeholder layout; digital and string values share the single-text layout.
        if(pidObject != null){
            PIDValueType vo = pidObject.getValueType();
            switch(vo){
                case ANALOG: {
                    configureCellForAnalogValues(holder,pidObject);
                    break;
                }
                case DIGITAL:
                case STRING:
                {
                    configureCellForStringValues(holder,pidObject);
                    break;
                }
                default:
                {
                    configureCellForUnknownValues(holder);
                    break;
                }
            }
        }else{
            configureCellForUnknownValues(holder);
        }
    }

    /**
     * Each configure method sets the visibility of every part it uses, because a recycled row may
     * have been laid out by a previous item of another type.
     */
    private void configureCellForAnalogValues(CellViewHolder holder, DiagnosticsItemPID pidObject){

        PreferencesDisplaySet set = getDisplayStringForSelectedUnits(pidObject);

        holder.analogGroup.setVisibility(View.VISIBLE);
        holder.analogValue.setText(set.valueString);
        holder.analogUnit.setText(set.unitsString);
        holder.analogUnit.setVisibility(View.VISIBLE);

        holder.stringValue.setVisibility(View.GONE);

        holder.label.setText(set.labelString);

        configureCellForGraph(holder,pidObject.getIsGraphable());
    }

    /**
     * The units string is computed here but not shown; only the value text appears.
     */
    private void configureCellForStringValues(CellViewHolder holder, DiagnosticsItemPID pidObject){

        PreferencesDisplaySet set = getDisplayStringForSelectedUnits(pidObject);

        holder.analogGroup.setVisibility(View.GONE); 

        holder.stringValue.setVisibility(View.VISIBLE);
        holder.stringValue.setText(set.valueString);

        holder.label.setText(set.labelString);

        configureCellForGraph(holder,pidObject.getIsGraphable());
    }

    /**
     * Shows the placeholder in the analog value slot and in the label, with units and graph
     * hidden.
     */
    private void configureCellForUnknownValues(CellViewHolder holder){
        holder.analogGroup.setVisibility(View.VISIBLE);
        holder.analogValue.setText(unknownDisplayString);
        holder.analogUnit.setVisibility(View.GONE);

        holder.stringValue.setVisibility(View.GONE);

        holder.label.setText(unknownDisplayString);

        holder.graphGroup.setVisibility(View.GONE);

        configureCellForGraph(holder,false);
    }

    /**
     * For graphable items the graph area is hidden when SensorReadingsActivity.sensorViewState is
     * 0 and shown for any other value; non-graphable items never show it. The state is read at
     * bind time, so a change appears only as rows are rebound.
     */
    private void configureCellForGraph(CellViewHolder holder, boolean isGraphable){
        if(isGraphable){
            if (SensorReadingsActivity.sensorViewState == 0){
                holder.graphGroup.setVisibility(View.GONE);
            }
            else if (SensorReadingsActivity.sensorViewState == 1){
                holder.graphGroup.setVisibility(View.VISIBLE);
            }else{
                holder.graphGroup.setVisibility(View.VISIBLE);
            }
        }else{
            holder.graphGroup.setVisibility(View.GONE);
        }
    }

    /**
     * Example: with METRIC selected, value and units come from the metric getters, and if
     * getMetricUnits returns null, unitsString becomes the placeholder. A unit system other than
     * ENGLISH or METRIC leaves value and units null, so both become the placeholder.
     */
    private PreferencesDisplaySet getDisplayStringForSelectedUnits(DiagnosticsItemPID pid){
        PreferencesDisplaySet set = new PreferencesDisplaySet();

        set.labelString = pid.getShortName();

        // Select the units to display.
        LeoConversionUnits selectedUnits = prefsStore.getSystemOfUnits();
        switch(selectedUnits){
            case ENGLISH:
                set.valueString = pid.getEnglishValueString();
                set.unitsString = pid.getEnglishUnits();
                break;
            case METRIC:
                set.valueString = pid.getMetricValueString();
                set.unitsString = pid.getMetricUnits();
                break;
            default:
                break;
        }

        // Bulletproof for nulls
        if(set.valueString == null){
            set.valueString = unknownDisplayString;
        }

        if(set.unitsString == null){
            set.unitsString = unknownDisplayString;
        }

        if(set.labelString == null){
            set.labelString = unknownDisplayString;
        }

        return set;
    }
	
	private class CellViewHolder{
		public ViewGroup analogGroup;
		public TextView analogValue;
		public TextView analogUnit;
		public TextView stringValue;
		public TextView label;
        public ViewGroup graphGroup;
	}

    /**
     * Strings chosen for one bind; once getDisplayStringForSelectedUnits returns, none of the
     * three is null.
     */
    private class PreferencesDisplaySet {
        public String valueString;
        public String unitsString;
        public String labelString;
    }
}
