/*
 * Measures the time between a start() call and an end() call in a chosen unit and formats it as
 * text. SECONDS and MILLISECONDS read the wall clock in milliseconds, while NANOSECONDS reads
 * System.nanoTime.
 */
package xyz.torvalia.joinChecker.utils;

import org.apache.commons.lang.Validate;

public class Performance {
    /**
     * Both marks start at -1, so getTime gives 0 until start() and end() are called, in that
     * order.
     */
    private long start = -1;
    private long end = -1;
    private final PerformanceUnit unit;

    public Performance(PerformanceUnit unit) {
        Validate.notNull(unit, "PerformanceUnit cannot be null");
        this.unit = unit;
    }

    public void start() {
        if (unit == PerformanceUnit.SECONDS || unit == PerformanceUnit.MILLISECONDS) start = System.currentTimeMillis();
        else if (unit == PerformanceUnit.NANOSECONDS) start = System.nanoTime();
    }

    public void end() {
        if (unit == PerformanceUnit.SECONDS || unit == PerformanceUnit.MILLISECONDS) end = System.currentTimeMillis();
        else if (unit == PerformanceUnit.NANOSECONDS) end = System.nanoTime();
    }

    public long getTime() {
        return end - start;
    }

    @Override
    public String toString() {
        long time = getTime();
        // Seconds are derived from milliseconds, so a span of 1500 prints as 1.5 seconds.
        if (unit == PerformanceUnit.SECONDS) return (time / 1000F) + " seconds";
        else if (unit == PerformanceUnit.MILLISECONDS) return time + "ms";
        else if (unit == PerformanceUnit.NANOSECONDS) return time + "ns";
        else return null;
    }

    public enum PerformanceUnit {
        SECONDS, MILLISECONDS, NANOSECONDS
    }
}
