/*
 * Starts or stops recording when the record toggle changes. Selecting records into the session of
 * the frame's selected session window. Deselecting clears the recording session.
 */
package com.xk72.charles.gui;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.lib.InternalFrameBase;
import com.xk72.charles.gui.session.SessionFrame;
import com.xk72.charles.model.Session;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class RecordingToggleListener implements ItemListener {
    private CharlesFrame frame;
    private CharlesContext context;
    private CharlesToolbar toolbar;

    RecordingToggleListener(CharlesToolbar charlesToolbar, CharlesFrame charlesFrame, CharlesContext charlesContext) {
        frame = charlesFrame;
        context = charlesContext;
    }

    public final void itemStateChanged(ItemEvent event) {
        if(event.getStateChange() == ItemEvent.SELECTED){
            InternalFrameBase selectedFrame = frame.getSelectedFrame();
            // With no selected frame, or one that is not a session window, the proxy manager is
            // left unchanged.
            if((selectedFrame != null) && (selectedFrame instanceof SessionFrame))
                context.getProxyManager().setRecordingSession(((SessionFrame)selectedFrame).getSession());
        }
        else if(context.getProxyManager().getRecordingSession() != null)
            context.getProxyManager().setRecordingSession((Session)null);
    }
}
