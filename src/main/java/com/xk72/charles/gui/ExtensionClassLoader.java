/*
 * Rebuilds a URL class loader with the same URLs and parent as an existing one, but defines
 * classes found on those URLs itself before consulting the parent.
 */
package com.xk72.charles.gui;

import java.net.URLClassLoader;

/**
 * Loads classes from its own URLs before asking the parent loader.
 */
public final class ExtensionClassLoader extends URLClassLoader {
    public ExtensionClassLoader(URLClassLoader originalClassLoader) {
        super(originalClassLoader.getURLs(), originalClassLoader.getParent());
    }

    @Override
    protected synchronized Class loadClass(String name, boolean resolve) throws ClassNotFoundException {
        // findClass defines the class in this loader when its URLs contain it, and super.loadClass
        // then returns that loaded class; a failed lookup falls back to normal parent-first
        // delegation.
        if (super.findLoadedClass(name) == null) {
            try {
                findClass(name);
            } catch (ClassNotFoundException e) {
                // do nothing
            }
        }
        return super.loadClass(name, resolve);
    }
}
