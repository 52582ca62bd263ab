/*
 * Drives an instrument over a serial port. configure picks and sets up a port, open wraps its
 * streams, and executeSetup and executeRAS each write one line holding a command name after the
 * channel character. startRead hands polling to a HI2550ContinuousReader, which keeps this
 * controller as shared state and reads its port, frequency and listener. Calls must go configure,
 * then open, then commands or startRead.
 */
package org.pelvivel.dsm.hi2550;

import com.fazecast.jSerialComm.SerialPort;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;

public class ControllerHI2550 {
    
    public enum CommandSetup {
        CHR00, CHR01, CHR02, CHR03, CHR04, CHR05, CHR06, CHR07, CHR08, RNG
    }

    public static enum CommandRead {
        MDR, RAS
    }
    /**
     * Prefix written before every command name; RAS is built from it, so setup and poll commands
     * carry the same channel character.
     */
    static final char DEFAULT_CHANNEL = 0x10;
    static final String RAS = DEFAULT_CHANNEL + CommandRead.RAS.toString();

    HI2550DataListener hi2550DataListener;
    
    SerialPort port;
    /**
     * Pause in milliseconds between polls of the continuous reader; it is 0 until set.
     */
    int frequencyRead;
    PrintStream writer;
    BufferedReader reader;
    HI2550ContinuousReader hireader;

    public HI2550DataListener getHi2550DataListener() {
        return hi2550DataListener;
    }

    public void setHi2550DataListener(HI2550DataListener hi2550DataListener) {
        this.hi2550DataListener = hi2550DataListener;
    }

    public int getFrequencyRead() {
        return frequencyRead;
    }

    public void setFrequencyRead(int frequencyRead) {
        this.frequencyRead = frequencyRead;
        
    }

    public SerialPort getSerialPort() {
        return this.port;
    }

    /**
     * Looks the port up by descriptive name, then sets 9600 baud, 8 data bits, 1 stop bit, no
     * parity, no flow control and non-blocking reads; an unmatched name gives index -1, and the
     * array access throws ArrayIndexOutOfBoundsException.
     */
    public void configure(String portName) throws Exception{
        int index = getPortIndex(portName);
        this.port = SerialPort.getCommPorts()[index];
        this.port.setBaudRate(9600);
        this.port.setNumDataBits(8);
        this.port.setNumStopBits(SerialPort.ONE_STOP_BIT);
        this.port.setParity(SerialPort.NO_PARITY);
        this.port.setFlowControl(SerialPort.FLOW_CONTROL_DISABLED);
        this.port.setComPortTimeouts(SerialPort.TIMEOUT_NONBLOCKING,0,0);
    }
    
    /**
     * Takes an already set-up port as is; no settings are applied.
     */
    public void configure(SerialPort port) throws Exception{
        this.port = port;
    }

    /**
     * Must follow a configure call; with no port set this throws NullPointerException. A port
     * that cannot be opened, e.g. one in use, throws.
     */
    public void open() throws Exception {
        if (!this.port.openPort()) {
            throw new Exception("Cannot open port " + this.port.getSystemPortName());
        }
        this.writer = new PrintStream(port.getOutputStream());
        this.reader = new BufferedReader(new InputStreamReader(port.getInputStream()));
    }

    public void close() throws Exception {
        // Reading stops first, so the poll loop does not outlive the port.
        stopRead();
        if (this.port != null) {
            this.port.closePort();
        }
    }
    
    public void executeSetup (CommandSetup command) throws Exception {
        // println ends the command with the platform line separator, and the flush is needed
        // because a PrintStream built from a bare stream does not flush on its own.
        this.writer.println(DEFAULT_CHANNEL + command.toString());
        this.writer.flush();
    }

    public void executeRAS() throws Exception {
        this.writer.println( RAS);
        this.writer.flush();
    }
    
    /**
     * Reuses one reader object, so repeated calls keep a single port listener and data frame;
     * stopReading only clears the flag, and startReading does the waiting.
     */
    public void startRead() throws Exception {
        if (this.hireader != null) {
            this.hireader.stopReading();
        } else {
            this.hireader = new HI2550ContinuousReader (this);
        }
        this.hireader.startReading();
    }

    public void stopRead () {
        if (this.hireader != null) {
            this.hireader.stopReading();
        }
    }

    /**
     * Enumerates the ports again on each check and returns the first index whose descriptive name
     * equals portName exactly, or -1.
     */
    private int getPortIndex(String portName) {
        for (int i = 0; i < SerialPort.getCommPorts().length; i++) {
            if (SerialPort.getCommPorts()[i].getDescriptivePortName().equals(portName)) {
                return i;
            }
        }
        return -1;
    }

}
