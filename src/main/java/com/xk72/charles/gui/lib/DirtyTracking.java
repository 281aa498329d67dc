/*
 * Reads and sets a dirty flag, with a no-argument setter variant.
 */
package com.xk72.charles.gui.lib;

public interface DirtyTracking {
    public boolean isDirty();

    public void setDirty(boolean isDirty);

    public void setDirty();
}
