// Stand-in written for this project, replacing Firebase Instance ID (com.google.firebase:firebase-iid).
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getId();

    String getToken();
}
