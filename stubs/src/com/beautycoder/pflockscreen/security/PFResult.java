// Stand-in written for this project, replacing the PFLockScreen library (com.beautycoder.pflockscreen).
package com.beautycoder.pflockscreen.security;

/** Either a result or an error. */
public class PFResult<T> {
    private final T result;
    private final PFSecurityError error;

    public PFResult(T result) {
        this.result = result;
        this.error = null;
    }

    public PFResult(PFSecurityError error) {
        this.result = null;
        this.error = error;
    }

    public T getResult() { return result; }
    public PFSecurityError getError() { return error; }
}
