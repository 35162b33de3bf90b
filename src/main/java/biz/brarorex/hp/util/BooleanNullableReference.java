/*
 * Mutable box for a Boolean, null until set; volatile for cross-thread visibility.
 */
package biz.brarorex.hp.util;

public class BooleanNullableReference {
    public volatile Boolean value;
}
