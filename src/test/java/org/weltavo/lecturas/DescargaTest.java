package org.weltavo.lecturas;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;

/** Job 4: Descarga. */
public class DescargaTest extends AppTest {

    @Test
    public void downloadsZonesRoutesFactorAndTheChosenRoute() throws Exception {
        descargar("1", "1");
        assertEquals("Se descargaron 3 recorridos", toast());
        assertEquals("Factor de indexacion: NOVIEMBRE/2026 2.0", this.<TextView>view(R.id.text_factor).getText().toString());
    }
}
