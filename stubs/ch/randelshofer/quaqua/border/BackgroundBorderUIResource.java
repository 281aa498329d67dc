/*
 * Stand-in for ch.randelshofer.quaqua.border.BackgroundBorderUIResource of the Quaqua macOS look and
 * feel, which no package registry serves. It is the plain Swing border UI resource.
 */
package ch.randelshofer.quaqua.border;

import javax.swing.border.Border;
import javax.swing.plaf.BorderUIResource;

/**
 * Wraps a border as a UI resource, so a change of look and feel replaces it.
 */
public class BackgroundBorderUIResource extends BorderUIResource {
    public BackgroundBorderUIResource(Border border) {
        super(border);
    }
}
