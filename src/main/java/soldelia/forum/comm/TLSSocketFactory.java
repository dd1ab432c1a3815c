/*
 * Wraps a default TLS socket factory so that every socket it creates also has TLSv1.1 and TLSv1.2
 * enabled. The constructor builds the inner factory once. Each of the five createSocket overloads
 * passes its arguments straight to the inner factory, then hands the new socket to
 * enableTLSOnSocket, which appends whichever of the two protocols is missing from the socket's
 * enabled list. Cipher suite lists come unchanged from the inner factory.
 */
package soldelia.forum.comm;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class TLSSocketFactory extends SSLSocketFactory {

    /**
     * Set once in the constructor and shared by every overload.
     */
    public SSLSocketFactory internalSSLSocketFactory = null;

    /**
     * Throws NoSuchAlgorithmException or KeyManagementException when no TLS context can be made or
     * set up. The null key managers and null random source fall back to platform defaults as well.
     */
    public TLSSocketFactory() throws KeyManagementException, NoSuchAlgorithmException {
        SSLContext context = SSLContext.getInstance("TLS");
        // use the platform's default trust managers
        context.init(null, null, null);
        internalSSLSocketFactory = context.getSocketFactory();
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return internalSSLSocketFactory.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return internalSSLSocketFactory.getSupportedCipherSuites();
    }

    /**
     * Layers TLS over an already connected socket. autoClose decides whether closing the TLS
     * socket also closes s, as the inner factory defines.
     */
    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        Socket resultSocket = internalSSLSocketFactory.createSocket(s, host, port, autoClose);
        resultSocket = enableTLSOnSocket(resultSocket);
        return resultSocket;
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        Socket resultSocket = internalSSLSocketFactory.createSocket(host, port);
        resultSocket = enableTLSOnSocket(resultSocket);
        return resultSocket;
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        Socket resultSocket = internalSSLSocketFactory.createSocket(host, port, localHost, localPort);
        resultSocket = enableTLSOnSocket(resultSocket);
        return resultSocket;
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        Socket resultSocket = internalSSLSocketFactory.createSocket(host, port);
        resultSocket = enableTLSOnSocket(resultSocket);
        return resultSocket;
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        Socket resultSocket = internalSSLSocketFactory.createSocket(address, port, localAddress, localPort);
        resultSocket = enableTLSOnSocket(resultSocket);
        return resultSocket;
    }

    /**
     * Returns null and non-TLS sockets untouched. For an SSLSocket it keeps the enabled protocols
     * in their order and appends the missing ones, so [TLSv1] becomes [TLSv1, TLSv1.1, TLSv1.2].
     * If the platform does not support an added name, setEnabledProtocols throws
     * IllegalArgumentException and the calling createSocket fails with it.
     */
    public final Socket enableTLSOnSocket(Socket socket) {
        if(socket != null && socket instanceof SSLSocket) {

            SSLSocket sslSocket = (SSLSocket) socket;

            // start from the protocols currently enabled on the socket
            String[] supportedProtocols = sslSocket.getEnabledProtocols();
            ArrayList<String> enabledProtocols = new ArrayList<String>(Arrays.asList(supportedProtocols));

            // now modify the list to include the ones that we want
            boolean foundTLSv11 = false;
            boolean foundTLSv12 = false;
            // The array scanned is the enabled list read above, so a protocol the platform
            // supports but has switched off still counts as missing and is added.
            for (String protocol : supportedProtocols) {
                if (protocol.equals("TLSv1.1"))
                    foundTLSv11 = true;
                if (protocol.equals("TLSv1.2"))
                    foundTLSv12 = true;
            }
            // append the missing ones
            if (!foundTLSv11)
                enabledProtocols.add("TLSv1.1");
            if (!foundTLSv12)
                enabledProtocols.add("TLSv1.2");

            // finally, re-set the enabled protocols on the socket
            sslSocket.setEnabledProtocols(enabledProtocols.toArray(new String[enabledProtocols.size()]));
        }
        return socket;
    }
}
