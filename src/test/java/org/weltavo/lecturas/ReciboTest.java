/*
 * Checks the money rows of printed receipts by reading back the CPCL file the printer received.
 * Each test types a reading and calls print, which keeps the bytes. row finds the receipt line
 * holding a label by its y coordinate, and amount takes that line's last text for comparison with
 * money's padded format.
 */
package org.weltavo.lecturas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Spinner;

import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/** The charge rules of the printed receipt (factor 2, rates round2(tariff × 2)), read from the CPCL the printer got. */
public class ReciboTest extends AppTest {

    private static final String TOTAL = "TOTAL Bs.(Sujeto a Variación UFV)";
    private File prn;
    private String recibo;

    @Test
    public void domesticConsumptionIsChargedByTiersAndUnder11m3AsSolidaria() throws Exception {
        prn = openRouteWithPrinter();
        type(R.id.edit_lectura_actual, "1245");
        print();
        // 1245 − 1200 = 45 m3, split 10, 10, 20 and 5 over the tiers: 10 × 3 = 30, 10 × 4 = 40, 20
        // × 5 = 100, 5 × 6 = 30.
        assertTrue(row("ANT: 1200").contains("45 m3"));
        assertEquals(money(8), amount("Cargo Fijo Agua.."));
        assertEquals(money(30), amount("Cargo consumo(1m3-10m3).."));
        assertEquals(money(40), amount("(11m3-20m3).."));
        assertEquals(money(100), amount("(21m3-40m3).."));
        assertEquals(money(30), amount("(Mayor a 40m3).."));
        assertEquals(money(210.80), amount(TOTAL));

        // 1205 − 1200 = 5 m3, which is under 11, switches the category to solidaria with its own
        // fixed charge and one consumption row.
        type(R.id.edit_lectura_actual, "1205");
        print();
        assertTrue(recibo.contains("CAT.: 2DOMESTICA SOLIDARIA\r\n"));
        assertEquals(money(6), amount("Cargo Fijo Agua.."));
        assertEquals(money(10), amount("Cargo consumo .."));
        assertEquals(money(18.80), amount(TOTAL));
    }

    @Test
    public void promedioChargesTheAverageConsumptionInsteadOfTheTypedReading() throws Exception {
        prn = openRouteWithPrinter();
        type(R.id.edit_lectura_actual, "1250");
        // With this observation the 50 m3 typed (1250 − 1200) is not charged. 15 m3 is charged
        // instead, with 5 of them in the second tier: 5 × 4 = 20.
        choose(R.id.spinner_observacion, "3-MEDIDOR TAPADO");
        print();
        assertTrue(row("ANT: 1200").contains("15 m3"));
        assertEquals(money(20), amount("(11m3-20m3).."));
        assertEquals(money(60.80), amount(TOTAL));
    }

    @Test
    public void turnedOverMeterOfAnElderlySewerCustomerWithDebts() throws Exception {
        prn = openRouteWithPrinter();
        click(R.id.btn_siguiente_lectura);
        type(R.id.edit_lectura_actual, "30");
        assertEquals("9-MEDIDOR DIO LA VUELTA", this.<Spinner>view(R.id.spinner_observacion).getSelectedItem());
        print();
        // A previous reading of 9950 and a reading of 30 give 80 m3, which is 10000 − 9950 + 30;
        // 40 of them are above 40 m3, and 40 × 6 = 240.
        assertTrue(row("ANT: 9950").contains("80 m3"));
        assertTrue(recibo.contains("Obs.: MEDIDOR DIO LA VUELTA\r\n"));
        assertEquals(money(240), amount("(Mayor a 40m3).."));
        assertEquals(money(209), amount("Cargo Alcantarillado.."));
        assertEquals(money(11.60), amount("Descuento 20 % (Mayores de 60).."));
        assertEquals(money(618.20), amount(TOTAL));

        // Debt rows: the subtotals 225.00 (180 + 45) and 15.00 (12 + 3) add up to the 240.00
        // beside AVISO DE CORTE.
        assertEquals(List.of("05/2026", "", "", "", ""), row("05/2026"));
        assertEquals(List.of("a 08/2026", "4", "60", "180.00", "12.00"), row("a 08/2026"));
        assertEquals(List.of("09/2026", "1", "15", "45.00", "3.00"), row("09/2026"));
        assertEquals(List.of("SUB-TOTAL Bs.", "225.00", "15.00"), row("SUB-TOTAL Bs."));
        assertEquals(List.of("AVISO DE CORTE", "TOTAL Bs.", "240.00"), row("TOTAL Bs."));
    }

    @Test
    public void elderlyDiscountOfAFlatRateCategoryCountsAtMost15m3() throws Exception {
        prn = openRouteWithPrinter("2");
        type(R.id.edit_lectura_actual, "100");
        print();
        assertTrue(recibo.contains("CAT.: 2DOMESTICA SOLIDARIA\r\n"));
        assertEquals(money(40), amount("Cargo consumo .."));
        assertEquals(money(7.20), amount("Descuento 20 % (Mayores de 60).."));
        assertEquals(money(40.60), amount(TOTAL));
    }

    /** Prints and keeps what the printer received. */
    private void print() throws Exception {
        // Deleting first makes the read fail if nothing new was printed, instead of reading an old
        // receipt.
        prn.delete();
        click(R.id.btn_imprimir);
        recibo = new String(Files.readAllBytes(prn.toPath()), StandardCharsets.ISO_8859_1);
    }

    /** The texts of the receipt line (same y) holding the given text. */
    private List<String> row(String text) {
        List<String[]> texts = new ArrayList<>();
        // Group 1 is the y coordinate of a TEXT command, and group 2 is its text up to the line
        // end, so the \r is left out.
        Matcher m = Pattern.compile("TEXT \\d+ \\d+ \\d+ (\\d+) (.*)").matcher(recibo);
        while (m.find()) {
            texts.add(new String[]{m.group(1), m.group(2)});
        }
        // A row is found by its trimmed text, but the texts returned keep their padding, which
        // money relies on.
        String y = texts.stream().filter(t -> t[1].trim().equals(text)).findFirst()
                .orElseThrow(() -> new AssertionError(text + " not in\n" + recibo))[0];
        return texts.stream().filter(t -> t[0].equals(y)).map(t -> t[1]).collect(Collectors.toList());
    }

    private String amount(String label) {
        List<String> row = row(label);
        return row.get(row.size() - 1);
    }

    private static String money(double amount) {
        // Right-aligns in eight characters, e.g. money(8) gives four spaces then 8.00, to match
        // the receipt's padded amounts.
        return String.format("%8.2f", amount);
    }
}
