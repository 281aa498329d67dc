/*
 * Exports a session to a CSV file: every transaction under the session node is collected and
 * sorted by start time. A header row of twelve column titles comes first, then one row per
 * transaction from writeRow. The writer is closed at the end. The header titles and the cells
 * writeRow emits must stay in the same order and number, or the columns shift.
 */
package com.xk72.charles.export;

import com.xk72.charles.lib.ContentTypes;
import com.xk72.charles.model.Session;
import com.xk72.charles.model.StartTimeComparator;
import com.xk72.charles.model.Transaction;
import com.xk72.charles.model.TransactionCollector;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public final class CsvSessionExporter implements Exporter {

    private static String FORMAT_NAME = "csv";
    private static String DESCRIPTION = "Comma Separated File";
    /**
     * One shared formatter is used for every row: day, abbreviated month, four-digit year and
     * 24-hour time to the second, in the default locale and time zone.
     */
    private static DateFormat DATE_FORMAT = new SimpleDateFormat("dd MMM yyyy HH:mm:ss");

    public final String getExtension() {
        return FORMAT_NAME;
    }

    public final String getDescription() {
        return DESCRIPTION;
    }

    public final void write(File f, Session sess) throws IOException {
        TransactionCollector collector = new TransactionCollector();
        collector.addNode(sess);
        List transactions = collector.getTransactions();
        // Sorts the collector's list in place, so rows come out oldest start time first.
        Collections.sort(transactions, new StartTimeComparator());

        CsvWriter csvWriter = new CsvWriter(new PrintWriter(new FileWriter(f)));
        csvWriter.writeString("URL");
        csvWriter.writeString("Method");
        csvWriter.writeString("HTTP Status");
        csvWriter.writeString("Start Time");
        csvWriter.writeString("Request Headers (bytes)");
        csvWriter.writeString("Request Body (bytes)");
        csvWriter.writeString("Response Headers (bytes)");
        csvWriter.writeString("Response Body (bytes)");
        csvWriter.writeString("Time Taken (ms)");
        csvWriter.writeString("Download Speed (KB/s)");
        csvWriter.writeString("Mime-type");
        csvWriter.writeString("Exception");
        csvWriter.endRow();

        // The loop body is empty; writeRow runs in the update clause, once for each transaction.
        for (Iterator i = transactions.iterator(); i.hasNext(); writeRow((Transaction) i.next(), csvWriter)) {
            ;
        }

        // Closing the CsvWriter closes the PrintWriter and the FileWriter under it, which flushes
        // the buffered rows to disk.
        csvWriter.close();
    }

    /**
     * Emits exactly twelve cells in the header's column order. Each missing value becomes an empty
     * quoted cell, so later columns never move left.
     */
    private static void writeRow(Transaction t, CsvWriter csvWriter) {
        csvWriter.writeString(t.toString());
        csvWriter.writeString(t.getMethod());
        csvWriter.writeInt(t.getResponseStatus());
        // A start time of 0 formats as the epoch rather than as a blank cell.
        csvWriter.writeString(DATE_FORMAT.format(new Date(t.getStartTime())));
        if (t.getRequestHeader() != null) {
            csvWriter.writeInt(t.getRequestHeaderSize());
        } else {
            csvWriter.writeString("");
        }
        if (t.getRequestBody() != null) {
            csvWriter.writeLong(t.getRequestSize());
        } else {
            csvWriter.writeString("");
        }
        if (t.getResponseHeader() != null) {
            csvWriter.writeInt(t.getResponseHeaderSize());
        } else {
            csvWriter.writeString("");
        }
        if (t.getResponseBody() != null) {
            csvWriter.writeLong(t.getResponseSize());
        } else {
            csvWriter.writeString("");
        }
        // A time of 0 means unset, so a duration needs both ends. Both cells are blanked in the
        // else branch to keep the count at twelve.
        if (t.getStartTime() != 0 && t.getEndTime() != 0) {
            long dt = t.getEndTime() - t.getStartTime();
            csvWriter.writeLong(dt);
            if (t.getResponseBody() != null) {
                // Bytes divided by seconds, then by 1024, gives KB/s; for example, 51200 bytes
                // over 500 ms gives 51200 / 0.5 / 1024 = 100.0. A dt of 0 gives Infinity, or NaN
                // when the size is also 0.
                float speed = (float) t.getTotalResponseSize() / ((float) dt / 1000) / 1024;
                csvWriter.writeFloat(speed);
            } else {
                csvWriter.writeString("");
            }
        } else {
            csvWriter.writeString("");
            csvWriter.writeString("");
        }
        // The mime-type cell is blank both when there is no response header and when it has no
        // Content-Type value.
        if (t.getResponseHeader() != null) {
            String contentType = ContentTypes.getContentTypeHeader(t.getResponseHeader());
            if (contentType != null) {
                csvWriter.writeString(contentType);
            } else {
                csvWriter.writeString("");
            }
        } else {
            csvWriter.writeString("");
        }
        if (t.getException() != null) {
            csvWriter.writeString(t.getException().toString());
        } else {
            csvWriter.writeString("");
        }
        csvWriter.endRow();
    }

}
