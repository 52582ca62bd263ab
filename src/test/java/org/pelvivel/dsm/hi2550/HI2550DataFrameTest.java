/*
 * Feeds raw byte chunks to HI2550DataFrame and checks which complete frames its listener receives.
 */
package org.pelvivel.dsm.hi2550;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class HI2550DataFrameTest {

    /**
     * 32 characters: STX, fields of 6, 7, 7 and 8 characters, then "00" and ETX.
     */
    static final String FRAME = HI2550DataFrame.STX + "01    " + "   7.01" + "  -12.5" + "    25.3" + "00" + HI2550DataFrame.ETX;

    @Test
    public void handsOnWholeFramesOnlyOfTheRightLength() {
        List<String> frames = new ArrayList<>();
        HI2550DataFrame dataFrame = new HI2550DataFrame();
        dataFrame.setDataFrameListener(frames::add);

        dataFrame.add(FRAME.substring(0, 10).getBytes());
        dataFrame.add(FRAME.substring(10).getBytes());
        assertEquals(1, frames.size());
        assertEquals(FRAME, frames.get(0));

        // The leading 27 characters end in ETX but lack STX, so only the whole frame after them
        // may be handed on.
        dataFrame.add((FRAME.substring(5) + FRAME).getBytes());
        assertEquals(2, frames.size());
        assertEquals(FRAME, frames.get(1));
    }
}
