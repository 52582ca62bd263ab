/*
 * Callback for parsed readings; the flag tells whether the continuous reader's poll loop was
 * running.
 */
package org.pelvivel.dsm.hi2550;

import org.pelvivel.dsm.hi2550.model.HI2550Read;

public interface HI2550DataListener {
    public void setOnDataAvailable (HI2550Read read, boolean comesFromContinuousReader);
}
