/*
 * Holds one reading: its type, a capture timestamp in milliseconds, pH, mV, temperature and the
 * raw payload. valueOf hands the parsing to HI2550DataParser.
 */
package org.pelvivel.dsm.hi2550.model;

import org.pelvivel.dsm.hi2550.HI2550DataParser;

public class HI2550Read {

    /**
     * Each constant's toString gives a display label; for the pH types it is the resolution, so
     * Ph01 prints 0.01, which the reading's toString shows as the range.
     */
    public static enum ReadType {
        Ph00 {
            public String toString() {
                return "0.001";
            }
        },
        Ph01 {
            public String toString() {
                return "0.01";
            }
        },
        Ph02 {
            public String toString() {
                return "0.1";
            }
        }, Mv {
            public String toString() {
                return "mV";
            }
        }, RelMv {
            public String toString() {
                return "Rel mV";
            }
        }, EC {
            public String toString() {
                return "EC";
            }
        }, TDS {
            public String toString() {
                return "TDS";
            }
        }, NaCl {
            public String toString() {
                return "NaCl";
            }
        }
    };
    /**
     * Null until set, and toString dereferences it.
     */
    ReadType readType;
    long timestamp;
    double ph;
    double mv;
    double temperature;
    /**
     * Payload exactly as given to the parser; for continuous reads it lacks the frame's first
     * character and last three.
     */
    String rawData;

    public ReadType getReadType() {
        return readType;
    }

    public void setReadType(ReadType readType) {
        this.readType = readType;
    }

    public double getPh() {
        return ph;
    }

    public void setPh(double ph) {
        this.ph = ph;
    }

    public double getMv() {
        return mv;
    }

    public void setMv(double mv) {
        this.mv = mv;
    }

    public double getTemperature() {
        return temperature;
    }

    public void setTemperature(double temperature) {
        this.temperature = temperature;
    }

    public String getRawData() {
        return rawData;
    }

    public void setRawData(String rawData) {
        this.rawData = rawData;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String toString() {
        String str = "Current read [Range / pH / mV / Temperature]: [%s / %f / %f / %f]";
        // %f prints six decimals, so a pH of 7.0 shows as 7.000000.
        return String.format(str, this.readType.toString(), this.ph, this.mv, this.temperature);
    }

    public static HI2550Read valueOf(String rawData) throws Exception {
        return HI2550DataParser.parse(rawData);
    }
}
