// Stand-in written for this project, replacing Cloud Firestore (com.google.firebase:firebase-firestore).
package com.google.firebase.firestore;

public class CollectionReference {
    private final FirebaseFirestore db;
    private final String id;

    CollectionReference(FirebaseFirestore db, String id) {
        this.db = db;
        this.id = id;
    }

    public DocumentReference document(String documentId) {
        return new DocumentReference(db, id, documentId);
    }
}
