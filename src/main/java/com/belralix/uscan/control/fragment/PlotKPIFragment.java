/*
 * Shows one KPI as a value, a description and units, each upper-cased on the way in. Each setter
 * stores its text in a field and pushes it to its TextView when the view exists. onCreateView
 * pushes all three cached fields, so the setters may run before or after the view is made.
 */
package com.belralix.uscan.control.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belralix.uscan.R;

public class PlotKPIFragment extends Fragment {
 
    private TextView mValueText;
    private TextView mDescText;
    private TextView mUnitsText;
    
    private String mValue;
    private String mDescription;
    private String mUnits;
    
    public PlotKPIFragment(){
        mUnits = null;
        mDescription = null;
        mValue = null;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        
        View rootView = inflater.inflate(R.layout.fragment_plot_kpi, container, false);
        mValueText = (TextView) rootView.findViewById(R.id.text_plot_kpi_value);
        mDescText = (TextView) rootView.findViewById(R.id.text_plot_kpi_description);
        mUnitsText = (TextView) rootView.findViewById(R.id.text_plot_kpi_units);
        
        fromDescriptionCacheToUI();
        fromUnitsCacheToUI();
        fromValueCacheToUI();
        
        return rootView;
    }    
    
    public void setKPIUnits(String units){
        if(units != null)
            mUnits = units.toUpperCase();
        else
            mUnits = null;
        fromUnitsCacheToUI();
    }
    
    /**
     * Units are hidden with GONE when null or empty and shown otherwise: "rpm" shows as RPM, while
     * "" hides the view. The text is set in both cases, so a hidden view holds no stale value.
     */
    private void fromUnitsCacheToUI(){
       if(mUnitsText != null){
           if(mUnits != null && mUnits.length() > 0){
               mUnitsText.setText(mUnits);
               mUnitsText.setVisibility(View.VISIBLE);
           } else {
               mUnitsText.setVisibility(View.GONE);
               mUnitsText.setText(mUnits);
           }
       }
    }
    
    public void setKPIDescription(String description){
        if(description != null)
            mDescription = description.toUpperCase();
        else
            mDescription = null;
        fromDescriptionCacheToUI();
    }
    
    /**
     * Follows the same rule as the units: a null or empty description hides its view.
     */
    private void fromDescriptionCacheToUI(){
        if(mDescText != null){
            if(mDescription != null && mDescription.length() > 0){
                mDescText.setText(mDescription);
                mDescText.setVisibility(View.VISIBLE);
            } else {
                mDescText.setVisibility(View.GONE);
                mDescText.setText(mDescription);
            }
        }
    }
    
    /**
     * The value view is never hidden; a null value sets null text.
     */
    private void fromValueCacheToUI(){
        if(mValueText != null){
            mValueText.setText(mValue);
        }
    }
    
    public void setKPIValue(String value){
        // Null is kept as null because calling toUpperCase on it would throw.
        if(value != null)
            mValue = value.toUpperCase();
        else
            mValue = null;
        fromValueCacheToUI();
    }
}
