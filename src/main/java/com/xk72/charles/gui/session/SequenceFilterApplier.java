/*
 * Runnable that applies the sequence keyword field to the sequence navigator's node cache.
 * Non-empty text becomes a regex filter or a plain-text filter depending on the frame's regex
 * flag, and empty text clears the filter. The help label shows a regex syntax error and is hidden
 * otherwise.
 */
package com.xk72.charles.gui.session;

import com.xk72.charles.gui.session.cache.SessionNodeCache;
import com.xk72.charles.model.ModelNodeFilter;

import java.util.regex.PatternSyntaxException;

final class SequenceFilterApplier implements Runnable {
    private AbstractSessionFrame frame;

    SequenceFilterApplier(AbstractSessionFrame frame) {
        this.frame = frame;
    }

    public final void run() {
        // The sequence navigator's cache must be a SessionNodeCache, or this cast fails.
        SessionNodeCache cache = (SessionNodeCache) frame.sequenceNav.getCache();
        String filter;
        if ((filter = frame.sequenceKeywordFilter.getText()).length() > 0) {
            if (frame.sequenceFilterRegex) {
                try {
                    cache.setFilter(new RegexNodeFilter(filter));
                    frame.sequenceHelp.setVisible(false);
                } catch (PatternSyntaxException pse) {
                    frame.sequenceHelp.setText(pse.getMessage());
                    frame.sequenceHelp.setVisible(true);
                }
            } else {
                cache.setFilter(new TextNodeFilter(filter));
                frame.sequenceHelp.setText(null);
                frame.sequenceHelp.setVisible(false);
            }
        } else {
            cache.setFilter((ModelNodeFilter) null);
            frame.sequenceHelp.setText(null);
            frame.sequenceHelp.setVisible(false);
        }
    }
}
