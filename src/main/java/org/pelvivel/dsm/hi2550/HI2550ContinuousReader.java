/*
 * Polls the instrument on its own thread and turns incoming bytes into readings. run sends a RAS
 * command every frequencyRead milliseconds while reading is true. A jSerialComm data listener on
 * the controller's port feeds received bytes to a HI2550DataFrame. The frame's callback parses
 * each complete frame with HI2550Read.valueOf and hands the result to the controller's data
 * listener. RAS writes happen on the poll thread, and reads happen on the serial event thread.
 */
package org.pelvivel.dsm.hi2550;

import com.fazecast.jSerialComm.SerialPort;
import com.fazecast.jSerialComm.SerialPortDataListener;
import com.fazecast.jSerialComm.SerialPortEvent;

import org.pelvivel.dsm.hi2550.model.HI2550Read;

public class HI2550ContinuousReader implements Runnable {

    ControllerHI2550 controllerHi2550;
    /**
     * volatile because stopReading and startReading change it from other threads while run checks
     * it.
     */
    volatile boolean reading;
    /**
     * True while run's loop is active; it is passed to the data listener as
     * comesFromContinuousReader.
     */
    boolean readingThread;
    HI2550DataFrame dataFrame;
    SerialPortDataListener portListener;
    Thread thread;
    
    public HI2550ContinuousReader(ControllerHI2550 chi2550) {
        this.controllerHi2550 = chi2550;
        this.dataFrame = new HI2550DataFrame();
        this.dataFrame.setDataFrameListener(new HI2550DataFrame.DataFrameListener() {
            @Override
            public void setOnDataFrameReady(String rawDataFrame) {
                System.out.println("DataFrameListener.rawDataFrame: " + rawDataFrame);
                if (controllerHi2550.hi2550DataListener != null) {
                    try {
                        // Strips the first character and the last three, which include the ETX. A
                        // 32-character frame yields substring(1, 29), the 28 characters that the
                        // parser slices by position.
                        HI2550Read read = HI2550Read.valueOf(rawDataFrame.substring(1, rawDataFrame.length() - 3));
                        if (controllerHi2550.hi2550DataListener != null) {
                            controllerHi2550.hi2550DataListener.setOnDataAvailable(read, readingThread);
                        }
                    } catch (HI2550ParseException hipse) {
                        hipse.printStackTrace();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });
    }
    
    public void startReading() throws InterruptedException {
        // The listener is built once and reused on later restarts.
        if (null == this.portListener) {
            this.portListener = new SerialPortDataListener() {
                @Override
                public int getListeningEvents() {
                    return SerialPort.LISTENING_EVENT_DATA_AVAILABLE;
                }

                @Override
                public void serialEvent(SerialPortEvent spe) {

                    try {
                        if (spe.getEventType() != SerialPort.LISTENING_EVENT_DATA_AVAILABLE) {
                            return;
                        }
                        // Sizes the buffer to what is waiting now; a frame may arrive split across
                        // events, and HI2550DataFrame keeps the partial part until the rest comes.
                        byte[] readBuffer = new byte[controllerHi2550.port.bytesAvailable()];
                        controllerHi2550.port.readBytes(readBuffer, readBuffer.length);
                        System.out.println("SerialPortDataAvailable: " + new String(readBuffer));
                        dataFrame.add(readBuffer);                                                
                        
                    } catch (Exception e) {
                        e.printStackTrace();
                    }                    
                }

            };
        }
        if (this.reading) {
            this.reading = false;
        }
        // The previous loop ends before the new one starts, so only one loop polls.
        if (this.thread != null) {
            this.thread.join();
        }
        this.controllerHi2550.getSerialPort().addDataListener (this.portListener);
        this.reading = true;
        this.thread = new Thread(this);
        this.thread.start();
    }

    public void stopReading() {
        this.reading = false;
    }

    @Override
    public void run () {
        this.readingThread = true;
        // reading is set and cleared only by startReading and stopReading; a zero frequency polls
        // without pause.
        while (this.reading) {
            try {
                this.controllerHi2550.executeRAS();
                // A negative frequency makes sleep throw IllegalArgumentException, which is
                // printed, and the loop polls again without pause.
                Thread.sleep(this.controllerHi2550.getFrequencyRead());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        this.readingThread = false;
    }
}
