// Stand-in written for this project, replacing Cloud Firestore (com.google.firebase:firebase-firestore).
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import org.json.JSONObject;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class DocumentReference {
    private static final Executor IO = Executors.newSingleThreadExecutor();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final FirebaseFirestore db;
    private final String collection, id;

    DocumentReference(FirebaseFirestore db, String collection, String id) {
        this.db = db;
        this.collection = collection;
        this.id = id;
    }

    /** Reads the document once, off the main thread; listeners run on the main thread. */
    public Task<DocumentSnapshot> get() {
        TaskCompletionSource<DocumentSnapshot> source = new TaskCompletionSource<>();
        IO.execute(() -> {
            try {
                source.setResult(new DocumentSnapshot(db.read(collection, id)));
            } catch (FirebaseFirestoreException e) {
                source.setException(e);
            }
        });
        return source.getTask();
    }

    /**
     * Calls listener on the main thread with the current document, then again each time the
     * document changes (the store file is checked every second) until the registration is removed.
     */
    public ListenerRegistration addSnapshotListener(EventListener<DocumentSnapshot> listener) {
        Poller p = new Poller(listener);
        MAIN.post(p);
        return p;
    }

    private class Poller implements Runnable, ListenerRegistration {
        private final EventListener<DocumentSnapshot> listener;
        private boolean removed, first = true;
        private String last;

        Poller(EventListener<DocumentSnapshot> listener) {
            this.listener = listener;
        }

        @Override
        public void run() {
            if (removed) return;
            try {
                JSONObject doc = db.read(collection, id);
                String now = String.valueOf(doc);
                if (first || !now.equals(last)) {
                    last = now;
                    listener.onEvent(new DocumentSnapshot(doc), null);
                }
            } catch (FirebaseFirestoreException e) {
                String now = "error " + e.getMessage();
                if (!now.equals(last)) {
                    last = now;
                    listener.onEvent(null, e);
                }
            }
            first = false;
            if (!removed) MAIN.postDelayed(this, 1000);
        }

        @Override
        public void remove() {
            removed = true;
            MAIN.removeCallbacks(this);
        }
    }
}
