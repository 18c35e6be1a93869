/*
 * Checks the Descarga screen. A full download fills the local tables, which the test counts with
 * SQL. Downloads with no zone, no route or no logged-in user are refused with a toast.
 */
package org.weltavo.lecturas;

import static org.junit.Assert.assertEquals;



import org.junit.Test;

/** The Descarga screen. */
public class DescargaTest extends AppTest {

    @Test
    public void downloadsZonesRoutesFactorAndTheChosenRoute() throws Exception {
        // The counts below are what the test server's data gives for zone 1, route 1.
        descargar("1", "1");
        assertEquals("Se descargaron 3 recorridos", toast());
        assertEquals("Factor de indexacion: NOVIEMBRE/2026 2.0", text(R.id.text_factor));
        assertEquals(2, count("SELECT COUNT(*) FROM zonas"));
        assertEquals(3, count("SELECT COUNT(*) FROM rutas"));
        // Two of the three routes belong to zone 1.
        assertEquals(2, count("SELECT COUNT(*) FROM rutas WHERE CodZon = '1'"));
        assertEquals(4, count("SELECT COUNT(*) FROM observaciones"));
        assertEquals(3, count("SELECT COUNT(*) FROM tarifario"));
        assertEquals(1, count("SELECT COUNT(*) FROM factor WHERE mes = 'NOVIEMBRE/2026' AND factor = 2"));
        assertEquals(3, count("SELECT COUNT(*) FROM recorridos WHERE CodZon = '1' AND RutZon = '1' AND RegSoc IN (1001, 1002, 1003)"));
    }

    @Test
    public void downloadingRecorridosWithoutAZoneOrRouteAsksForThem() throws Exception {
        launch();
        configurarServidores(server.getUrl(), server.getUrl());
        login("lector", "agua123");
        open(R.id.nav_descarga);
        click(R.id.btn_descargar_recorridos);
        assertEquals("Seleccione una zona y ruta", toast());

        click(R.id.btn_descargar_zonas_rutas);
        // Zones and routes arrive in the background, so the test waits until routes for both zones
        // are stored.
        await(() -> count("SELECT COUNT(DISTINCT CodZon) FROM rutas") == 2);
        // Choosing a zone with no route must still be refused, and no recorridos are stored.
        choose(R.id.spinner_zonas_descarga, "1-");
        click(R.id.btn_descargar_recorridos);
        assertEquals("Seleccione una zona y ruta", toast());
        assertEquals(0, count("SELECT COUNT(*) FROM recorridos"));
    }

    @Test
    public void downloadingZonesWithoutAStoredUserReportsIt() throws Exception {
        launch();
        configurarServidores(server.getUrl(), server.getUrl());
        open(R.id.nav_descarga);
        click(R.id.btn_descargar_zonas_rutas);
        // With no login no user is stored, so the download fails with this error and no zones are
        // saved.
        await(() -> toast() != null && toast().startsWith("Error"));
        assertEquals("Error: No hay usuario logueado", toast());
        assertEquals(0, count("SELECT COUNT(*) FROM zonas"));
    }
}
