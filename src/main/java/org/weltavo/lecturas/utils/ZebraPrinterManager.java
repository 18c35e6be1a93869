/*
 * Manages one Bluetooth link to a Zebra printer. connectToPrinter opens the link and resolves a
 * ZebraPrinter, printReceipt writes raw bytes over it, and closeConnection and dispose tear it
 * down. Status text is always published by posting to the main thread, so any thread may report
 * it. Closing runs on one background thread, while connecting and printing run on the caller's
 * thread, so printReceipt needs a successful connect first.
 */
package org.weltavo.lecturas.utils;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.zebra.sdk.comm.BluetoothConnection;
import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.printer.PrinterStatus;
import com.zebra.sdk.printer.ZebraPrinter;
import com.zebra.sdk.printer.ZebraPrinterFactory;
import com.zebra.sdk.printer.ZebraPrinterLanguageUnknownException;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ZebraPrinterManager {
    private final Context context;
    private final MutableLiveData<String> printerStatus = new MutableLiveData<>();
    private Connection connection;
    private ZebraPrinter printer;
    /**
     * Has a single worker, so queued closes run one at a time in the order requested.
     */
    private final ExecutorService executorService;
    private final Handler mainHandler;

    public ZebraPrinterManager(Context context) {
        this.context = context;
        this.executorService = Executors.newSingleThreadExecutor();
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    public LiveData<String> getPrinterStatus() {
        return printerStatus;
    }

    public boolean isPrinterConnected() {
        // True only while the link reports connected; unlike printReceipt, this does not check the
        // printer object.
        return connection != null && connection.isConnected();
    }

    /**
     * Runs on the caller's thread and blocks it during open and for a further second.
     */
    public void connectToPrinter(String macAddress) {
        // Verificar permiso de Bluetooth para Android 12+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // From Android 12 onward BLUETOOTH_CONNECT is a runtime permission; without it nothing
            // is attempted and any existing connection is left untouched.
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT)
                    != PackageManager.PERMISSION_GRANTED) {
                updateStatus("Permisos de Bluetooth requeridos");
                return;
            }
        }

        try {
            // Cerrar cualquier conexión previa
            if (connection != null) {
                connection.close();
            }

            updateStatus("Conectando a la impresora...");

            // Verificar si el dispositivo tiene Bluetooth
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            // getDefaultAdapter returns null on devices without Bluetooth hardware.
            if (bluetoothAdapter == null) {
                updateStatus("Este dispositivo no soporta Bluetooth");
                return;
            }

            if (!bluetoothAdapter.isEnabled()) {
                updateStatus("Bluetooth no está activado");
                return;
            }

            // Validar la dirección MAC
            if (macAddress == null || macAddress.isEmpty()) {
                updateStatus("Dirección MAC no válida");
                return;
            }

            // Crear nueva conexión
            connection = new BluetoothConnection(macAddress);

            // Abrir conexión
            connection.open();

            // Esperar un momento para asegurar que la conexión se establezca
            Thread.sleep(1000);

            // The link state is checked again after the pause, and a link that is not up ends the
            // attempt with a status.
            if (!connection.isConnected()) {
                updateStatus("No se pudo establecer conexión con la impresora");
                return;
            }

            // Intentar inicializar la impresora
            try {
                // The factory queries the printer over the open connection to choose its command
                // language; an unrecognised language throws and is caught just below.
                printer = ZebraPrinterFactory.getInstance(connection);

                if (printer != null) {
                    updateStatus("Conectado a la impresora");
                } else {
                    updateStatus("No se pudo inicializar la impresora");
                    closeConnection();
                }
            } catch (ZebraPrinterLanguageUnknownException e) {
                Log.e("ZebraPrinter", "Error de lenguaje: " + e.getMessage());
                updateStatus("Error: Lenguaje de impresora no reconocido");
                closeConnection();
            }

        } catch (ConnectionException e) {
            Log.e("ZebraPrinter", "Error de conexión: " + e.getMessage());
            updateStatus("Error de conexión: " + e.getMessage());
            closeConnection();
        } catch (Exception e) {
            Log.e("ZebraPrinter", "Error general: " + e.getMessage());
            updateStatus("Error: " + e.getMessage());
            closeConnection();
        }
    }

    public void printReceipt(String receiptContent) {
        try {
            // The printing status is posted before the connection check, so observers see it even
            // when nothing is sent.
            updateStatus("Imprimiendo recibo...");
            Log.e("print", receiptContent);
            if (connection == null || !connection.isConnected() || printer == null) {
                updateStatus("No hay conexión con la impresora");
                return;
            }
            // ISO-8859-1 gives one byte per character, so accented Spanish letters map to single
            // bytes; characters outside that set are replaced.
            connection.write(receiptContent.getBytes("ISO-8859-1"));
            updateStatus("Recibo impreso correctamente");

        } catch (ConnectionException e) {
            updateStatus("Error al imprimir: " + e.getMessage());
            e.printStackTrace();
        } catch (Exception e) {
            updateStatus("Error: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Closing is queued on the executor and closes the connection open at the time of the call.
     * The connection and printer are set to null in finally, even when close fails, unless a new
     * connection has been opened since.
     */
    public void closeConnection() {
        final Connection toClose = connection;
        executorService.execute(() -> {
            try {
                if (toClose != null && toClose.isConnected()) {
                    toClose.close();
                    updateStatus("Conexión cerrada");
                }
            } catch (ConnectionException e) {
                updateStatus("Error al cerrar la conexión: " + e.getMessage());
            } finally {
                if (connection == toClose) {
                    connection = null;
                    printer = null;
                }
            }
        });
    }

    private String getStatusMessage(PrinterStatus status) {
        StringBuilder statusMessage = new StringBuilder();

        if (status.isPaused) statusMessage.append("Impresora en pausa. ");
        if (status.isHeadOpen) statusMessage.append("Cabezal abierto. ");
        if (status.isPaperOut) statusMessage.append("Sin papel. ");

        return statusMessage.toString();
    }

    private void updateStatus(String status) {
        // Posting keeps LiveData.setValue on the main thread, as it requires, even when called
        // from the executor or from a background connect.
        mainHandler.post(() -> printerStatus.setValue(status));
    }

    /**
     * The close is queued before shutdown, and shutdown still lets queued tasks finish, so this
     * final close runs.
     */
    public void dispose() {
        closeConnection();
        executorService.shutdown();
    }
}
