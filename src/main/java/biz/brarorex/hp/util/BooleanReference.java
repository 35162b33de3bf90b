/*
 * Mutable box for a boolean, false until set; volatile for cross-thread visibility.
 */
package biz.brarorex.hp.util;

public class BooleanReference {
    public volatile boolean value;
}
