/*
 * Turns files chosen by the user into sessions shown in the main window, picking a reader by file
 * extension. openFiles, which openFile also uses, gives each saved session, XML session and trace
 * file its own frame, while AMF, JSON and unrecognised files are each wrapped as one imported
 * transaction and gathered into a shared session that gets a frame after the loop. importFiles
 * instead merges everything into one new session and always shows it. The extension filters built
 * in the constructor drive both paths, and the main window receives every frame created here.
 */
package com.xk72.charles.gui;

import com.xk72.charles.export.SerializedSessionImporter;
import com.xk72.charles.export.SessionTraceImporter;
import com.xk72.charles.export.XmlSessionReader;
import com.xk72.charles.gui.lib.ExtensionFileFilter;
import com.xk72.charles.gui.session.AbstractSessionFrame;
import com.xk72.charles.gui.session.SessionFrame;
import com.xk72.charles.model.Session;
import com.xk72.charles.model.Transaction;
import com.xk72.charles.validator.ValidatorSession;
import com.xk72.charles.validator.gui.ValidatorSessionFrame;
import com.xk72.proxy.http.HttpFields;
import com.xk72.util.StreamUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.swing.Action;

/**
 * Opens and imports session files for the Charles GUI.
 */
public final class CharlesFileManager {
    /**
     * Main window that receives every session frame this manager creates.
     */
    private CharlesFrame frame;

    /**
     * Extension filters tested in a fixed order by openFiles and importFiles; a file matching none
     * of them is imported as raw bytes.
     */
    ExtensionFileFilter sessionFilter;
    ExtensionFileFilter legacyFilter;
    ExtensionFileFilter amfFilter;
    ExtensionFileFilter jsonFilter;
    ExtensionFileFilter traceFilter;
    ExtensionFileFilter xmlFilter;

    public final Action openAction;
    public final Action importAction;

    public CharlesFileManager(CharlesFrame frame) {
        openAction = new OpenFilesAction(this, "Open...", "Opens a previously saved Session");
        importAction = new ImportFilesAction(this, "Import...", "Import files into a Charles session");
        this.frame = frame;
        sessionFilter = new ExtensionFileFilter();
        sessionFilter.addExtension("chls");
        sessionFilter.setDescription("Charles Session File");
        legacyFilter = new ExtensionFileFilter();
        legacyFilter.addExtension("ser");
        legacyFilter.setDescription("Legacy Charles Session File");
        amfFilter = new ExtensionFileFilter();
        amfFilter.addExtension("amf");
        amfFilter.addExtension("amf0");
        amfFilter.addExtension("amf3");
        amfFilter.setDescription("AMF Dumps");
        jsonFilter = new ExtensionFileFilter();
        jsonFilter.addExtension("json");
        jsonFilter.setDescription("JSON Dumps");
        traceFilter = new ExtensionFileFilter();
        traceFilter.addExtension("trace");
        traceFilter.setDescription("HTTP Trace Files");
        xmlFilter = new ExtensionFileFilter();
        xmlFilter.addExtension("xml");
        xmlFilter.setDescription("XML Session File");
    }

    /**
     * Validator sessions get a validator frame, any other session a plain session frame.
     */
    private static AbstractSessionFrame createFrame(Session session) {
        if (session instanceof ValidatorSession) {
            return new ValidatorSessionFrame((ValidatorSession) session);
        } else {
            return new SessionFrame(session);
        }
    }

    /**
     * Same choice as createFrame, but the frame is also given the file the session was read from.
     */
    private static AbstractSessionFrame createFrameForFile(Session session, File file) {
        if (session instanceof ValidatorSession) {
            return new ValidatorSessionFrame((ValidatorSession) session, file);
        } else {
            return new SessionFrame(session, file);
        }
    }

    private void addFrame(Session session) {
        frame.addFrame(createFrame(session));
    }

    private void addFrameForFile(Session session, File file) {
        frame.addFrame(createFrameForFile(session, file));
    }

    /**
     * Creates an empty session in a new frame, shows it, and returns that frame's session.
     */
    public Session newSession() {
        SessionFrame newFrame = new SessionFrame(new Session());
        frame.addFrame(newFrame);
        return newFrame.getSession();
    }

    /**
     * Example: opening a.amf, b.json and c.trace shows c.trace in its own frame during the loop,
     * then one frame holding two imported transactions after the loop ends.
     */
    private void openFiles(File files[]) throws IOException {
        // Created lazily by the first AMF, JSON or raw file, so no frame is added at the end when
        // none of those is opened.
        Session sessionToOpen = null;
        for (int i = 0; i < files.length; i++) {
            File selectedFile = files[i];
            // AMF, trace, JSON and XML are tested before the session filters; only a file matching
            // none of the six filters reaches importRaw.
            if (amfFilter.accept(selectedFile)) {
                sessionToOpen = importAmf(selectedFile, sessionToOpen);
            } else if (traceFilter.accept(selectedFile)) {
                // A trace is read into a fresh session (null target), not into the shared one.
                addFrame(importTrace(selectedFile, null));
            } else if (jsonFilter.accept(selectedFile)) {
                sessionToOpen = importJson(selectedFile, sessionToOpen);
            } else if (xmlFilter.accept(selectedFile)) {
                addFrameForFile(importXml(selectedFile, null), selectedFile);
            } else {
                if (sessionFilter.accept(selectedFile) || legacyFilter.accept(selectedFile)) {
                    addFrameForFile(loadSession(selectedFile), selectedFile);
                } else {
                    sessionToOpen = importRaw(selectedFile, sessionToOpen);
                }
            }
        }
        if (sessionToOpen != null)
            addFrame(sessionToOpen);
    }

    /**
     * Unlike openFiles, every file lands in one session created up front, so a frame is added even
     * for an empty array.
     */
    private void importFiles(File[] files) throws IOException {
        Session sessionToOpen = new Session();
        for (int i = 0; i < files.length; i++) {
            File selectedFile = files[i];
            if (amfFilter.accept(selectedFile)) {
                sessionToOpen = importAmf(selectedFile, sessionToOpen);
            } else if (traceFilter.accept(selectedFile)) {
                // The trace reader gets the shared session as its target, and what it returns is
                // merged in with addSession.
                sessionToOpen.addSession(importTrace(selectedFile, sessionToOpen));
            } else if (jsonFilter.accept(selectedFile)) {
                sessionToOpen = importJson(selectedFile, sessionToOpen);
            } else if (xmlFilter.accept(selectedFile)) {
                // XML content is read into the shared session passed as the target.
                importXml(selectedFile, sessionToOpen);
            } else {
                if (sessionFilter.accept(selectedFile) || legacyFilter.accept(selectedFile)) {
                    sessionToOpen.addSession(loadSession(selectedFile));
                } else {
                    sessionToOpen = importRaw(selectedFile, sessionToOpen);
                }
            }
        }
        addFrame(sessionToOpen);
    }

    /**
     * Wraps one file in an array so it follows the same per-extension rules as a multi-file open.
     */
    public void openFile(File selectedFile) throws IOException {
        File files[] = new File[1];
        files[0] = selectedFile;
        openFiles(files);
    }

    /**
     * Reads a .chls or .ser file through SerializedSessionImporter with a null target session; the
     * returned session is used as is.
     */
    private static Session loadSession(File file) throws IOException {
        SerializedSessionImporter reader = new SerializedSessionImporter();
        return reader.read(file, null);
    }

    /**
     * A null session is replaced by a new one, and the session actually used is returned so
     * callers keep accumulating into it; the transaction is labelled as AMF content.
     */
    private Session importAmf(File file, Session session) throws IOException {
        if (session == null)
            session = new Session();
        importAsTransaction(file, "application/x-amf", session);
        return session;
    }

    /**
     * Same accumulation rule as importAmf, with the transaction labelled as JSON.
     */
    private Session importJson(File file, Session session) throws IOException {
        if (session == null)
            session = new Session();
        importAsTransaction(file, "text/json", session);
        return session;
    }

    /**
     * Same accumulation rule as importAmf, but the imported transaction carries no Content-Type
     * header.
     */
    final Session importRaw(File file, Session session) throws IOException {
        if (session == null)
            session = new Session();
        importAsTransaction(file, null, session);
        return session;
    }

    /**
     * Builds one transaction whose response body is the whole file: host Imported, path slash plus
     * the file name, and start, response and end times all set to the file's last-modified time.
     */
    private void importAsTransaction(File file, String contentType, Session session) throws IOException {
        // The file length only sizes the buffer's initial capacity; the copy reads until end of
        // stream.
        final ByteArrayOutputStream fileData = new ByteArrayOutputStream((int) file.length());
        FileInputStream inputStream = new FileInputStream(file);
        StreamUtils.copy(inputStream, fileData);
        inputStream.close();
        byte[] amfData = fileData.toByteArray();

        Transaction transaction = new Transaction();
        transaction.setHost("Imported");
        transaction.setPath("/" + file.getName());
        // Status 80 is one of the values for which ModelNodeIcons picks an icon from the response
        // header and content type.
        transaction.setStatus(80);
        transaction.setStartTime(file.lastModified());
        transaction.setResponseTime(file.lastModified());
        transaction.setEndTime(file.lastModified());
        HttpFields responseHeader = new HttpFields();
        // Raw imports skip this, leaving the content type unset.
        if (contentType != null)
            responseHeader.addField("Content-Type", contentType);
        transaction.setResponseHeader(responseHeader);
        transaction.setResponseBody(amfData);
        session.addTransaction(transaction);
    }

    private static byte[] readFileBytes(File file) throws IOException {
        final ByteArrayOutputStream fileData = new ByteArrayOutputStream((int) file.length());
        FileInputStream inputStream = new FileInputStream(file);
        StreamUtils.copy(inputStream, fileData);
        inputStream.close();
        return fileData.toByteArray();
    }

    /**
     * Delegates to SessionTraceImporter with the given target session, which callers pass as null
     * or as a shared session.
     */
    static Session importTrace(File file, Session session) throws IOException {
        SessionTraceImporter sessionTraceImporter = new SessionTraceImporter();
        return sessionTraceImporter.read(file, session);
    }

    /**
     * Delegates to XmlSessionReader with the given target session, which callers pass as null or
     * as a shared session.
     */
    static Session importXml(File file, Session session) throws IOException {
        XmlSessionReader xmlSessionReader = new XmlSessionReader();
        return xmlSessionReader.read(file, session);
    }

    /**
     * Static bridge that runs the private openFiles for the given manager.
     */
    static void access$900(CharlesFileManager manager, File[] files) throws IOException {
        manager.openFiles(files);
    }

    /**
     * Static bridge that runs the private importFiles for the given manager.
     */
    static void access$1000(CharlesFileManager manager, File[] files) throws IOException {
        manager.importFiles(files);
    }

}
