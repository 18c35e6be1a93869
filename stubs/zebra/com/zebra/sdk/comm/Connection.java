// Stand-in for the Zebra printer SDK (served by no registry): a device connection, written for this
// project from what ZebraPrinterManager calls. See BluetoothConnection.
package com.zebra.sdk.comm;

public interface Connection {
    void open() throws ConnectionException;

    void close() throws ConnectionException;

    boolean isConnected();

    void write(byte[] data) throws ConnectionException;
}
