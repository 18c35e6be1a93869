// Stand-in for the Zebra printer SDK (served by no registry): hands out a printer for an open
// connection; the stand-in printer only speaks CPCL, so there is no language to detect.
package com.zebra.sdk.printer;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;

public class ZebraPrinterFactory {
    public static ZebraPrinter getInstance(Connection connection)
            throws ConnectionException, ZebraPrinterLanguageUnknownException {
        if (!connection.isConnected()) {
            throw new ConnectionException("La conexión no está abierta");
        }
        return new ZebraPrinter() {
        };
    }
}
