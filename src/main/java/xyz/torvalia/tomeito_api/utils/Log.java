/*
 * The static methods print one line per message as "[LEVEL] message". Logger instances add their
 * name after the level, as in "[WARN] [db] message". as and with are interchangeable: both build a
 * new Logger.
 */
package xyz.torvalia.tomeito_api.utils;

import java.io.PrintStream;

/**
 * Console logging with a level tag; info and debug go to stdout, warnings and errors to stderr.
 */
public final class Log {
    private Log() {
    }

    public static void info(String message) {
        print(System.out, "INFO", null, message);
    }

    public static void warn(String message) {
        print(System.err, "WARN", null, message);
    }

    public static void error(String message) {
        print(System.err, "ERROR", null, message);
    }

    public static void debug(String message) {
        print(System.out, "DEBUG", null, message);
    }

    public static Logger as(String name) {
        return new Logger(name);
    }

    public static Logger with(String name) {
        return new Logger(name);
    }

    private static void print(PrintStream out, String level, String name, String message) {
        // A null name drops the name bracket, so the static methods and named Loggers share one
        // format.
        out.println("[" + level + "] " + (name == null ? "" : "[" + name + "] ") + message);
    }

    /**
     * Logs with the given name after the level tag.
     */
    public static final class Logger {
        private final String name;

        private Logger(String name) {
            this.name = name;
        }

        public void info(String message) {
            print(System.out, "INFO", name, message);
        }

        public void warning(String message) {
            print(System.err, "WARN", name, message);
        }

        public void debug(String message) {
            print(System.out, "DEBUG", name, message);
        }
    }
}
