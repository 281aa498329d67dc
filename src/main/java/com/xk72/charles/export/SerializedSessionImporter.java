/*
 * Restores a session from a file of Java serialized objects, building only a new session and never
 * merging into one. Each class is checked before it is loaded, and the single top-level object
 * read is cast to Session.
 */
package com.xk72.charles.export;

import com.xk72.charles.model.Session;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

public final class SerializedSessionImporter implements SessionReader {

    public final Session read(File f, Session parent) throws IOException {
        // A non-null parent asks for merging into an existing session, which is refused before the
        // file is opened.
        if (parent != null) {
            throw new IllegalArgumentException("SerializedSessionImporter doesn't support import into an existing session");
        }
        ObjectInputStream ois = new ObjectInputStream(new FileInputStream(f)) {
            // A session holds the program's own classes, the standard ones its fields hold and the
            // exceptions of failed transactions; a file naming any other class is refused.
            protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                Class c = super.resolveClass(desc);
                Class type = c;
                // Arrays are judged by their innermost element type, so String[][] is checked as
                // String.
                while (type.isArray()) {
                    type = type.getComponentType();
                }
                String name = type.getName();
                if (type.isPrimitive() || Throwable.class.isAssignableFrom(type) || name.startsWith("com.xk72.")
                        || name.startsWith("java.lang.") || name.startsWith("java.util.") || name.startsWith("java.net.")) {
                    return c;
                }
                throw new InvalidClassException(name, "not a class of a session");
            }
        };

        Session sess;
        try {
            // A root object that is not a Session fails with ClassCastException, and a class that
            // cannot be found becomes an IOException.
            sess = (Session) ois.readObject();
        } catch (ClassNotFoundException e) {
            throw new IOException("Failed to load session file: " + e);
        }

        ois.close();

        return sess;
    }
}
