/*
 * Groups rewrite rules under a name, an active flag and a set of location patterns. matchHost
 * tests a proxy event's protocol, host, port (or its default) and path against those patterns.
 * init forwards to each rule's init. deepClone returns a copy whose hosts and rule objects are
 * separate from the original's.
 */
package com.xk72.charles.tools.rewrite;

import com.xk72.charles.config.LocationPatternConfiguration;
import com.xk72.charles.lib.LocationPatterns;
import com.xk72.proxy.ProxyEvent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RewriteSet implements Serializable, Cloneable {
	private boolean active;
	private String name;

	private LocationPatternConfiguration hosts = new LocationPatternConfiguration();
	/**
	 * Raw list whose every element must be a RewriteRule, since init and deepClone cast each one.
	 */
	private List rules = new ArrayList();

	public boolean matchHost(ProxyEvent event) {
		return LocationPatterns.matches(event.getProtocol(), event.getHost(), event.getPortOrDefault(), event.getPath(), hosts.getLocationPatterns());
	}

	public void init() {
        for (Iterator iter = rules.iterator(); iter.hasNext();) { ((RewriteRule) iter.next()).init(); }
	}

	public RewriteSet deepClone() {
		try {
            // Object.clone leaves the copy sharing hosts and rules with this set, so both are
            // replaced below. Editing the copy's rules therefore never touches this set's list or
            // rule objects.
            RewriteSet c = (RewriteSet) this.clone();
			c.setHosts(c.getHosts().deepClone());
			List cloneRules = new ArrayList(c.getRules().size());
			for (Iterator iter = c.getRules().iterator(); iter.hasNext();) { cloneRules.add(((RewriteRule) iter.next()).clone()); }
			c.setRules(cloneRules);
			return c;
        } catch (CloneNotSupportedException e) {
			throw new RuntimeException(e.getMessage());
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public LocationPatternConfiguration getHosts() {
        return hosts;
    }

    public void setHosts(LocationPatternConfiguration hosts) {
        this.hosts = hosts;
    }

    public List getRules() {
        return rules;
    }

    public void setRules(List rules) {
        this.rules = rules;
    }
}
