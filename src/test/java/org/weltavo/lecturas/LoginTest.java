/*
 * Checks login against the local test server. The right pair stores one user and opens
 * Lecturacion, while empty fields and a wrong password keep the login screen. A primary server
 * that is down fails over to the secondary, and a reply that arrives after the user left the
 * screen must not navigate. Down servers are loopback ports with no listener, or a socket that
 * never answers.
 */
package org.weltavo.lecturas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;


import org.junit.Test;

import java.net.ServerSocket;
import java.net.Socket;

/** The login screen. */
public class LoginTest extends AppTest {

    @Test
    public void theRightPairStoresTheUserAndOpensLecturacion() throws Exception {
        launch();
        configurarServidores(server.getUrl(), server.getUrl());
        login("lector", "agua123");
        assertEquals(R.id.nav_lecturacion, nav().getCurrentDestination().getId());
        assertEquals(1, count("SELECT COUNT(*) FROM usuario"));
        // The stored row holds the fields the server returned for this account.
        assertEquals(1, count("SELECT COUNT(*) FROM usuario WHERE CodUsu = 7 AND IniPer = 'JPEREZ' AND NomPer = 'JUAN PEREZ'"));
    }

    @Test
    public void emptyFieldsAndAWrongPasswordKeepTheUserOnTheLoginScreen() throws Exception {
        launch();
        configurarServidores(server.getUrl(), server.getUrl());
        open(R.id.nav_login);
        String required = activity.getString(R.string.error_field_required);

        type(R.id.password, "agua123");
        click(R.id.loginButton);
        assertEquals(required, error(R.id.username));
        assertNull(error(R.id.password));
        // The button staying enabled is taken as the sign that no request started.
        assertTrue("nothing is sent", view(R.id.loginButton).isEnabled());

        type(R.id.username, "lector");
        type(R.id.password, "");
        click(R.id.loginButton);
        assertNull(error(R.id.username));
        assertEquals(required, error(R.id.password));
        assertTrue("nothing is sent", view(R.id.loginButton).isEnabled());

        // A password one character off from the right one.
        login("lector", "agua124");
        assertEquals("Usuario o contraseña incorrectos", errorMessage());
        assertEquals(R.id.nav_login, nav().getCurrentDestination().getId());
        assertEquals(0, count("SELECT COUNT(*) FROM usuario"));
    }

    @Test
    public void aDownPrimaryFailsOverToTheSecondaryWhichBecomesThePrimary() throws Exception {
        launch();
        configurarServidores(closedUrl(), server.getUrl());
        login("lector", "agua123");
        assertEquals(R.id.nav_lecturacion, nav().getCurrentDestination().getId());
        open(R.id.nav_configuracion);
        // After failover the secondary's URL is shown as the primary server.
        assertEquals(server.getUrl(), this.<EditText>view(R.id.edit_servidor_principal).getText().toString());
    }

    @Test
    public void bothServersDownReportsNoConnection() throws Exception {
        launch();
        configurarServidores(closedUrl(), closedUrl());
        login("lector", "agua123");
        assertEquals("No se pudo conectar al servidor", errorMessage());
        assertEquals(0, count("SELECT COUNT(*) FROM usuario"));
    }

    @Test
    public void anAnswerThatArrivesAfterTheUserLeftTheLoginScreenIsDropped() throws Exception {
        launch();
        // This socket accepts the connection but never answers, so the login is still in flight
        // when the test leaves the screen.
        try (ServerSocket silent = new ServerSocket(0)) {
            configurarServidores("http://127.0.0.1:" + silent.getLocalPort() + "/", server.getUrl());
            open(R.id.nav_login);
            type(R.id.username, "lector");
            type(R.id.password, "agua123");
            click(R.id.loginButton);
            // accept blocks until the app connects, so the request is pending before the test
            // navigates away; closing the sockets then makes the primary fail.
            Socket pending = silent.accept();
            silent.close();
            open(R.id.nav_descarga);
            pending.close();
        }
        // The primary's error, then the secondary's answer, would each reach the login screen.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            idle();
        }
        assertEquals(R.id.nav_descarga, nav().getCurrentDestination().getId());
    }

    private String error(int id) {
        CharSequence e = this.<EditText>view(id).getError();
        return e == null ? null : e.toString();
    }

    private String errorMessage() {
        return text(R.id.errorMessage);
    }

    /**
     * Binds any free port and closes it on return, giving a URL with no listener, so connecting to
     * it is refused.
     */
    private static String closedUrl() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return "http://127.0.0.1:" + socket.getLocalPort() + "/";
        }
    }
}
