package com.talvorio.xmppsdk.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Threads of the chat SDK. Background work runs one task at a time in submission order, so stored
 * messages and their later receipt updates are applied in the order they arrived.
 */
public class ChatExecutors {
    private static final ExecutorService BACKGROUND = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "chat-background");
        thread.setDaemon(true);
        return thread;
    });

    public static void inBackground(Runnable task) {
        BACKGROUND.execute(task);
    }

    public static void onMainThread(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }
}
