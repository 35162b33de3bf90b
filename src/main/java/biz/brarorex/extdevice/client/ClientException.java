package biz.brarorex.extdevice.client;

/**
 * A call to the print-management server failed.
 */
public class ClientException extends Exception
{
    public ClientException(String message)
    {
        super(message);
    }
}
