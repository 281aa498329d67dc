/*
 * Background thread that sends the application version, Java runtime and operating system details
 * to an update service and passes the answer to UpdateNotifier. manualCheck selects the endpoint,
 * is sent in the request body, and is forwarded to the notifier.
 */
package com.xk72.charles.gui;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.lib.UrlCodec;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.text.MessageFormat;

final class VersionChecker extends Thread {
    private boolean manualCheck;

    public VersionChecker(boolean manualCheck) {
        this.manualCheck = manualCheck;
    }

    public final void run() {
        // Any I/O failure ends the check with no message, for manual checks too.
        try {
            // The int field carries manualCheck as true or false.
            String postBody = MessageFormat.format("v={0}&jv={1}&jvn={2}&os={3}&osv={4}&int={5}",
                    CharlesContext.getInstance().getVersionName(),
                    UrlCodec.encode(System.getProperty("java.version")),
                    UrlCodec.encode(System.getProperty("java.vendor")),
                    UrlCodec.encode(System.getProperty("os.name")),
                    UrlCodec.encode(System.getProperty("os.version")),
                    manualCheck + "");
            // Manual and automatic checks post to different endpoints under the service address.
            URL url = new URL(System.getProperty("update.service.url", "http://www.update-service.example/") + (manualCheck ? "latest.php" : "latest-auto.php"));
            // The base address comes from the update.service.url system property when set, and
            // must end with a slash because the endpoint name is appended directly.
            URLConnection urlc = url.openConnection();
            urlc.setDoInput(true);
            // Enabling output makes an HTTP connection send the written body as a POST request.
            urlc.setDoOutput(true);
            OutputStreamWriter wr = new OutputStreamWriter(urlc.getOutputStream());
            wr.write(postBody);
            wr.close();
            BufferedReader rd = new BufferedReader(new InputStreamReader(urlc.getInputStream()));
            // Only the first response line is read: empty or absent means up to date, a leading
            // digit passes the line on as an available update, and anything else goes to standard
            // error.
            String line = rd.readLine();
            if (line == null || line.length() <= 0)
                UpdateNotifier.upToDate(manualCheck);
            else if (Character.isDigit(line.charAt(0)))
                UpdateNotifier.updateAvailable(line, manualCheck);
            else
                System.err.println("Invalid response from version checker: " + line);
        } catch (IOException e) {
            // do nothing
        }
    }
}
