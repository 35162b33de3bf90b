/*
 * Holds a shared zero-length String array constant; instances carry no state.
 */
package org.apache.commons.lang;

public class ArrayUtils
{
    public static final String[] EMPTY_STRING_ARRAY = new String[0];

    public ArrayUtils()
    {
    }
}
