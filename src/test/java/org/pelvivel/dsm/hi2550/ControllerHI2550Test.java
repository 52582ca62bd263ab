/*
 * Starts a Python script once for the class, waits for its link path, and lets each test open and
 * close its own ControllerHI2550 there through connect. Continuous reads reach the tests through
 * the listener and a blocking queue, so assertions wait on delivered reads rather than on timing.
 * The last test drives TestMain's menu through a replaced System.in, then checks that no poll loop
 * survives and that the port can be taken again.
 */
package org.pelvivel.dsm.hi2550;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.pelvivel.dsm.hi2550.model.HI2550Read;
import org.pelvivel.dsm.hi2550.test.TestMain;

/**
 * Runs the controller and the console menu against the meter stand-in of stubs/, on a link of
 * its own.
 */
public class ControllerHI2550Test {

    /**
     * One process serves every test, so each test must close its controller or the next connect on
     * this path is refused.
     */
    static final String LINK = "/dev/ttyHI2550test";
    static Process meter;

    @BeforeClass
    public static void startMeter() throws Exception {
        // The script gets the pH, mV and temperature that readsContinuouslyInTheRangeSet expects
        // back; its error output shows on the test console.
        meter = new ProcessBuilder("python3", "stubs/hi2550_meter.py", LINK,
                "--ph", "4.01", "--mv", "171.3", "--temperature", "19.8").redirectError(ProcessBuilder.Redirect.INHERIT).start();
        // Polls every 20 ms, failing at once if the process has already exited rather than waiting
        // forever for the link.
        while (!Files.exists(Paths.get(LINK))) {
            assertTrue("the meter stand-in ended", meter.isAlive());
            Thread.sleep(20);
        }
    }

    @AfterClass
    public static void stopMeter() throws Exception {
        meter.destroy();
        meter.waitFor();
    }

    static ControllerHI2550 connect(int frequencyRead, HI2550DataListener listener) throws Exception {
        ControllerHI2550 ctrl = new ControllerHI2550();
        ctrl.configure("PTY Device");
        ctrl.setFrequencyRead(frequencyRead);
        ctrl.setHi2550DataListener(listener);
        ctrl.open();
        return ctrl;
    }

    /**
     * Waits up to 5 seconds per read and skips reads of another range, which may still be queued
     * after a range change; a wait that yields nothing fails the test.
     */
    static HI2550Read nextIn(BlockingQueue<HI2550Read> reads, String range) throws Exception {
        while (true) {
            HI2550Read read = reads.poll(5, TimeUnit.SECONDS);
            assertNotNull("no read in range " + range, read);
            if (read.getReadType().toString().equals(range)) {
                return read;
            }
        }
    }

    @Test
    public void readsContinuouslyInTheRangeSet() throws Exception {
        BlockingQueue<HI2550Read> reads = new LinkedBlockingQueue<>();
        ControllerHI2550 ctrl = connect(50, (read, comesFromContinuousReader) -> {
            if (comesFromContinuousReader) {
                reads.add(read);
            }
        });
        ctrl.executeSetup(ControllerHI2550.CommandSetup.CHR00);
        ctrl.startRead();
        HI2550Read read = nextIn(reads, "0.001");
        assertEquals(4.01, read.getPh(), 0);
        assertEquals(171.3, read.getMv(), 0);
        assertEquals(19.8, read.getTemperature(), 0);
        ctrl.executeSetup(ControllerHI2550.CommandSetup.CHR02);
        // In range 0.1 the 4.01 given to the script comes back as 4.0.
        assertEquals(4.0, nextIn(reads, "0.1").getPh(), 0);
        ctrl.close();
    }

    @Test
    public void aSecondStartEndsTheFirstLoop() throws Exception {
        ControllerHI2550 ctrl = connect(200, (read, comesFromContinuousReader) -> { });
        ctrl.startRead();
        Thread first = ctrl.hireader.thread;
        ctrl.startRead();
        // Checked without a join, so the second startRead must already have ended the first thread
        // when it returns.
        assertFalse(first.isAlive());
        assertTrue(ctrl.hireader.thread.isAlive());
        ctrl.close();
    }

    @Test
    public void closeEndsTheLoop() throws Exception {
        ControllerHI2550 ctrl = connect(50, (read, comesFromContinuousReader) -> { });
        ctrl.startRead();
        ctrl.close();
        ctrl.hireader.thread.join(5000);
        assertFalse("the poll loop outlived close", ctrl.hireader.thread.isAlive());
    }

    @Test
    public void aMissingOrBusyPortIsRefused() throws Exception {
        assertThrows(Exception.class, () -> new ControllerHI2550().configure("No such port"));
        ControllerHI2550 first = connect(200, null);
        // A second connect must fail while first still holds the port.
        assertThrows(Exception.class, () -> connect(200, null));
        first.close();
    }

    @Test
    public void menuExitStopsReadingAndFreesThePort() throws Exception {
        InputStream stdin = System.in;
        // Restored in finally so later code reads the real standard input again.
        System.setIn(new ByteArrayInputStream("2\nPTY Device\n100\n2\nPTY Device\n200\n7\n9\n".getBytes()));
        try {
            TestMain.main(new String[0]);
        } finally {
            System.setIn(stdin);
        }
        // A thread whose current stack holds a HI2550ContinuousReader frame counts as a poll loop
        // and gets up to 10 seconds to end.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (Arrays.stream(thread.getStackTrace())
                    .anyMatch(frame -> frame.getClassName().equals(HI2550ContinuousReader.class.getName()))) {
                thread.join(10000);
                assertFalse("a poll loop is still running", thread.isAlive());
            }
        }
        // As aMissingOrBusyPortIsRefused shows, this connect would throw if the menu had left the
        // port held.
        ControllerHI2550 ctrl = connect(200, null);
        assertTrue("the port is still held", ctrl.getSerialPort().isOpen());
        ctrl.close();
    }
}
