/*
 * Converts a frame's payload into a HI2550Read: the first two characters pick the read type, and
 * only the pH types carry values, taken from fixed columns.
 */
package org.pelvivel.dsm.hi2550;

import org.pelvivel.dsm.hi2550.model.HI2550Read;

public class HI2550DataParser {

    /**
     * Any failure, such as a short string or a non-numeric field, is rethrown wrapped in
     * HI2550ParseException; a HI2550ParseException thrown inside is wrapped once more.
     */
    public static HI2550Read parse(String rawData) throws Exception {
        HI2550Read read = new HI2550Read();
        try {
            read.setRawData(rawData);
            read.setTimestamp(System.currentTimeMillis());
            read.setReadType(getReadType(rawData.substring(0, 2)));
            if (read.getReadType() == null) {
                throw new HI2550ParseException("Invalid Read Type from HI2550: " + rawData);
            }
            switch (read.getReadType()) {
                case Ph00:
                case Ph01:
                case Ph02:
                    // pH, mV and temperature are read from fixed positions of the frame
                    read.setPh(Double.valueOf(rawData.substring(6, 13)));
                    read.setMv(Double.valueOf(rawData.substring(13, 20)));
                    // Temperature runs to the end of the string; for a 28-character payload that
                    // is columns 20 to 27, eight characters.
                    read.setTemperature(Double.valueOf(rawData.substring(20, rawData.length())));
                    break;
                // Mv, RelMv, EC, TDS and NaCl are recognised by getReadType but rejected here.
                default:
                    throw new HI2550ParseException("Invalid Read Type from HI2550: " + rawData);
            }
            return read;
        } catch (Exception e) {
            throw new HI2550ParseException(e);
        }
    }
    
    /**
     * Returns null for any other code, including 05.
     */
    public static HI2550Read.ReadType getReadType (String digits) {
        if (digits.equals("00")) {
            return HI2550Read.ReadType.Ph00;
        }
        if (digits.equals("01")) {
            return HI2550Read.ReadType.Ph01;
        }
        if (digits.equals("02")) {
            return HI2550Read.ReadType.Ph02;
        }
        if (digits.equals("03")) {
            return HI2550Read.ReadType.Mv;
        }
        if (digits.equals("04")) {
            return HI2550Read.ReadType.RelMv;
        }
        if (digits.equals("06")) {
            return HI2550Read.ReadType.EC;
        }
        if (digits.equals("07")) {
            return HI2550Read.ReadType.TDS;
        }
        if (digits.equals("08")) {
            return HI2550Read.ReadType.NaCl;
        }
        return null;
    }
}
