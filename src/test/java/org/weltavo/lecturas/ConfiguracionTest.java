/*
 * Checks the Configuración screen as a user would see it: the fields and print switch on first
 * launch, after saving and returning, and after a reset. The test checks that values were stored
 * by leaving the screen and coming back through reopen.
 */
package org.weltavo.lecturas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.view.View;
import android.widget.CheckBox;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The Configuración screen. */
public class ConfiguracionTest extends AppTest {

    /**
     * Address both server fields should show on a first launch, before anything is saved.
     */
    private static final String DEFAULT_SERVER = "https://envio.lecturas.example/";

    @Test
    public void showsStoredSettingsKeepsEachSavedOneAndResetsToDefaults() {
        launch();
        open(R.id.nav_configuracion);
        assertFields(DEFAULT_SERVER, DEFAULT_SERVER, "", "");
        assertPrinting(false);

        type(R.id.edit_servidor_principal, "http://uno.example/");
        type(R.id.edit_servidor_secundario, "http://dos.example/");
        click(R.id.btn_guardar_servidor);
        type(R.id.edit_foto_tamano, "640x480");
        click(R.id.btn_guardar_foto);
        type(R.id.edit_mac_impresora, "AA:BB:CC:DD:EE:FF");
        click(R.id.btn_guardar_impresora);
        // Only the printer save has its toast checked; the server and photo saves are checked by
        // reopening.
        assertEquals("Configuración de impresora guardada", toast());
        reopen();
        assertFields("http://uno.example/", "http://dos.example/", "640x480", "AA:BB:CC:DD:EE:FF");

        click(R.id.btn_reiniciar_configuracion);
        assertFields("https://server.example/", "https://server.example/", "200x100", "");
        assertPrinting(true);
    }

    @Test
    public void printSwitchShowsThePrinterCardAndIsStored() {
        launch();
        open(R.id.nav_configuracion);
        click(R.id.check_habilitar_impresion);
        assertPrinting(true);
        reopen();
        assertPrinting(true);
        click(R.id.check_habilitar_impresion);
        assertPrinting(false);
        reopen();
        assertPrinting(false);
    }

    @Test
    public void probarImpresoraNeedsAMacThenConnectsOrReportsTheError() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        // The granted permission and the enabled adapter let the test get past the MAC check to
        // the connection attempt.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        launch();
        open(R.id.nav_configuracion);
        click(R.id.check_habilitar_impresion);

        click(R.id.btn_probar_impresora);
        assertEquals("Ingrese la dirección MAC de la impresora", toast());

        type(R.id.edit_mac_impresora, "00:11:22:33:44:55");
        click(R.id.btn_probar_impresora);
        // The connection result comes as a toast some time after the click, so the test polls
        // before asserting.
        await(() -> "Conectado a la impresora".equals(toast()));
        assertEquals("Conectado a la impresora", toast());

        // A value that is not a MAC should end in a connection error toast, not the missing-MAC
        // toast.
        type(R.id.edit_mac_impresora, "IMPRESORA");
        click(R.id.btn_probar_impresora);
        await(() -> toast().startsWith("Error de conexión: "));
        assertTrue(toast(), toast().startsWith("Error de conexión: "));
    }

    /**
     * Going to Descarga and back makes the screen show its fields again, so the asserts see what
     * was stored, not what was typed.
     */
    private void reopen() {
        open(R.id.nav_descarga);
        open(R.id.nav_configuracion);
    }

    private void assertFields(String principal, String secundario, String foto, String mac) {
        assertEquals(principal, text(R.id.edit_servidor_principal));
        assertEquals(secundario, text(R.id.edit_servidor_secundario));
        assertEquals(foto, text(R.id.edit_foto_tamano));
        assertEquals(mac, text(R.id.edit_mac_impresora));
    }

    /**
     * The switch and the printer card must agree: checked goes with VISIBLE, unchecked with GONE.
     */
    private void assertPrinting(boolean enabled) {
        assertEquals(enabled, this.<CheckBox>view(R.id.check_habilitar_impresion).isChecked());
        assertEquals(enabled ? View.VISIBLE : View.GONE, view(R.id.card_impresion).getVisibility());
    }
}
