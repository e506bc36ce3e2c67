// Stand-in written for this project, replacing Cloud Firestore (com.google.firebase:firebase-firestore).
package com.google.firebase.firestore;

import org.json.JSONObject;

/** One read of a document; data is null when the document does not exist. */
public class DocumentSnapshot {
    final JSONObject data;

    DocumentSnapshot(JSONObject data) {
        this.data = data;
    }

    public boolean exists() {
        return data != null;
    }

    /** The field as text (numbers and booleans too), or null when absent. */
    public String getString(String field) {
        Object v = data == null ? null : data.opt(field);
        return v == null || v == JSONObject.NULL ? null : String.valueOf(v);
    }

    /** The field when it is a boolean, else null. */
    public Boolean getBoolean(String field) {
        Object v = data == null ? null : data.opt(field);
        return v instanceof Boolean ? (Boolean) v : null;
    }
}
