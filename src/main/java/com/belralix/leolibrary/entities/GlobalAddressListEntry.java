/*
 * Pairs a byte address with its display string; deepCopy builds an independent copy.
 */
package com.belralix.leolibrary.entities;

import com.belralix.leolibrary.common.LeoException;
import com.belralix.leolibrary.localization.LeoString;

public class GlobalAddressListEntry
{
    private byte address = 0;
    private LeoString addressString = null;

    /**
     * Used by deepCopy, which then fills the fields through the private setters.
     */
    public GlobalAddressListEntry() { }

    public GlobalAddressListEntry(byte address, LeoString addressString)
    {
        this.address = address;
        this.addressString = addressString;
    }

    private void setAddress(byte addr)
    {
        address = addr;
    }

    public byte getAddress()
    {
        return address;
    }

    private void setAddressString(LeoString addrString)
    {
        this.addressString = addrString;
    }

    public LeoString getAddressString()
    {
        return addressString;
    }

    /**
     * The byte is copied by value and the string through LeoString.deepCopy, so the copy shares no
     * string object with this entry. addressString must be non-null, or a NullPointerException
     * results.
     */
    public GlobalAddressListEntry deepCopy() throws LeoException
    {
        GlobalAddressListEntry copy = new GlobalAddressListEntry();

        copy.setAddress(address);
        copy.setAddressString(addressString.deepCopy());

        return copy;
    }
}
