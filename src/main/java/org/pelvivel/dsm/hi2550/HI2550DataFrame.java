/*
 * Reassembles a byte stream into ETX-terminated frames, keeping partial data between add calls and
 * passing each 32-character frame to its listener.
 */
package org.pelvivel.dsm.hi2550;

public class HI2550DataFrame {
    
    
    public static final char STX = 0x02;
    public static final char ETX = 0x03;
    public static final int SIZE_DATA_FRAME = 32;
    
    StringBuffer currentDataFrame;
    DataFrameListener listener;
    
    public HI2550DataFrame() {
        this.currentDataFrame = new StringBuffer();
    }

    public void setDataFrameListener (DataFrameListener dfl) {
        this.listener = dfl;
    }
    
    public byte[] add (byte[] bytes) {
        for (int i = 0; i < bytes.length; i ++) {
            // The ETX is appended so the length counts it, and the buffer is cleared whether or
            // not the frame was delivered. For example, 31 characters plus ETX is passed on, but
            // 30 plus ETX is dropped.
            if (bytes[i] == ETX) {
                this.currentDataFrame.append( (char)bytes[i]);
                if (this.currentDataFrame.length() == HI2550DataFrame.SIZE_DATA_FRAME && this.listener != null) {
                    listener.setOnDataFrameReady(new String (this.currentDataFrame));
                }
                this.currentDataFrame.setLength(0);
            } else {
                this.currentDataFrame.append( (char) bytes[i]);
            }
        }
        // Always returns null; frames reach callers only through the listener.
        return null;
    }
    
    public static interface DataFrameListener {
        public void setOnDataFrameReady (String rawDataFrame);
    }
}
