/*
 * A named segment in the host/path tree, where the nodes from a Host down to a segment spell out
 * its path. It rebuilds its full path and URL by walking parents up to the Host, and removes
 * itself once its last child is gone.
 */
package com.xk72.charles.model;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;

public class Path extends ModelNode {
    private static final long serialVersionUID = 7188669661629736221L;
    private String pathName;

    /**
     * Linear scan for the first Path child with exactly this name; non-Path children are skipped,
     * and null means none.
     */
    public synchronized Path getPathByName(String name) {
        if (children != null) {
            for (Iterator it = children.iterator(); it.hasNext();) {
                Object child = it.next();
                if (child instanceof Path) {
                    Path path = (Path) child;
                    if (path.getPathName().equals(name)) {
                        return path;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Walks up until it reaches a Host; if the chain runs out first, node becomes null and null is
     * returned.
     */
    public Host getHost() {
        Path node = this;
        while (!(node instanceof Host)) {
            if (node != null) {
                node = (Path) node.getParent();
            } else {
                break;
            }
        }
        return (Host) node;
    }

    /**
     * Prepends each segment followed by a slash, then adds a leading slash. For segments a then b
     * under a Host, b yields "b/", then "a/b/", and finally "/a/b/"; a Host itself yields "/".
     */
    public String getFullPathName() {
        StringBuffer sb = new StringBuffer();
        Path node = this;
        while (!(node instanceof Host)) {
            if (node != null) {
                sb.insert(0, '/');
                sb.insert(0, node.getPathName());
                node = (Path) node.getParent();
            } else {
                break;
            }
        }
        sb.insert(0, '/');
        return sb.toString();
    }

    /**
     * Removing the last child makes this path remove itself from its parent, which, when the
     * parent is also a Path, can prune it in turn.
     */
    public boolean removeChild(ModelNode node) {
        boolean removed = super.removeChild(node);
        if (removed) {
            if (isEmpty()) {
                remove();
            }
        }
        return removed;
    }

    public String toString() {
        return pathName;
    }

    public String getPathName() {
        return pathName;
    }

    public void setPathName(String pathName) {
        this.pathName = pathName;
    }

    /**
     * Returns null when no Host is reached or the Host gives no URL.
     */
    public URL toURL() throws MalformedURLException {
        Host host = getHost();
        if (host != null) {
            URL bareURL = host.toURL();
            if (bareURL != null) {
                return new URL(bareURL, getFullPathName());
            } else {
                return null;
            }
        } else {
            return null;
        }
    }
}
