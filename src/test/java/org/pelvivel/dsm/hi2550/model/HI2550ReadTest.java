/*
 * Checks that HI2550Read.valueOf turns the fields of a frame body into a read and refuses other
 * bodies with HI2550ParseException.
 */
package org.pelvivel.dsm.hi2550.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.pelvivel.dsm.hi2550.HI2550ParseException;

public class HI2550ReadTest {

    @Test
    public void parsesAPhAnswer() throws Exception {
        // A body without STX, ETX or the trailing "00"; the leading "01" becomes read type "0.01".
        HI2550Read read = HI2550Read.valueOf("01    " + "   7.01" + "  -12.5" + "    25.3");
        assertEquals("0.01", read.getReadType().toString());
        assertEquals(7.01, read.getPh(), 0);
        assertEquals(-12.5, read.getMv(), 0);
        assertEquals(25.3, read.getTemperature(), 0);
        // The expected tail uses the same %f formatting, so each value shows six decimals, as in
        // 7.010000.
        assertTrue(read.toString().endsWith(String.format("[0.01 / %f / %f / %f]", 7.01, -12.5, 25.3)));
    }

    @Test
    public void rejectsWhatIsNoPhRead() {
        // Type codes 03 and 05 are refused even with valid fields after them.
        assertThrows(HI2550ParseException.class, () -> HI2550Read.valueOf("03    " + "   7.01" + "  -12.5" + "    25.3"));
        assertThrows(HI2550ParseException.class, () -> HI2550Read.valueOf("05    " + "   7.01" + "  -12.5" + "    25.3"));
        // A body cut short after the pH field, and a pH that is not a number, both fail.
        assertThrows(HI2550ParseException.class, () -> HI2550Read.valueOf("01      7.01"));
        assertThrows(HI2550ParseException.class, () -> HI2550Read.valueOf("01    " + "   7.0x" + "  -12.5" + "    25.3"));
    }
}
