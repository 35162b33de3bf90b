/*
 * Mutable box for any Object, null until set; volatile for cross-thread visibility.
 */
package biz.brarorex.hp.util;

public class Reference {
    public volatile Object value;
}
