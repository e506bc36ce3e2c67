// Stand-in written for this project, replacing Cloud Firestore (com.google.firebase:firebase-firestore).
package com.google.firebase.firestore;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * A document store kept in a JSON file, {"collection": {"document": {"field": value}}}. The file is
 * named by the system property firestore.json, else the environment variable FIRESTORE_JSON, and
 * is read again when its time or size has changed (checked at most twice a second). A missing file holds no documents.
 */
public class FirebaseFirestore {
    private static FirebaseFirestore instance;
    private String path;
    private long modified, size, checked;
    private JSONObject root;
    private FirebaseFirestoreException error;

    private FirebaseFirestore() {
    }

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) instance = new FirebaseFirestore();
        return instance;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, collectionPath);
    }

    /** The fields of a document, or null when it does not exist. */
    synchronized JSONObject read(String collection, String document) throws FirebaseFirestoreException {
        String p = System.getProperty("firestore.json");
        if (p == null) p = System.getenv("FIRESTORE_JSON");
        long now = System.currentTimeMillis();
        if (p != null && p.equals(path) && now - checked < 500) return doc(collection, document);
        checked = now;
        File f = p == null ? null : new File(p);
        if (f == null || !f.isFile()) {
            root = null;
            error = null;
            path = null;
            return null;
        }
        if (!p.equals(path) || f.lastModified() != modified || f.length() != size) {
            path = p;
            modified = f.lastModified();
            size = f.length();
            try {
                root = new JSONObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
                error = null;
            } catch (IOException | JSONException e) {
                root = null;
                error = new FirebaseFirestoreException("Cannot read " + p + ": " + e.getMessage(), e);
            }
        }
        return doc(collection, document);
    }

    private JSONObject doc(String collection, String document) throws FirebaseFirestoreException {
        if (error != null) throw error;
        JSONObject c = root.optJSONObject(collection);
        return c == null ? null : c.optJSONObject(document);
    }
}
