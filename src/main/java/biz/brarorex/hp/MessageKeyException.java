/*
 * Exception that carries a message key and its format arguments for display, while the separate
 * log text becomes the ordinary exception message.
 */
package biz.brarorex.hp;

class MessageKeyException
    extends Exception
{
    private final String _messageKey;

    private final Object[] _parameters;

    MessageKeyException(String messageKey, Object[] parameters, String logMessage)
    {
        super(logMessage);
        _messageKey = messageKey;
        _parameters = parameters;
    }

    String getMessageKey()
    {
        return _messageKey;
    }

    Object[] getParameters()
    {
        return _parameters;
    }
}
