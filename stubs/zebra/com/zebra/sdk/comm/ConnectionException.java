// Stand-in for the Zebra printer SDK (served by no registry): a failed connection or write.
package com.zebra.sdk.comm;

public class ConnectionException extends Exception {
    public ConnectionException(String message) {
        super(message);
    }
}
