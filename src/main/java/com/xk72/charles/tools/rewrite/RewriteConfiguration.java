/*
 * Holds the rewrite tool's debugging flag and its list of RewriteSet objects. init runs the
 * superclass init first, then init on every set, which in turn sets each rule's default replace
 * type. Every list element must be a RewriteSet, because init casts each one.
 */
package com.xk72.charles.tools.rewrite;

import com.xk72.charles.tools.AbstractEnabledToolConfiguration;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RewriteConfiguration extends AbstractEnabledToolConfiguration {
    private boolean debugging;
	private List sets = new ArrayList();

	public void init() {
		super.init();
        for (Iterator iter = sets.iterator(); iter.hasNext();) { ((RewriteSet) iter.next()).init(); }
	}

    public List getSets() {
        return sets;
    }

    public void setSets(List sets) {
        this.sets = sets;
    }

    public boolean isDebugging() {
        return debugging;
    }

    public void setDebugging(boolean debugging) {
        this.debugging = debugging;
    }
}
