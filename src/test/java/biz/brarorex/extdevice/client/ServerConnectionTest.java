/*
 * Runs the client against a live PrintServer socket in both directions. It first fetches alice's
 * details from a server on a port the system picks. It then connects where nothing listens and
 * expects the refused connection to come back as a ConnectionException.
 */
package biz.brarorex.extdevice.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.ServerSocket;

import org.junit.Test;

import server.PrintServer;

public class ServerConnectionTest
{
    @Test
    public void answersFromTheServerAndFailsWhereNoneListens() throws Exception
    {
        // Port 0 lets the system choose a free port, which getPort then reports to the client.
        final PrintServer server = new PrintServer(0, "stubs/server/data.txt");
        new Thread(new Runnable() {
            public void run()
            {
                server.serve();
            }
        }).start();
        try
        {
            ServerConnection.UserDetails alice =
                new ServerConnection("127.0.0.1", server.getPort()).getUserDetails("alice");
            assertEquals("alice", alice.userName);
            assertTrue(alice.hasAccountSelectionChoices());
        }
        finally
        {
            server.close();
        }

        // Binding and then closing a socket gives a port with no listener; the refused connect
        // reaches call() as an IOException, which becomes a ConnectionException.
        ServerSocket free = new ServerSocket(0);
        int port = free.getLocalPort();
        free.close();
        try
        {
            new ServerConnection("127.0.0.1", port).getUserDetails("alice");
            fail("no server listens");
        }
        catch (ServerConnection.ConnectionException expected)
        {
        }
    }
}
