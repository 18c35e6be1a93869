/*
 * Keeps the app settings (two server URLs, photo size, printer MAC and a print-enable flag) in
 * memory, mirrored from the configuracion table. The Context constructor opens a DatabaseHelper
 * and loads the settings straight away. Each setter changes one field and then rewrites the whole
 * table through saveConfiguracion, so the stored row follows every change. An object built from
 * plain values has no helper, so only its getters can be used.
 */
package org.weltavo.lecturas.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class ConfiguracionData {

    private String servidorPrincipal;
    private String servidorSecundario;

    private String fotoTamano;
    private String macImpresora;

    private boolean habilitarImpresion;

    private DatabaseHelper dbHelper;
    private Context context;

    /**
     * Loading happens here, so the getters return stored or default values as soon as the object
     * exists.
     */
    public ConfiguracionData(Context context) {
        this.context = context;
        dbHelper = new DatabaseHelper(context);
        loadConfiguracion();
    }

    /**
     * dbHelper stays null, so calling any setter or resetConfiguracion on this instance
     * dereferences null and throws a NullPointerException.
     */
    public ConfiguracionData(String servidorPrincipal, String servidorSecundario, String fotoTamano, String macImpresora, boolean habilitarImpresion) {
        this.servidorPrincipal = servidorPrincipal;
        this.servidorSecundario = servidorSecundario;
        this.fotoTamano = fotoTamano;
        this.macImpresora = macImpresora;
        this.habilitarImpresion = habilitarImpresion;
        this.context = null; // No context needed for static data
        this.dbHelper = null; // No DB needed for static data
    }

    /**
     * Only the first row the query returns is used. A missing PriSer, SegSer, FotTam or Mac column
     * makes getColumnIndexOrThrow throw IllegalArgumentException.
     */
    private void loadConfiguracion() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query("configuracion", null, null, null, null, null, null);

        if (cursor != null && cursor.moveToFirst()) {
            servidorPrincipal = cursor.getString(cursor.getColumnIndexOrThrow("PriSer"));
            servidorSecundario = cursor.getString(cursor.getColumnIndexOrThrow("SegSer"));
            fotoTamano = cursor.getString(cursor.getColumnIndexOrThrow("FotTam"));
            macImpresora = cursor.getString(cursor.getColumnIndexOrThrow("Mac"));

            // HabImp is read with getColumnIndex so that a missing column gives false instead of
            // an exception. A NULL HabImp, as in the row that DatabaseHelper.onCreate seeds, reads
            // as 0 and so also gives false.
            int habImpIndex = cursor.getColumnIndex("HabImp");
            if (habImpIndex != -1) {
                habilitarImpresion = cursor.getInt(habImpIndex) == 1;
            } else {
                habilitarImpresion = false;
            }
        } else {
            // Set default values if no configuration exists
            servidorPrincipal = "https://envio.lecturas.example/";
            servidorSecundario = "https://envio.lecturas.example/";
            fotoTamano = "";
            macImpresora = "";
            habilitarImpresion = false;
        }
        // The cursor is closed on both the found and the empty branch.
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * This is an alias of getServidorPrincipal; both return the same field.
     */
    public String getServerUrl() {
        return servidorPrincipal;
    }

    /**
     * Every setter persists at once, so setting three fields rewrites the table three times.
     */
    public void setServerUrl(String url) {
        this.servidorPrincipal = url;
        saveConfiguracion();
    }

    public String getServidorPrincipal() {
        return servidorPrincipal;
    }

    public String getSecondaryServerUrl() {
        return servidorSecundario;
    }

    public String getServidorSecundario() {
        return servidorSecundario;
    }

    public void setSecondaryServerUrl(String url) {
        this.servidorSecundario = url;
        saveConfiguracion();
    }

    public String getFotoTamano() {
        return fotoTamano;
    }

    public void setFotoTamano(String fotoTamano) {
        this.fotoTamano = fotoTamano;
        saveConfiguracion();
    }

    public String getMacImpresora() {
        return macImpresora;
    }

    public void setMacImpresora(String macImpresora) {
        this.macImpresora = macImpresora;
        saveConfiguracion();
    }

    public boolean isHabilitarImpresion() {
        return habilitarImpresion;
    }

    public void setHabilitarImpresion(boolean habilitarImpresion) {
        this.habilitarImpresion = habilitarImpresion;
        saveConfiguracion();
    }

    /**
     * The table is replaced by deleting every row and then inserting one. The two statements run
     * without a transaction, so a failed insert leaves the table empty, and the next load then
     * falls back to the defaults. The Img column is not written, so it becomes NULL.
     */
    private void saveConfiguracion() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("PriSer", servidorPrincipal);
        values.put("SegSer", servidorSecundario);
        values.put("FotTam", fotoTamano);
        values.put("Mac", macImpresora);
        // The flag is stored as 1 or 0, which matches the == 1 test in loadConfiguracion.
        values.put("HabImp", habilitarImpresion ? 1 : 0);

        // Clear existing config and insert new one
        db.execSQL("DELETE FROM configuracion;");
        db.insert("configuracion", null, values);
    }

    /**
     * Uses the same defaults as the empty-table branch of loadConfiguracion and writes them at
     * once, with HabImp stored as 0.
     */
    public void resetConfiguracion() {
        servidorPrincipal = "https://envio.lecturas.example/";
        servidorSecundario = "https://envio.lecturas.example/";
        fotoTamano = "";
        macImpresora = "";
        habilitarImpresion = false;
        saveConfiguracion();
    }
}
