/*
 * Opens the SQLite database lecturasDB at version 1. On the first open it creates every table and
 * seeds one default configuracion row. The same helper stores the session user in the usuario
 * table. isUserLoggedIn is true exactly when getLoggedInUser finds any usuario row, so
 * deleteAllUsers makes it false.
 */
package org.weltavo.lecturas.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.weltavo.lecturas.data.model.User;

public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "lecturasDB";
    /**
     * onUpgrade runs only when this number rises above the stored version, and it does nothing.
     * Changes to onCreate therefore reach only new databases.
     */
    private static final int DATABASE_VERSION = 1;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // ConfiguracionData reads and writes PriSer, SegSer, FotTam, Mac and HabImp here; Img is
        // written only by this helper.
        db.execSQL("CREATE TABLE IF NOT EXISTS configuracion(PriSer TEXT, SegSer TEXT, Img TEXT, Mac TEXT,FotTam TEXT, HabImp INTEGER);");
        db.execSQL("CREATE TABLE IF NOT EXISTS usuario(CodUsu NUMERIC NOT NULL, IniPer TEXT NOT NULL, NomPer TEXT NOT NULL, CodPer NUMERIC);");
        db.execSQL("CREATE TABLE IF NOT EXISTS zonas(CodZon TEXT NOT NULL, DesZon TEXT NOT NULL);");
        db.execSQL("CREATE TABLE IF NOT EXISTS rutas(CodZon TEXT NOT NULL, RutZon TEXT NOT NULL);");
        // None of these columns is NOT NULL, so partial rows are accepted.
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS recorridos(" +
            "CodZon TEXT, RutZon TEXT , RecPre NUMERIC, NomSoc TEXT, \n" +
                "                CodMed NUMERIC, SerMed TEXT, CatSoc TEXT, DnuPre TEXT, RegSoc NUMERIC, CubPre TEXT, GriPre NUMERIC, CodTco TEXT, PadSoc NUMERIC, \n" +
                "                BenVej NUMERIC, nmes NUMERIC, ImpDeuda NUMERIC, ProFueAgu NUMERIC , ResSocAmb NUMERIC , FlaLec NUMERIC, LacLec NUMERIC,\n" +
                "                ConPro NUMERIC, agua NUMERIC, LimMed NUMERIC, ObsLec TEXT, AfcFac NUMERIC, ObsSoc TEXT, Corte TEXT, deudas TEXT)");
        // Only RegSoc, CodZon, RutZon, RecPre and LecAct are required; the GPS, date and photo
        // columns may stay NULL.
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS lecturas(" +
            "RegSoc INTEGER NOT NULL, CodZon TEXT NOT NULL, RutZon TEXT NOT NULL, RecPre INTEGER NOT NULL, lanLec INTEGER, LecAct INTEGER NOT NULL,codMed NUMERIC,fltLec TEXT, ConLec INTEGER, CodObl TEXT, CodObs TEXT, conpro INTEGER, FecLec TEXT, FecSynLec TEXT, LatLec NUMERIC, LonLec NUMERIC, AltLec NUMERIC, FotoUri TEXT);");
        db.execSQL("CREATE TABLE IF NOT EXISTS observaciones(CodObs TEXT NOT NULL, DesObs TEXT NOT NULL, ObsObl TEXT NOT NULL);");
        db.execSQL("CREATE TABLE IF NOT EXISTS categorias(CodCat TEXT NOT NULL, DesCat TEXT NOT NULL);");
        db.execSQL("CREATE TABLE IF NOT EXISTS tarifario(CodCat TEXT, CfaTme NUMERIC, CflTme NUMERIC, Cc1Tme NUMERIC, Cc2Tme NUMERIC, Cc3Tme NUMERIC, Cc4Tme NUMERIC, AplFacUfv INTEGER, FacUfv NUMERIC);");
        db.execSQL("CREATE TABLE IF NOT EXISTS factor(fechaa NUMERIC ,fecha NUMERIC, mes text, montoa NUMERIC, factor NUMERIC,  monto NUMERIC);");

        // Insert default configuration
        ContentValues values = new ContentValues();
        // The seed row leaves FotTam and HabImp NULL, so ConfiguracionData reads a null photo size
        // and a false print flag.
        values.put("PriSer", "https://envio.lecturas.example/");
        values.put("SegSer", "https://envio.lecturas.example/");
        values.put("Img", "");
        values.put("Mac", "");
        db.insert("configuracion", null, values);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * This method works on a database passed in by the caller. It writes the same seed as onCreate
     * and leaves FotTam and HabImp NULL, unlike ConfiguracionData.resetConfiguracion, which stores
     * an empty FotTam and HabImp 0.
     */
    public void resetConfiguration(SQLiteDatabase db) {
        // Delete existing configuration data
        db.execSQL("DELETE FROM configuracion;");

        // Insert default configuration
        ContentValues values = new ContentValues();
        values.put("PriSer", "https://envio.lecturas.example/");
        values.put("SegSer", "https://envio.lecturas.example/");
        values.put("Img", "");
        values.put("Mac", "");
        db.insert("configuracion", null, values);
    }

    /**
     * insert returns -1 on failure, for example when a null is put into one of the NOT NULL
     * columns, and that gives false. Strings put into the NUMERIC columns are stored as numbers
     * when they look numeric, through SQLite type affinity. Earlier rows are not removed.
     */
    public boolean saveUser(String codUsu, String iniPer, String nomPer, String codPer) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("CodUsu", codUsu);
        values.put("IniPer", iniPer);
        values.put("NomPer", nomPer);
        values.put("CodPer", codPer);

        long id = db.insert("usuario", null, values);
        return id != -1;
    }

    public void deleteAllUsers() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DELETE FROM usuario;");
    }

    /**
     * Returns the first row the query yields, or null when the table is empty. Numeric columns
     * come back in text form, so a stored 12 reads as "12", and a NULL CodPer reads as null.
     */
    public User getLoggedInUser() {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query("usuario", null, null, null, null, null, null);

        User user = null;
        if (cursor != null && cursor.moveToFirst()) {
            String codUsu = cursor.getString(cursor.getColumnIndexOrThrow("CodUsu"));
            String iniPer = cursor.getString(cursor.getColumnIndexOrThrow("IniPer"));
            String nomPer = cursor.getString(cursor.getColumnIndexOrThrow("NomPer"));
            String codPer = cursor.getString(cursor.getColumnIndexOrThrow("CodPer"));

            user = new User(codUsu, iniPer, nomPer, codPer);
        }
        if (cursor != null) {
            cursor.close();
        }

        return user;
    }

    public boolean isUserLoggedIn() {
        User user = getLoggedInUser();
        return user != null;
    }
}
