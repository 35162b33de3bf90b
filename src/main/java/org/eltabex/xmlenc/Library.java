/*
 * Non-instantiable holder whose getVersion returns a fixed string literal.
 */
package org.eltabex.xmlenc;

public final class Library
{
    private Library() {}

    public static final String getVersion()
    {
        return "%%VERSION%%";
    }
}
