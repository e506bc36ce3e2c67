package com.zalsato.listener;

/**
 * A boolean that tells its listener every time it is set, on the caller's thread. Starts false.
 */
public class BooVariable {

    public interface ChangeListener {
        void onChange();
    }

    private boolean boo;
    private ChangeListener listener;

    public boolean isBoo() {
        return boo;
    }

    public void setBoo(boolean boo) {
        this.boo = boo;
        if (listener != null) listener.onChange();
    }

    public void setListener(ChangeListener listener) {
        this.listener = listener;
    }
}
