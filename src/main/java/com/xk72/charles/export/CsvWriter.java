/*
 * Writes CSV cells to a wrapped PrintWriter. Strings are quoted and numbers are bare, and every
 * cell is followed by a comma, so each row ends with a trailing comma before endRow's line break.
 * The Writer methods pass straight through.
 */
package com.xk72.charles.export;

import com.xk72.util.TextUtil;

import java.io.PrintWriter;
import java.io.Writer;

public final class CsvWriter extends Writer {
    private PrintWriter out;

    public CsvWriter(PrintWriter pw) {
        this.out = pw;
    }

    public final void writeString(String s) {
        this.out.print("\"");
        if (s != null) {
            // Embedded quotes are doubled, so a"b is written as "a""b",. A null string becomes an
            // empty quoted cell "",.
            s = TextUtil.replace(s, "\"", "\"\"");
            this.out.print(s);
        }
        this.out.print("\",");
    }

    public final void writeInt(int n) {
        this.out.print(n);
        this.out.print(",");
    }

    public final void writeLong(long l) {
        this.out.print(l);
        this.out.print(",");
    }

    public final void writeFloat(float f) {
        this.out.print(f);
        this.out.print(",");
    }

    public final void endRow() {
        this.out.println();
    }

    public final void write(char[] ac, int i, int j) {
        this.out.write(ac, i, j);
    }

    public final void flush() {
        this.out.flush();
    }

    public final void close() {
        this.out.close();
    }
}
