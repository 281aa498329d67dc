/*
 * Shows each request the proxy receives in the main frame's status area, using the event's string
 * form.
 */
package com.xk72.charles.gui;

import com.xk72.proxy.ProxyAdapter;
import com.xk72.proxy.ProxyEvent;

final class RequestLogListener extends ProxyAdapter {

    private CharlesFrame frame;

    RequestLogListener(CharlesFrame f) {
        frame = f;
    }

    public final void receivedRequest(ProxyEvent e) {

        String s = e.toString();

        // A null description is skipped rather than displayed.
        if (s != null)
            frame.showStatus(s);
    }
}
