/*
 * Exception for readings that cannot be parsed; the message constructor stores the message in a
 * wrapped cause exception.
 */
package org.pelvivel.dsm.hi2550;

public class HI2550ParseException extends Exception {

    public HI2550ParseException(String message) {
        super(new Exception(message));
    }

    public HI2550ParseException(Exception ex) {
        super(ex);
    }

}
