/*
 * Loads the address entries from DVDBQueryGlobalAddressList at construction and lets a caller
 * select one, either by byte address or by position in the loaded list. Every load and select
 * opens its own query and closes it in finally.
 */
package com.belralix.leolibrary.entities;

import com.belralix.leolibrary.common.LeoException;
import com.belralix.leolibrary.database.dvdb.DVDBQueryGlobalAddressList;

import java.util.ArrayList;
import java.util.List;

public class GlobalAddressList {
    private List<GlobalAddressListEntry> addressList = null;

    public GlobalAddressList() throws LeoException
    {
        addressList = new ArrayList<GlobalAddressListEntry>();

        load();
    }

    protected void resetLocalData()
    {
        addressList.clear();
    }

    private void load() throws LeoException
    {
        DVDBQueryGlobalAddressList query = new DVDBQueryGlobalAddressList();

        query.open();
        try
        {
            // Cleared before load so that refilling never appends to old entries.
            resetLocalData();
            query.load(this);
        }
        finally
        {
            query.close();
        }
    }

    /**
     * Turns a position into an address. For example, with entries at addresses 0x10 and 0x28,
     * select(1) calls select((byte) 0x28). An index outside 0 to getSize() - 1 throws before any
     * query opens.
     */
    public void select(int index) throws LeoException
    {
        select(addressList.get(index).getAddress());
    }

    /**
     * An int argument such as select(5) binds to the index overload, so pass a byte value to
     * select by address.
     */
    public void select(byte address) throws LeoException
    {
        DVDBQueryGlobalAddressList query = new DVDBQueryGlobalAddressList();

        query.open();
        try
        {
            query.select(address);
        }
        finally
        {
            query.close();
        }
    }

    private void addData(GlobalAddressListEntry entry)
    {
        addressList.add(entry);
    }

    public int getSize()
    {
        return addressList.size();
    }

    public GlobalAddressListEntry getData(int index)
    {
        return addressList.get(index);
    }

    public List<GlobalAddressListEntry> getList()
    {
        return addressList;
    }
}
