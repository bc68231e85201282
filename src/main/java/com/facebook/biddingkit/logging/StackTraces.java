/*
 * Turns a throwable's printed stack trace into a string capped at a number of lines.
 * printStackTrace writes into a LineWriter, which splits the characters into lines. Each line
 * passes through a LimitedLineSink that drops lines beyond the cap, then into a LineCollector that
 * joins them again with newlines. A null throwable or any exception yields an empty string.
 */
package com.facebook.biddingkit.logging;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;

class StackTraces {
    public static String formatStackTrace(Throwable exception) {
        return formatStackTraceLimited(exception, 100);
    }

    private interface LineSink {
        void addLine(String message);
        void finish();
    }

    private static class LineWriter extends Writer {
        final LineSink sink;
        char[] buffer;
        int count;

        LineWriter(LineSink sink) {
            this.sink = sink;
            buffer = new char[1024];
        }

        /**
         * A newline ends the current line without being stored; a full 1024-character buffer also
         * forces the pending text out as a line.
         */
        public void write(char[] cbuf, int off, int len) throws IOException {
            for (int i = off; i < off + len; i++) {
                if (cbuf[i] != '\n') {
                    if (count != buffer.length) {
                        buffer[count++] = cbuf[i];
                        continue;
                    }
                }
                emitLine();
            }
        }

        /**
         * Emits pending text that had no trailing newline; an empty buffer emits nothing, so no
         * blank line is added.
         */
        public void flush() {
            if (count > 0)
                emitLine();
        }

        public void close() {
            flush();
        }

        private void emitLine() {
            sink.addLine(new String(buffer, 0, count));
            count = 0;
        }
    }

    private static class LineCollector implements LineSink {
        final Collection<String> lines = new ArrayList<String>();

        public void addLine(String s) {
            lines.add(s);
        }

        public void finish() {
        }

        public String toString() {
            StringBuilder sb = new StringBuilder();
            // Every line, including the last, gets a trailing newline: for example, lines "a" and
            // "b" give "a\nb\n".
            for (String line : lines)
                sb.append(line).append('\n');
            return sb.toString();
        }
    }

    private static class LimitedLineSink implements LineSink {
        final LineSink sink;
        int remaining;

        LimitedLineSink(LineSink sink, int max) {
            this.sink = sink;
            this.remaining = max;
        }

        public void addLine(String s) {
            // Once remaining reaches 0, further lines are dropped; with a max of 100, only the
            // first 100 lines are kept.
            if (remaining > 0) {
                sink.addLine(s);
                remaining--;
            }
        }

        public void finish() {
            sink.finish();
        }
    }

    public static String formatStackTraceLimited(Throwable throwable, int maxLines) {
        if (throwable == null) {
            return "";
        }
        try {
            LineCollector collector = new LineCollector();
            LineSink sink = collector;
            // A negative maxLines means no limit, while 0 keeps no lines at all.
            if (maxLines >= 0)
                sink = new LimitedLineSink(collector, maxLines);
            throwable.printStackTrace(new PrintWriter(new LineWriter(sink)));
            sink.finish();
            // The result is read from the collector, because the limiter only forwards lines and
            // holds no text.
            return collector.toString();
        } catch (Exception ignored) {
            return "";
        }
    }
}
