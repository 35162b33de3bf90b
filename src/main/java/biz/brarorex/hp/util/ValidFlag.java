/*
 * One-way flag, valid from construction until release clears it and wakes threads waiting on its
 * monitor.
 */
package biz.brarorex.hp.util;

public class ValidFlag {
    public ValidFlag() { _valid = true; }

    public synchronized void release() {
        _valid = false;
        notifyAll();
    }

    public synchronized boolean isValid() { return _valid; }

    private boolean _valid;
}
