// Stand-in written for this project, replacing the PFLockScreen library (com.beautycoder.pflockscreen).
package com.beautycoder.pflockscreen.security;

public class PFSecurityError {
    private final String message;
    private final int code;

    public PFSecurityError(String message, int code) {
        this.message = message;
        this.code = code;
    }

    public String getMessage() { return message; }
    public int getCode() { return code; }
}
