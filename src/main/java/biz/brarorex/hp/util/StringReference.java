/*
 * Mutable box for a String, null until set; volatile for cross-thread visibility.
 */
package biz.brarorex.hp.util;

public class StringReference {
    public volatile String value;
}
