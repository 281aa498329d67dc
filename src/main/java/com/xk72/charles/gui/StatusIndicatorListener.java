/*
 * Updates the status message and indicator labels when throttling or the recording session
 * changes. Throttling events carry a Boolean new value. Recording events carry the new and old
 * sessions, which are also passed on to the frame. Events for any other property are ignored.
 */
package com.xk72.charles.gui;

import com.xk72.charles.model.Session;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class StatusIndicatorListener implements PropertyChangeListener {
    private CharlesFrame frame;

    StatusIndicatorListener(CharlesFrame arg) {
        frame = arg;
    }

    public final void propertyChange(PropertyChangeEvent event) {
        if(event.getPropertyName().equals("throttling")){
            // The new value must be a non-null Boolean for throttling events.
            if(((Boolean)event.getNewValue()).booleanValue()){
                frame.showStatus("Throttling Started");
                frame.throttlingIndicatorLabel.setText("Throttling");
            }
            else{
                frame.showStatus("Throttling Stopped");
                frame.throttlingIndicatorLabel.setText("");
            }
        }
        else if(event.getPropertyName().equals("recordingSession")){
            // A non-null new session means recording started, and null means it stopped.
            if(event.getNewValue() != null){
                frame.recordingIndicatorLabel.setText("Recording");
                frame.showStatus("Recording Started");
            }
            else{
                frame.recordingIndicatorLabel.setText("");
                frame.showStatus("Recording Stopped");
            }
            // Passes the new and old sessions, either of which may be null.
            frame.sessionChanged((Session)event.getNewValue(), (Session)event.getOldValue());
        }
    }
}
