package com.xk72.charles.export;

import com.xk72.charles.model.Session;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;

public final class SerializedSessionImporter implements SessionReader {

    /**
     * Only builds a new session. A non-null parent is rejected before the file is opened.
     */
    public final Session read(File f, Session parent) throws IOException {
        if (parent != null) {
            throw new IllegalArgumentException("SerializedSessionImporter doesn't support import into an existing session");
        }
        ObjectInputStream ois = new ObjectInputStream(new FileInputStream(f));

        Session sess;
        try {
            sess = (Session) ois.readObject();
        } catch (ClassNotFoundException e) {
            // Rewrapped so callers only have to handle IOException.
            throw new IOException("Failed to load session file: " + e);
        }

        ois.close();

        return sess;
    }
}
