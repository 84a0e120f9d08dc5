/*
 * Result of one PID read, holding the read status, module id, SVDB key and raw data. getRawData
 * releases the data only when the status is DONE.
 */
package com.belralix.leolibrary.entities;

import com.belralix.leolibrary.common.LeoException;
import com.belralix.leolibrary.common.LeoRawPIDData;
import com.belralix.leolibrary.common.LeoStatus;

public class PIDData
{
    /**
     * The constructor always overwrites this default.
     */
    private LeoStatus readResult = LeoStatus.DONE;  // result of a PID read request
    private int moduleID = 0;
    private int svdbKey = 0;
    private LeoRawPIDData rawData = null;

    public PIDData(LeoStatus lReadResult, int pVoModuleID, int pVoSVDBKey, LeoRawPIDData lRawData)
    {
        readResult = lReadResult;
        moduleID = pVoModuleID;
        svdbKey = pVoSVDBKey;
        rawData = lRawData;
    }

    public LeoStatus getReadResult()
    {
        return readResult;
    }

    public int getModuleID()
    {
        return moduleID;
    }

    public int getSVDBKey()
    {
        return svdbKey;
    }

    /**
     * Any status other than DONE throws LeoException with INVALID_REQUEST, even if rawData was
     * supplied.
     */
    public LeoRawPIDData getRawData() throws LeoException
    {
        if (readResult != LeoStatus.DONE)
            throw new LeoException(LeoStatus.INVALID_REQUEST);
        
        return rawData;
    }

    /**
     * The status and integers are copied by value and the raw data through LeoRawPIDData.deepCopy.
     * rawData must be non-null here, even for a failed read.
     */
    public PIDData deepCopy()
    {
        return new PIDData(readResult,
                           moduleID,
                           svdbKey,
                           rawData.deepCopy());
    }
}
