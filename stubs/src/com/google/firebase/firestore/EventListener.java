// Stand-in written for this project, replacing Cloud Firestore (com.google.firebase:firebase-firestore).
package com.google.firebase.firestore;

public interface EventListener<T> {
    void onEvent(T value, FirebaseFirestoreException error);
}
