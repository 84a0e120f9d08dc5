package com.belralix.leolibrary.database.dvdb;

import com.belralix.leolibrary.common.LeoDTCDisplayFormat;
import com.belralix.leolibrary.common.LeoException;
import com.belralix.leolibrary.common.LeoStatus;
import com.belralix.leolibrary.utils.BitMaskingUtils;

/**
 * Represents a standard DTC code that is not for Honda.
 */
public class LeoStandardDTC extends LeoDTC {

    private int code = 0;                   // The code of the DTC

    /**
     * Class constructor for a StandardDTC object.
     * @param code      Code of the DTC to represent.
     * @param format    Describes how to display the DTC.
     * @throws LeoException If the format is HONDA_MAINSUB.
     */
    public LeoStandardDTC(int code, LeoDTCDisplayFormat format) throws LeoException {
        super(format);
        // HONDA_MAINSUB belongs to LeoMainSubDTC, so it is refused here.
        if(format == LeoDTCDisplayFormat.HONDA_MAINSUB) {
            throw new LeoException(LeoStatus.INVALID_REQUEST);
        }

        this.code = code;
    }

    /**
     * Returns the actual code of the StandardDTC object.
     * @return Code of the DTC.
     */
    public int getCode() {
        return code;
    }

    /**
     * Returns a string of the DTC using the DTC format type.
     * @return String representation of the DTC.
     * @throws LeoException If the display format is not supported.
     */
    @Override
    public String getDisplayString() throws LeoException {
        StringBuffer sb = new StringBuffer(20);

        // Only NONE, J2012, DECIMAL and HEX are handled; any other format throws.
        switch (getDisplayFormat()) {
            case NONE:
                sb.append("-----");
                break;
            case J2012:
                // Bits 15 and 14 pick the letter. Both clear gives P, only 14 set gives C, only 15
                // set gives B, both set gives U.
                if (BitMaskingUtils.isBitZero(code, 15)) {
                    if (BitMaskingUtils.isBitZero(code, 14)) {
                        sb.append('P');
                    } else {
                        sb.append('C');
                    }
                } else {
                    if (BitMaskingUtils.isBitZero(code, 14)) {
                        sb.append('B');
                    } else {
                        sb.append('U');
                    }
                }
                // The low 14 bits are printed as at least four upper-case hex digits, so 0xC001
                // shows as "U0001".
                sb.append(String.format("%04X", BitMaskingUtils.extractValueOfFirstNBits(code, 14)));
                break;
            case DECIMAL:
                // A negative code prints with a minus sign.
                sb.append(String.format("%d", code));
                break;
            case HEX:
                // A negative code prints as eight two's-complement hex digits, such as "FFFFFFFF"
                // for -1.
                sb.append(String.format("%X", code));
                break;
            default:
                throw new LeoException(LeoStatus.INVALID_REQUEST);
        }

        return sb.toString();
    }
}
