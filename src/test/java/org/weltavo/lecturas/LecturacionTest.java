/*
 * Tests the reading screen on the route downloaded for zone 1, route 1. It covers moving between
 * customers and searching, keypad entry, printing, the camera photo and its upload, syncing and
 * the GPS status line. Each test checks the widgets and toasts, the rows of the local lecturas
 * table, and what the test server or the printer file received. Readings go in through the
 * on-screen digit buttons (keys), so consumption and observation update as they do for a user.
 */
package org.weltavo.lecturas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Spinner;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/** The reading screen. */
public class LecturacionTest extends AppTest {

    /**
     * Buttons indexed by their digit, so DIGITS[5] is the button for 5.
     */
    private static final int[] DIGITS = {R.id.btn_num_0, R.id.btn_num_1, R.id.btn_num_2, R.id.btn_num_3,
            R.id.btn_num_4, R.id.btn_num_5, R.id.btn_num_6, R.id.btn_num_7, R.id.btn_num_8, R.id.btn_num_9};

    @Test
    public void choosingARouteShowsItsCustomersOneByOneAndSearchFindsThem() throws Exception {
        descargar("1", "1");
        openRoute();
        assertEquals("Registro: 1001  MARIA LOPEZ", text(R.id.socio_label));
        assertEquals("1DOMESTICA", text(R.id.categoria_label));
        assertEquals("Medidor: M-1001", text(R.id.medidor_label));
        assertEquals("15/10/2026", text(R.id.fecha_lec_ant_label));
        assertEquals("AV. BOLIVAR 120", text(R.id.direccion_label));
        assertEquals("Lectura Anterior: 1200", text(R.id.lectura_anterior_label));
        // All three customers of the route are pending before any reading is saved.
        assertEquals("Pendientes: 3 de 3", text(R.id.textpendientes));

        // Anterior on the first customer only toasts, and 1001 stays shown.
        click(R.id.btn_anterior_lectura);
        assertEquals("Es el primer registro de la ruta", toast());
        click(R.id.btn_siguiente_lectura);
        click(R.id.btn_siguiente_lectura);
        assertEquals("Registro: 1003  COMERCIAL LA ESQUINA", text(R.id.socio_label));
        // Siguiente on the last customer only toasts, so the next Anterior goes from 1003 back to
        // 1002.
        click(R.id.btn_siguiente_lectura);
        assertEquals("No hay más registros en la ruta", toast());
        click(R.id.btn_anterior_lectura);
        assertEquals("Registro: 1002  PEDRO ROJAS", text(R.id.socio_label));

        assertSearchFinds("1001", "", "", "Registro: 1001  MARIA LOPEZ");
        assertSearchFinds("", "3456789", "", "Registro: 1003  COMERCIAL LA ESQUINA");
        assertSearchFinds("", "", "M-1002", "Registro: 1002  PEDRO ROJAS");
        // A search that finds nothing keeps the last customer, 1002, on screen and toasts.
        assertSearchFinds("9999", "", "", "Registro: 1002  PEDRO ROJAS");
        assertEquals("No se encontró el registro", toast());
        // With all three fields empty no search runs, so 1002 stays.
        assertSearchFinds("", "", "", "Registro: 1002  PEDRO ROJAS");
        assertEquals("Ingrese al menos un criterio de búsqueda", toast());
    }

    @Test
    public void keypadEditsTheReadingAndTheConsumptionChoosesTheObservation() throws Exception {
        descargar("1", "1");
        openRoute();
        // 1245 against the previous reading of 1200 gives 45.
        keys("1245");
        assertReading("1245", "Consumo: 45", "0-NORMAL");
        click(R.id.btn_num_borrar);
        // Deleting the last digit leaves 124, and 124 − 1200 = −1076; with this negative
        // consumption the observation changes to the turned-over meter.
        assertReading("124", "Consumo: -1076", "9-MEDIDOR DIO LA VUELTA");
        click(R.id.btn_num_clear);
        assertReading("", "Consumo: ", "0-NORMAL");
    }

    @Test
    public void printingSavesTheReadingAndSendsTheReceiptToTheConfiguredPrinter() throws Exception {
        File prn = openRouteWithPrinter();
        // Printing with no reading is refused before anything is saved.
        click(R.id.btn_imprimir);
        assertEquals("Ingrese la lectura actual antes de imprimir", toast());
        assertEquals(0, count("SELECT COUNT(*) FROM lecturas"));

        keys("1245");
        click(R.id.btn_imprimir);
        assertEquals(1, count("SELECT COUNT(*) FROM lecturas WHERE RegSoc=1001 AND LecAct=1245 AND ConLec=45 AND CodObl='0'"));
        assertEquals("Recibo impreso correctamente", toast());
        // ISO-8859-1 maps each byte to one char, so the bytes read back unchanged. The check wants
        // one CPCL job, from the header to PRINT, for customer 1001.
        String cpcl = new String(Files.readAllBytes(prn.toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(cpcl, cpcl.startsWith("! 0 200 200 ") && cpcl.contains("REGISTRO: 1001\r\n") && cpcl.endsWith("PRINT\r\n"));
        // After printing, the reading field is empty and one fewer customer is pending.
        assertEquals("", text(R.id.edit_lectura_actual));
        assertEquals("Lecturas registradas: 1", text(R.id.lecturas_registradas));
        assertEquals("Pendientes: 2 de 3", text(R.id.textpendientes));
    }

    @Test
    public void withoutAConfiguredPrinterTheReadingIsStillSaved() throws Exception {
        descargar("1", "1");
        openRoute();
        keys("1245");
        click(R.id.btn_imprimir);
        // With no MAC set, the reading is still stored; only printing is reported as not possible.
        assertEquals("No hay una impresora configurada. Configure la MAC en Configuración.", toast());
        assertEquals(1, count("SELECT COUNT(*) FROM lecturas WHERE RegSoc=1001 AND LecAct=1245"));
    }

    /**
     * Native graphics are needed so the JPEG written below and the uploaded file are real images
     * that BitmapFactory can decode.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPhotoTakenByTheCameraAppIsShownAndUploaded() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        descargar("1", "1");
        // A camera activity registered for ACTION_IMAGE_CAPTURE lets the app's capture intent
        // resolve under Robolectric.
        ComponentName camara = new ComponentName("com.example.camara", "com.example.camara.Camara");
        ShadowPackageManager packages = shadowOf(activity.getPackageManager());
        packages.addActivityIfNotPresent(camara);
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        packages.addIntentFilterForActivity(camara, filter);
        File subida = new File("target/imagenes/1001.jpg");
        // Deleting the file first makes the width check read this run's upload and not one left
        // from an earlier run.
        subida.delete();
        openRoute();

        click(R.id.btn_tomar_foto);
        // The test plays the camera: it writes a 40x30 JPEG to the Uri the app passed as
        // EXTRA_OUTPUT, then returns RESULT_OK.
        Intent captura = shadowOf(activity).getNextStartedActivityForResult().intent;
        Uri salida = captura.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = activity.getContentResolver().openOutputStream(salida)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(activity).receiveResult(captura, Activity.RESULT_OK, null);
        idle();
        assertEquals(View.VISIBLE, view(R.id.image_preview).getVisibility());
        await(() -> "Imagen subida correctamente".equals(toast()));
        assertEquals("Imagen subida correctamente", toast());
        // The captured image was 40 pixels wide and the stored upload must be 1024 wide, so the
        // test expects the app to resize the photo before sending it.
        assertEquals(1024, BitmapFactory.decodeFile(subida.getPath()).getWidth());
    }

    @Test
    public void syncSendsTheSavedReadingsAndMarksThemSent() throws Exception {
        descargar("1", "1");
        openRoute();
        keys("1245");
        click(R.id.btn_imprimir);
        // The second reading is for customer 1002.
        click(R.id.btn_siguiente_lectura);
        keys("30");
        click(R.id.btn_imprimir);
        assertEquals("Lecturas registradas: 2", text(R.id.lecturas_registradas));

        click(R.id.btn_sincronizar);
        await(() -> toast().startsWith("Se sincronizaron"));
        assertEquals("Se sincronizaron 2 lecturas", toast());
        // The server keeps readings in arrival order, and the test expects 1001 first.
        List<JSONObject> recibidas = server.getLecturas();
        assertEquals(2, recibidas.size());
        assertEquals(1001, recibidas.get(0).getLong("RegSoc"));
        assertEquals(1245, recibidas.get(0).getLong("LecAct"));
        assertEquals(1002, recibidas.get(1).getLong("RegSoc"));
        assertEquals(30, recibidas.get(1).getLong("LecAct"));
        // A non-empty FecSynLec marks each reading as sent, and the registered count drops to 0.
        assertEquals(2, count("SELECT COUNT(*) FROM lecturas WHERE FecSynLec<>''"));
        assertEquals("Lecturas registradas: 0", text(R.id.lecturas_registradas));
    }

    @Test
    public void gpsStatusSaysWhetherLocationIsAllowed() {
        launch();
        open(R.id.nav_lecturacion);
        assertEquals("Permisos de ubicación no concedidos", text(R.id.gps_status_label));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Leaving the screen and coming back makes it check the permission again.
        open(R.id.nav_configuracion);
        open(R.id.nav_lecturacion);
        assertEquals("Iniciando GPS...", text(R.id.gps_status_label));
    }

    private void keys(String digits) {
        for (char c : digits.toCharArray()) {
            // c - '0' maps '0'..'9' to 0..9; any other character falls outside the array and
            // throws.
            click(DIGITS[c - '0']);
        }
    }

    /**
     * Fills the three search fields, where an empty string leaves a field blank, then searches and
     * checks the customer line.
     */
    private void assertSearchFinds(String registro, String codigo, String medidor, String socio) {
        type(R.id.edit_buscar_registro, registro);
        type(R.id.edit_buscar_codigo, codigo);
        type(R.id.edit_buscar_medidor, medidor);
        click(R.id.btn_buscar);
        assertEquals(socio, text(R.id.socio_label));
    }

    private void assertReading(String reading, String consumo, String observation) {
        assertEquals(reading, text(R.id.edit_lectura_actual));
        assertEquals(consumo, text(R.id.textconsumo));
        assertEquals(observation, this.<Spinner>view(R.id.spinner_observacion).getSelectedItem());
    }
}
