/*
 * Supplies brand labels to a list or spinner. Both getView and getDropDownView route to
 * getListView, so the closed selection and the drop-down rows use the same list_item_brand layout.
 * getListView inflates only when no recycled view is given, keeps the label TextView in a
 * BrandViewHolder tagged on the row, and writes the label through assignViewHolderValues.
 */
package com.belralix.uscan.control.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.belralix.uscan.R;
import com.belralix.uscan.control.webclient.entity.VCIBrand;

public class BrandAdapter extends ArrayAdapter<VCIBrand> {

    public BrandAdapter(Context context, int resource, VCIBrand[] objects) {
		super(context, resource, objects);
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
     * The item is read before the recycle check; a recycled convertView carries the
     * BrandViewHolder tag this method set when it inflated that row.
     */
    private View getListView(int position, View convertView, ViewGroup parent){

        BrandViewHolder holder;
        VCIBrand brand = getItem(position);

        if (convertView == null){
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.list_item_brand, parent, false);

            holder = new BrandViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.list_item_brand_name);
            convertView.setTag(holder);
        }else{
            // This cell has been reused, so the holder is already set up.
            holder = (BrandViewHolder) convertView.getTag();
        }

        assignViewHolderValues(holder, brand);

        return convertView;

    }



/***************** Privates ****************/

    private void assignViewHolderValues(BrandViewHolder holder, VCIBrand brand){
        // A null brand clears the text so a reused row does not keep the label of the item it
        // showed before.
        if(brand!=null){
            holder.name.setText(brand.getLabel());
        }else{
            holder.name.setText("");
        }
    }

    private class BrandViewHolder{
        public TextView name;
    }
}
