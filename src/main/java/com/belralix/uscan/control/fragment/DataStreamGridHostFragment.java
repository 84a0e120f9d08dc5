/*
 * Hosts a grid of data-stream cells. The owner sets the entries, the row and column counts, a
 * preferences store and a listener, and onCreateView hands them to a TableAdapterView and a
 * DataStreamCellListAdapter. The setters only store fields, so values set after onCreateView are
 * not passed to a grid that is already built. A tap on the grid itself reports gridTapped, and a
 * tap on a cell's graph control reports graphSelected with the adapter index of that cell.
 */
package com.belralix.uscan.control.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belralix.uscan.R;
import com.belralix.uscan.control.adapter.DataStreamCellListAdapter;
import com.belralix.uscan.control.storage.SharedPreferencesStore;
import com.belralix.uscan.model.DiagnosticsItemPID;
import com.belralix.uscan.view.TableAdapterView;

import java.util.List;

public class DataStreamGridHostFragment extends Fragment {
    private List<DiagnosticsItemPID> cellEntries;
    private int rows, columns;
    private DataStreamCellListAdapter cellListAdapter;
    private TableAdapterView sensorGrid;
    private DataStreamGridListener externalListener;
    private SharedPreferencesStore prefsStore;
    
    /**
     * Both listeners are created again with each view, and they forward only when externalListener
     * is set. Without one, taps do nothing.
     */
    private ReadingsClickListener readingsListener;
    private GraphClickListener graphListener;

    public List<DiagnosticsItemPID> getCellEntries() {
        return cellEntries;
    }

    public void setCellEntries(List<DiagnosticsItemPID> cellEntries) {
        this.cellEntries = cellEntries;
    }

    public int getRows() {
        return rows;
    }

    public void setRows(int rows) {
        this.rows = rows;
    }

    public int getColumns() {
        return columns;
    }

    public void setColumns(int columns) {
        this.columns = columns;
    }

    public DataStreamGridListener getDataStreamGridListener() {
        return externalListener;
    }

    public void setDataStreamGridListener(DataStreamGridListener listener) {
        this.externalListener = listener;
    }

    public SharedPreferencesStore getPrefsStore() {
    	return prefsStore;
    }

    public void setPrefsStore(SharedPreferencesStore store) {
    	this.prefsStore = store;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_datastream_grid_content, container, false);

        // create and attach listeners
        readingsListener = new ReadingsClickListener();
        graphListener = new GraphClickListener();

        sensorGrid = (TableAdapterView)view.findViewById(R.id.fragment_datastream_grid_content_host);
        // rows and columns are read once here, when the view is created.
        sensorGrid.setRows(rows);
        sensorGrid.setColumns(columns);
        sensorGrid.setOnClickListener(readingsListener);
        // The adapter receives graphListener for its cells, and GraphClickListener later asks this
        // same adapter to map a clicked view back to an index.
        cellListAdapter = new DataStreamCellListAdapter(getActivity(), R.layout.list_item_datastream, 
        		cellEntries, prefsStore, graphListener);
        sensorGrid.setListAdapter(cellListAdapter);

        return view;
    }  
    
    private class ReadingsClickListener implements View.OnClickListener {
        /* (non-Javadoc)
         * @see android.view.View.OnClickListener#onClick(android.view.View)
         */
        @Override
        public void onClick(View view) {
            if (externalListener != null) {
                externalListener.gridTapped(DataStreamGridHostFragment.this);
            }
        }
    }
    
    private class GraphClickListener implements View.OnClickListener {
        /* (non-Javadoc)
         * @see android.view.View.OnClickListener#onClick(android.view.View)
         */
        @Override
        public void onClick(View view) {
            if (externalListener != null) {
                // The index comes from the adapter's own mapping, not from a list position, and it
                // is reported as columnIndex.
                int index = cellListAdapter.getAdapterIndexForView(view);
                externalListener.graphSelected(DataStreamGridHostFragment.this, index);
            }
        }
    }
    
    /**
     * The owner implements this to react to grid taps and graph selections. Each call passes the
     * fragment, so one listener can serve several grids.
     */
    public interface DataStreamGridListener {
        void gridTapped(DataStreamGridHostFragment fragment);
        void graphSelected(DataStreamGridHostFragment fragment, int columnIndex);
    }
}
