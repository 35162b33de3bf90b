/*
 * Unchecked exception whose message is the reason string given to the constructor.
 */
package org.eltabex.xmlenc;

public final class InvalidXMLException extends RuntimeException
{
    public InvalidXMLException(String reason)
    {
        super(reason);
    }
}
