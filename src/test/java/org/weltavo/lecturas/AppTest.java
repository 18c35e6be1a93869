package org.weltavo.lecturas;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.navigation.NavController;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.Navigation;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.function.BooleanSupplier;

import stubserver.CooperativaServer;

/** Starts the server stand-in and the app as its launcher does; helpers for waiting and typing. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected CooperativaServer server;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void startServer() throws Exception {
        // lifecycle 2.3.1 keeps the first test's Application in a static factory (robolectric#6251).
        ReflectionHelpers.setStaticField(ViewModelProvider.AndroidViewModelFactory.class, "sInstance", null);
        server = CooperativaServer.start(0, new File("stubs/server/datos.json"), new File("target/imagenes"));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected MainActivity launch() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("org.weltavo.lecturas");
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    protected NavController nav() {
        return Navigation.findNavController(activity, R.id.nav_host_fragment_content_main);
    }

    /** Opens a drawer item as a user does. */
    protected void open(int menuId) {
        activity.<com.google.android.material.navigation.NavigationView>findViewById(R.id.nav_view)
                .getMenu().performIdentifierAction(menuId, 0);
        idle();
    }

    protected <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    protected String text(int id) {
        return this.<TextView>view(id).getText().toString();
    }

    protected void type(int id, String text) {
        this.<EditText>view(id).setText(text);
    }

    protected void click(int id) {
        view(id).performClick();
        idle();
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets background threads and the main looper run until the condition holds (10 s at most). */
    protected void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            idle();
        }
        idle();
    }

    protected String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Points the app at the server stand-in through Configuración, as a user does. */
    protected void configurarServidores(String principal, String secundario) {
        open(R.id.nav_configuracion);
        type(R.id.edit_servidor_principal, principal);
        type(R.id.edit_servidor_secundario, secundario);
        click(R.id.btn_guardar_servidor);
    }

    /** Picks the spinner item whose text starts with the given one. */
    protected void choose(int spinnerId, String text) {
        android.widget.Spinner spinner = view(spinnerId);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().startsWith(text)) {
                spinner.setSelection(i);
                idle();
                return;
            }
        }
        throw new AssertionError(text + " not in " + spinnerId);
    }

    /**
     * The way a user prepares a route: points Configuración at the server stand-in, logs in, and
     * in Descarga downloads zones and routes, then the given route's customers.
     */
    protected void descargar(String zona, String ruta) throws InterruptedException {
        launch();
        configurarServidores(server.getUrl(), server.getUrl());
        login("lector", "agua123");
        open(R.id.nav_descarga);
        click(R.id.btn_descargar_zonas_rutas);
        // Routes, observations and tariffs arrive after the zones: wait for every zone's routes.
        await(() -> count("SELECT COUNT(DISTINCT CodZon) FROM rutas") == 2);
        choose(R.id.spinner_zonas_descarga, zona + "-");
        await(() -> this.<android.widget.Spinner>view(R.id.spinner_rutas_descarga).getCount() > 1);
        choose(R.id.spinner_rutas_descarga, ruta);
        click(R.id.btn_descargar_recorridos);
        await(() -> toast() != null && toast().startsWith("Se descargaron"));
    }

    protected int count(String sql) {
        try (android.database.Cursor c = new org.weltavo.lecturas.data.DatabaseHelper(activity)
                .getReadableDatabase().rawQuery(sql, null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    /** Logs in through the login screen. */
    protected void login(String usuario, String clave) throws InterruptedException {
        open(R.id.nav_login);
        type(R.id.username, usuario);
        type(R.id.password, clave);
        click(R.id.loginButton);
        await(() -> nav().getCurrentDestination().getId() != R.id.nav_login
                || view(R.id.errorMessage).getVisibility() == View.VISIBLE);
    }

    protected void openRoute() {
        openRoute("1");
    }

    protected void openRoute(String ruta) {
        open(R.id.nav_lecturacion);
        choose(R.id.spinner_zonas, "1-CENTRO");
        choose(R.id.spinner_rutas, ruta);
    }

    protected File openRouteWithPrinter() throws Exception {
        return openRouteWithPrinter("1");
    }

    /** Downloads the route of zone 1, saves a printer MAC in Configuración and opens the route; returns the printer file. */
    protected File openRouteWithPrinter(String ruta) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        descargar("1", ruta);
        open(R.id.nav_configuracion);
        click(R.id.check_habilitar_impresion);
        type(R.id.edit_mac_impresora, "AA:BB:CC:DD:EE:FF");
        click(R.id.btn_guardar_impresora);
        openRoute(ruta);
        File prn = new File(System.getProperty("zebra.stub.dir"), "AA-BB-CC-DD-EE-FF.prn");
        prn.delete();
        return prn;
    }
}
