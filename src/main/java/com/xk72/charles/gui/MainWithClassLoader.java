/*
 * Bootstraps the application through a replacement class loader. If the context class loader is a
 * URLClassLoader, it is wrapped in an ExtensionClassLoader. The wrapper becomes the thread's
 * context loader and is kept for getClassLoader. The GUI entry class is then loaded by name
 * through whichever loader was chosen and its main is invoked reflectively. Any throwable from
 * loading or invoking is rethrown unchanged, with invocation wrappers stripped.
 */
package com.xk72.charles.gui;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLClassLoader;

public class MainWithClassLoader {
    /**
     * Set once by main, and null if read before main runs.
     */
    private static ClassLoader classLoader;

    public static ClassLoader getClassLoader() {
        return classLoader;
    }

    public static void invokeMain(String className, String[] args, ClassLoader loader) {
        try {
            Class c = loader.loadClass(className);
            Method m = c.getMethod("main", new Class[]{String[].class});
            try {
                m.invoke(null, new Object[]{args});
            } catch (InvocationTargetException e) {
                // Unwraps the exception thrown inside the invoked main so callers see the real
                // failure.
                throw e.getTargetException();
            }
        }
        catch (Throwable throwable) {
            // Declared as returning RuntimeException so the throw statement compiles, though the
            // rethrow leaves the method before anything is returned.
            throw sneakyThrow(throwable);
        }
    }

    private static void invokeRun(String className, ClassLoader loader) {
        try {
            Class c = loader.loadClass(className);
            // The class needs an accessible no-argument constructor, and run is then called on
            // that new instance.
            Object o = c.newInstance();
            Method m = c.getMethod("run", new Class[0]);
            try {
                m.invoke(o, new Object[0]);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
        }
        catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    public static void main(String[] args) {
        classLoader = Thread.currentThread().getContextClassLoader();
        // Any other kind of loader is used as is, without wrapping.
        if (classLoader instanceof URLClassLoader) {
            ExtensionClassLoader cl = new ExtensionClassLoader((URLClassLoader)classLoader);
            Thread.currentThread().setContextClassLoader(cl);
            classLoader = cl;
        }

        // Loading by name rather than referencing the class directly makes it resolve through the
        // chosen loader.
        invokeMain("com.xk72.charles.gui.Main", args, classLoader);
    }

    // rethrows any throwable, checked or not, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the compiler treats this as throwing T and the original
        // checked exception passes through unwrapped.
        throw (T) thrown;
    }
}
