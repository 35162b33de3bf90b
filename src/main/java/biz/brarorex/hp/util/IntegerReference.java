/*
 * Mutable box for an int, zero until set; volatile for cross-thread visibility.
 */
package biz.brarorex.hp.util;

public class IntegerReference {
    public volatile int value;
}
