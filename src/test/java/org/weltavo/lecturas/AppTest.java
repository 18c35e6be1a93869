package org.weltavo.lecturas;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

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

    /** Logs in through the login screen. */
    protected void login(String usuario, String clave) throws InterruptedException {
        open(R.id.nav_login);
        type(R.id.username, usuario);
        type(R.id.password, clave);
        click(R.id.loginButton);
        await(() -> nav().getCurrentDestination().getId() != R.id.nav_login
                || view(R.id.errorMessage).getVisibility() == View.VISIBLE);
    }
}
