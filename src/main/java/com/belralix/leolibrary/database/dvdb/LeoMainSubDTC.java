package com.belralix.leolibrary.database.dvdb;

import com.belralix.leolibrary.common.LeoDTCDisplayFormat;
import com.belralix.leolibrary.common.LeoException;
import com.belralix.leolibrary.common.LeoStatus;

/**
 * Represents a main/sub DTC code that is only used for Honda.
 */
public class LeoMainSubDTC extends LeoDTC {

    /**
     * Both codes are stored exactly as given, with no range check, so negative values are kept and
     * shown.
     */
    private int mainCode = 0;                       // The main code of the DTC
    private int subCode = 0;                        // The sub code of the DTC

    /**
     * Class constructor for a MainSubDTC object.
     * @param mainCode  Major part of the failure.
     * @param subCode   Minor part of the failure.
     * @param format    Describes how to display the DTC.
     * @throws LeoException If the format is not HONDA_MAINSUB.
     */
    public LeoMainSubDTC(int mainCode, int subCode, LeoDTCDisplayFormat format) throws LeoException {
        super(format);
        // super(format) must run first in Java, so the format is checked after the base object is
        // built. Any format other than HONDA_MAINSUB is refused.
        if(format != LeoDTCDisplayFormat.HONDA_MAINSUB) {
            throw new LeoException(LeoStatus.INVALID_REQUEST);
        }

        this.mainCode = mainCode;
        this.subCode = subCode;
    }

    /**
     * Returns the major part of the failure.
     * @return Main code of the DTC.
     */
    public int getMainCode() {
        return mainCode;

    }

    /**
     * Returns the minor part of the failure.
     * @return Sub code of the DTC.
     */
    public int getSubCode() {
        return subCode;
    }

    /**
     * Returns a string of the DTC using the DTC format type.
     * @return String representation of the DTC.
     * @throws LeoException If the display format is not supported.
     */
    @Override
    public String getDisplayString() throws LeoException {
        StringBuffer sb = new StringBuffer(20);

        // The default branch makes a format other than HONDA_MAINSUB throw instead of returning an
        // empty string.
        switch (getDisplayFormat()) {
            // Main-Sub is only used for Honda
            case HONDA_MAINSUB:
                // Example: main 12 and sub 3 give "12-3"; a sub of -1 gives "12--1".
                sb.append(String.format("%d-%d", mainCode, subCode));
                break;
            default:
                throw new LeoException(LeoStatus.INVALID_REQUEST);
        }

        return sb.toString();
    }
}
