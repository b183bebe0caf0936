/*
 * Supplies TLS sockets to the Apache HTTP client from a JSSE socket factory. Both fresh
 * connections and sockets layered over an existing connection complete the handshake before the
 * peer's certificate is checked against the requested host. The browser-compatible verifier does
 * that check unless applyHostnameVerifier replaces it.
 */
package com.dortefen.loginsdk.login.network.toolbox;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

import javax.net.ssl.SSLSocket;

/**
 * TLS sockets for the http client from a JSSE socket factory, with the host name checked after
 * the handshake.
 */
public class SecureSocketFactory implements LayeredSocketFactory {

    public static final X509HostnameVerifier HOSTNAME_VERIFIER = SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;

    private final javax.net.ssl.SSLSocketFactory factory;
    private X509HostnameVerifier hostnameVerifier = HOSTNAME_VERIFIER;

    public SecureSocketFactory(javax.net.ssl.SSLSocketFactory factory) {
        this.factory = factory;
    }

    public void applyHostnameVerifier(X509HostnameVerifier verifier) {
        this.hostnameVerifier = verifier;
    }

    @Override
    public Socket createSocket() throws IOException {
        return factory.createSocket();
    }

    @Override
    public Socket connectSocket(Socket sock, String host, int port, InetAddress localAddress, int localPort,
                                HttpParams params) throws IOException {
        // The cast requires the wrapped factory to produce SSLSocket instances; a passed-in socket
        // is reused instead of creating a new one.
        SSLSocket socket = (SSLSocket) (sock != null ? sock : createSocket());
        if (localAddress != null || localPort > 0) {
            // A negative local port becomes 0, so the system picks one; a null address with a
            // positive port binds that port on the wildcard address.
            socket.bind(new InetSocketAddress(localAddress, Math.max(localPort, 0)));
        }
        socket.setSoTimeout(HttpConnectionParams.getSoTimeout(params));
        try {
            socket.connect(new InetSocketAddress(host, port), HttpConnectionParams.getConnectionTimeout(params));
        } catch (SocketTimeoutException e) {
            // Rethrown as ConnectTimeoutException so the client can tell a connect timeout apart
            // from a read timeout set by setSoTimeout.
            throw new ConnectTimeoutException("Connect to " + host + ":" + port + " timed out");
        }
        socket.startHandshake();
        // Runs after the handshake because the verifier reads the server certificate from the
        // session; on a mismatch it throws and no socket is returned.
        hostnameVerifier.verify(host, socket);
        return socket;
    }

    @Override
    public boolean isSecure(Socket sock) {
        return sock instanceof SSLSocket && !sock.isClosed();
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        SSLSocket sslSocket = (SSLSocket) factory.createSocket(socket, host, port, autoClose);
        sslSocket.startHandshake();
        hostnameVerifier.verify(host, sslSocket);
        return sslSocket;
    }
}
