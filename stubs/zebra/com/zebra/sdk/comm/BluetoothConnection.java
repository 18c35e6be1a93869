// Stand-in for the Zebra printer SDK (served by no registry): a Bluetooth printer that is a file.
// open() accepts only a MAC address (six hex pairs joined by ':'); write() appends the bytes to the
// file named after the MAC in the folder that the system property zebra.stub.dir names (default:
// <java.io.tmpdir>/zebra), so a run can read what was printed.
package com.zebra.sdk.comm;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BluetoothConnection implements Connection {
    private final String macAddress;
    private boolean connected;

    public BluetoothConnection(String macAddress) {
        this.macAddress = macAddress;
    }

    @Override
    public void open() throws ConnectionException {
        if (macAddress == null || !macAddress.matches("([0-9A-Fa-f]{2}:){5}[0-9A-Fa-f]{2}")) {
            throw new ConnectionException("Dirección Bluetooth no válida: " + macAddress);
        }
        connected = true;
    }

    @Override
    public void close() {
        connected = false;
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    @Override
    public void write(byte[] data) throws ConnectionException {
        if (!connected) {
            throw new ConnectionException("La conexión no está abierta");
        }
        File dir = new File(System.getProperty("zebra.stub.dir",
                new File(System.getProperty("java.io.tmpdir"), "zebra").getPath()));
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, macAddress.replace(':', '-') + ".prn"), true)) {
            out.write(data);
        } catch (IOException e) {
            throw new ConnectionException(e.getMessage());
        }
    }
}
