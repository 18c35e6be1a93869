/*
 * Keeps the app configuration in a SQLite table named configuracion and publishes it through
 * LiveData. loadConfiguracion reads the first row into a ConfiguracionData and, separately, the
 * optional upload endpoint. Each save method updates its columns on every row with no filter,
 * posts a result text to mensaje and reloads, so observers get the whole new state.
 * initializeDatabase must run before any read or write, and onCleared closes the database. All
 * public methods call setValue, so they must run on the main thread.
 */
package org.weltavo.lecturas.ui.configuracion;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import org.weltavo.lecturas.data.ConfiguracionData;
import org.weltavo.lecturas.data.DatabaseHelper;

public class ConfiguracionViewModel extends AndroidViewModel {

    /**
     * Stays unset until a load finds a row; an empty table never publishes a value here.
     */
    private final MutableLiveData<ConfiguracionData> configuracion = new MutableLiveData<>();
    /**
     * Carries the success or error text of each operation and holds the last one until replaced.
     */
    private final MutableLiveData<String> mensaje = new MutableLiveData<>();
    /**
     * Published by loadConfiguracion and guardarUploadEndpoint. It is not part of
     * ConfiguracionData, so it is only reachable through getUploadEndpoint.
     */
    private final MutableLiveData<String> uploadEndpoint = new MutableLiveData<>();
    private DatabaseHelper dbHelper;
    private SQLiteDatabase db;

    public ConfiguracionViewModel(Application application) {
        super(application);
        // The helper gets the Application, so it outlives the fragment's views. No database is
        // opened until initializeDatabase.
        dbHelper = new DatabaseHelper(application);
    }

    public void initializeDatabase() {
        // Called again on each new view. Every later method reads and writes through this db
        // field.
        db = dbHelper.getWritableDatabase();
    }

    public void loadConfiguracion() {
        try {
            // LIMIT 1 reads only the first row. The save methods change every row alike because
            // their updates have no where clause.
            Cursor cursor = db.rawQuery("SELECT * FROM configuracion LIMIT 1", null);
            
            if (cursor.moveToFirst()) {
                // Obtener valores desde la base de datos
                String servidorPrincipal = cursor.getString(cursor.getColumnIndexOrThrow("PriSer"));
                String servidorSecundario = cursor.getString(cursor.getColumnIndexOrThrow("SegSer"));
                String fotoTamano = cursor.getString(cursor.getColumnIndexOrThrow("FotTam"));
                String macImpresora = cursor.getString(cursor.getColumnIndexOrThrow("Mac"));
                // Any stored value other than 1 gives false, including NULL, which getInt reads as
                // 0.
                boolean habilitarImpresion = cursor.getInt(cursor.getColumnIndexOrThrow("HabImp")) == 1;
                // Obtener endpoint de subida si existe
                String endpoint = "api/upload";
                try {
                    int columnIndex = cursor.getColumnIndex("UploadEndpoint");
                    if (columnIndex != -1 && !cursor.isNull(columnIndex)) {
                        endpoint = cursor.getString(columnIndex);
                    }
                } catch (Exception e) {
                }
                uploadEndpoint.setValue(endpoint);

                // Crear objeto de configuración
                ConfiguracionData config = new ConfiguracionData(
                    servidorPrincipal, 
                    servidorSecundario, 
                    fotoTamano, 
                    macImpresora, 
                    habilitarImpresion
                );
                
                configuracion.setValue(config);
            }
            // On an empty table nothing is published and no message is set, so the screen keeps
            // its previous values.
            cursor.close();
        } catch (Exception e) {
            // Also reached when db is still null because initializeDatabase was not called.
            mensaje.setValue("Error al cargar configuración: " + e.getMessage());
        }
    }

    /**
     * Pattern shared by the save methods. With no where clause, update returns the number of rows
     * in the table. So 0 means the table is empty, and the failure text is posted without a
     * reload. A result of 1 posts success and reloads.
     */
    public void guardarServidores(String servidorPrincipal, String servidorSecundario) {
        try {
            ContentValues values = new ContentValues();
            values.put("PriSer", servidorPrincipal);
            values.put("SegSer", servidorSecundario);
            
            int rowsAffected = db.update(
                "configuracion", 
                values, 
                null, 
                null
            );
            
            if (rowsAffected > 0) {
                mensaje.setValue("Configuración de servidores guardada");
                // The reload republishes the whole configuration, which the fragment's observer
                // copies back into every field.
                loadConfiguracion(); // Recargar datos
            } else {
                mensaje.setValue("No se pudo guardar la configuración de servidores");
            }
        } catch (Exception e) {
            mensaje.setValue("Error al guardar servidores: " + e.getMessage());
        }
    }

    /**
     * Same update-and-reload flow as guardarServidores, for the FotTam column only.
     */
    public void guardarFoto(String fotoTamano) {
        try {
            ContentValues values = new ContentValues();
            values.put("FotTam", fotoTamano);
            
            int rowsAffected = db.update(
                "configuracion", 
                values, 
                null, 
                null
            );
            
            if (rowsAffected > 0) {
                mensaje.setValue("Configuración de fotografía guardada");
                loadConfiguracion(); // Recargar datos
            } else {
                mensaje.setValue("No se pudo guardar la configuración de fotografía");
            }
        } catch (Exception e) {
            mensaje.setValue("Error al guardar configuración de fotografía: " + e.getMessage());
        }
    }

    /**
     * Same flow for the Mac column; an empty string is stored as is.
     */
    public void guardarMac(String macImpresora) {
        try {
            ContentValues values = new ContentValues();
            values.put("Mac", macImpresora);
            
            int rowsAffected = db.update(
                "configuracion", 
                values, 
                null, 
                null
            );
            
            if (rowsAffected > 0) {
                mensaje.setValue("Configuración de impresora guardada");
                loadConfiguracion(); // Recargar datos
            } else {
                mensaje.setValue("No se pudo guardar la configuración de impresora");
            }
        } catch (Exception e) {
            mensaje.setValue("Error al guardar configuración de impresora: " + e.getMessage());
        }
    }

    public void setHabilitarImpresion(boolean habilitar) {
        try {
            ContentValues values = new ContentValues();
            // Stored as 1 or 0 to match the == 1 test in loadConfiguracion.
            values.put("HabImp", habilitar ? 1 : 0);
            
            int rowsAffected = db.update(
                "configuracion", 
                values, 
                null, 
                null
            );
            
            if (rowsAffected > 0) {
                mensaje.setValue("Configuración de impresión actualizada");
                loadConfiguracion(); // Recargar datos
            } else {
                mensaje.setValue("No se pudo actualizar la configuración de impresión");
            }
        } catch (Exception e) {
            mensaje.setValue("Error al actualizar configuración de impresión: " + e.getMessage());
        }
    }

    /**
     * Restores the defaults: the same fixed address for both servers, FotTam "200x100", an empty
     * MAC and printing turned on.
     */
    public void reiniciarConfiguracion() {
        try {
            // Valores por defecto
            ContentValues values = new ContentValues();
            values.put("PriSer", "https://server.example/");
            values.put("SegSer", "https://server.example/");
            values.put("FotTam", "200x100");
            values.put("Mac", "");
            values.put("HabImp", 1);
            
            // Primero eliminamos todos los registros existentes
            db.delete("configuracion", null, null);
            
            // Luego insertamos la configuración por defecto
            long id = db.insert("configuracion", null, values);
            
            // Deleting before the insert leaves exactly one row, the shape the LIMIT 1 read and
            // whole-table updates expect. insert returns -1 when it fails.
            if (id != -1) {
                mensaje.setValue("Configuración reiniciada correctamente");
                loadConfiguracion(); // Recargar datos
            } else {
                mensaje.setValue("No se pudo reiniciar la configuración");
            }
        } catch (Exception e) {
            mensaje.setValue("Error al reiniciar configuración: " + e.getMessage());
        }
    }

    public LiveData<ConfiguracionData> getConfiguracion() {
        return configuracion;
    }

    public LiveData<String> getMensaje() {
        return mensaje;
    }

    /**
     * Same update flow for the UploadEndpoint column. uploadEndpoint is set directly here and then
     * set again by the reload. If the table has no such column, the update throws and only the
     * error text is published.
     */
    public void guardarUploadEndpoint(String endpoint) {
        try {
            ContentValues values = new ContentValues();
            values.put("UploadEndpoint", endpoint);
            
            int rowsAffected = db.update(
                "configuracion", 
                values, 
                null, 
                null
            );
            
            if (rowsAffected > 0) {
                mensaje.setValue("Configuración de endpoint guardada");
                uploadEndpoint.setValue(endpoint);
                loadConfiguracion(); // Recargar datos
            } else {
                mensaje.setValue("No se pudo guardar la configuración de endpoint");
            }
        } catch (Exception e) {
            mensaje.setValue("Error al guardar configuración de endpoint: " + e.getMessage());
        }
    }

    public LiveData<String> getUploadEndpoint() {
        return uploadEndpoint;
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // db is null when initializeDatabase never ran. The helper is closed after the database it
        // produced.
        if (db != null) {
            db.close();
        }
        if (dbHelper != null) {
            dbHelper.close();
        }
    }
}
