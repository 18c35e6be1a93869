/*
 * Checks app start. With no stored user the login screen comes up and draws into a bitmap, each
 * drawer entry opens its screen, and a user saved before launch skips login.
 */
package org.weltavo.lecturas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.weltavo.lecturas.data.DatabaseHelper;

import java.io.File;
import java.io.FileOutputStream;

/** The start of the app. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest extends AppTest {

    @Test
    public void startsOnTheLoginScreenAndDrawsIt() throws Exception {
        launch();
        assertEquals(R.id.nav_login, nav().getCurrentDestination().getId());
        assertNotNull(view(R.id.loginButton));

        // Draws the whole window into a bitmap and writes it as a PNG; the only check is that the
        // file is not empty.
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/pantalla.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertTrue(png.length() > 0);
    }

    @Test
    public void eachDrawerItemOpensItsScreen() {
        launch();
        // Each pair is a destination and a view from its screen; finding the view shows that
        // screen was opened.
        int[][] items = {
                {R.id.nav_configuracion, R.id.btn_guardar_servidor},
                {R.id.nav_descarga, R.id.btn_descargar_zonas_rutas},
                {R.id.nav_lecturacion, R.id.btn_imprimir},
                {R.id.nav_login, R.id.loginButton}};
        for (int[] item : items) {
            open(item[0]);
            assertEquals(item[0], nav().getCurrentDestination().getId());
            assertNotNull(view(item[1]));
        }
    }

    @Test
    public void aStoredUserSkipsTheLoginScreen() {
        // The user goes straight into the database before launch, so start-up finds it.
        new DatabaseHelper(org.robolectric.RuntimeEnvironment.getApplication())
                .saveUser("7", "JPEREZ", "JUAN PEREZ", "15");
        launch();
        assertEquals(R.id.nav_lecturacion, nav().getCurrentDestination().getId());
    }
}
