/*
 * Mutable box for an Integer, null until set; volatile for cross-thread visibility.
 */
package biz.brarorex.hp.util;

public class IntegerNullableReference {
    public volatile Integer value;
}
