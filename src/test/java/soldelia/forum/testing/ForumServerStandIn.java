package soldelia.forum.testing;

import java.net.InetSocketAddress;
import java.net.Socket;

import soldelia.forum.server.ForumServer;

/**
 * Starts the forum server's stand-in (stubs/server) on port 80, once for all the tests of a run; the tests' hosts file
 * points the API's hosts at 127.0.0.1, so the app's own requests reach it.
 */
public final class ForumServerStandIn {
    private ForumServerStandIn() { }

    /**
     * Synchronized so that two tests starting together cannot both find the port silent and both
     * start the server.
     */
    public static synchronized void ensureStarted() throws Exception {
        if (!answers()) {
            ForumServer.main(new String[0]);
        }
    }

    static boolean answers() {
        try (Socket socket = new Socket()) {
            // Any failure to connect within 500 ms counts as no server, whether the connection was
            // refused or timed out.
            socket.connect(new InetSocketAddress("127.0.0.1", 80), 500);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
