package org.weltavo.lecturas.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.weltavo.lecturas.data.model.User;

/**
 * Works on the "usuario" table. getLoggedInUser returns only the first row, so calling
 * deleteAllUsers before saveUser keeps the stored user unambiguous.
 */
public class UserRepository {


    private final DatabaseHelper dbHelper;

    public UserRepository(Context context) {
        dbHelper = new DatabaseHelper(context);  // Iniciamos el helper de la BD
    }

    // Método para guardar los datos del usuario en SQLite
    public boolean saveUser(String codUsu, String iniPer, String nomPer) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("CodUsu", codUsu);
        values.put("IniPer", iniPer);
        values.put("NomPer", nomPer);

        // Insertar el usuario
        long result = db.insert("usuario", null, values);
        // SQLiteDatabase.insert returns -1 when the row could not be stored, so false means
        // nothing was written.
        return result != -1;
    }

    public void deleteAllUsers() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.delete("usuario", null, null);  // Borra todos los registros en la tabla 'usuario'
    }

    // Método para obtener el usuario logueado de SQLite
    public User getLoggedInUser() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // There is no selection or ordering, so when several rows exist, which one comes first is
        // not defined.
        Cursor cursor = db.query("usuario", null, null, null, null, null, null);

        User user = null;
        if (cursor != null && cursor.moveToFirst()) {
            String codUsu = cursor.getString(cursor.getColumnIndexOrThrow("CodUsu"));
            String iniPer = cursor.getString(cursor.getColumnIndexOrThrow("IniPer"));
            String nomPer = cursor.getString(cursor.getColumnIndexOrThrow("NomPer"));
            // saveUser never writes CodPer, so this can be null for rows it stored.
            // getColumnIndexOrThrow throws if the column itself is absent.
            String codPer = cursor.getString(cursor.getColumnIndexOrThrow("CodPer"));

            user = new User(codUsu, iniPer, nomPer, codPer);
        }
        if (cursor != null) {
            cursor.close();
        }
        return user;  // Devuelve el usuario si existe, o null si no
    }

    // Método para verificar si el usuario ya está logueado
    public boolean isUserLoggedIn() {
        // Runs a full query on every call. Nothing is cached between calls.
        User user = getLoggedInUser();
        return user != null;  // Si el usuario no es null, significa que está logueado
    }
}
