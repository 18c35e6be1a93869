/*
 * Downloads meter-reading work data from a server into local SQLite tables and publishes it to a
 * screen through LiveData. The server base address comes from the configuracion table via
 * initializeDatabase, so that call has to happen before any download builds a URL. cargarZonas
 * clears zones and routes, fetches zones and the indexation factor, and queues route, observation
 * and tariff downloads. cargarRecorrido then fetches the readings list for one zone and route,
 * picked from the lists that loadRutas produces. All network work shares one single-thread
 * executor, so a task queued from inside another task starts only after the running one finishes,
 * in queue order.
 */
package org.weltavo.lecturas.ui.descarga;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.weltavo.lecturas.data.DatabaseHelper;
import org.weltavo.lecturas.data.UserRepository;
import org.weltavo.lecturas.data.model.User;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Extends AndroidViewModel so the Application context is available to build the database helper
 * and user repository; instances live as long as the owning screen scope.
 */
public class DescargaViewModel extends AndroidViewModel {
    private static final String TAG = "DescargaViewModel";
    
    /**
     * Entries are "CodZon-DesZon" strings ordered by CodZon. For example, code 3 with name Norte
     * gives "3-Norte". Posted from the worker thread.
     */
    private final MutableLiveData<List<String>> zonasList = new MutableLiveData<>();
    /**
     * Route codes for the zone last passed to loadRutas, set on the calling thread.
     */
    private final MutableLiveData<List<String>> rutasList = new MutableLiveData<>();
    private final MutableLiveData<String> factorText = new MutableLiveData<>();
    /**
     * True while a cargarZonas or cargarRecorrido task runs; their finally blocks reset it to
     * false.
     */
    private final MutableLiveData<Boolean> isLoading = new MutableLiveData<>();
    /**
     * Status text for the user. Worker threads post it; only loadRutas sets it directly.
     */
    private final MutableLiveData<String> mensaje = new MutableLiveData<>();
    
    private DatabaseHelper dbHelper;
    /**
     * Replaced on every initializeDatabase call and shared by the main thread (loadRutas) and the
     * executor thread.
     */
    private SQLiteDatabase db;
    private UserRepository userRepository;
    /**
     * URLs are formed by appending a path such as "lecturacion/listaZona", so the stored value has
     * to end with a separator. It stays null when configuracion has no row; the concatenation then
     * starts with "null", and new URL rejects that with a MalformedURLException, which each
     * download catches.
     */
    private String serverUrl;
    /**
     * One worker thread runs tasks one at a time in submission order, so downloads never write to
     * db concurrently with each other.
     */
    private final ExecutorService executorService = Executors.newSingleThreadExecutor();

    /**
     * Only builds helpers; the database is not opened here, so db and serverUrl stay null until
     * initializeDatabase runs.
     */
    public DescargaViewModel(Application application) {
        super(application);
        dbHelper = new DatabaseHelper(application);
        userRepository = new UserRepository(application);
    }

    /**
     * Called by cargarZonas and cargarFactorText. Each call reopens db and re-reads serverUrl, so
     * a changed configuration row is picked up on the next download.
     */
    public void initializeDatabase() {
        db = dbHelper.getWritableDatabase();
        loadConfiguracion();
    }

    /**
     * If the table has no row, serverUrl keeps whatever value it already held.
     */
    private void loadConfiguracion() {
        try {
            Cursor cursor = db.rawQuery("SELECT PriSer FROM configuracion LIMIT 1", null);
            if (cursor.moveToFirst()) {
                serverUrl = cursor.getString(cursor.getColumnIndexOrThrow("PriSer"));
            }
            cursor.close();
        } catch (Exception e) {
            mensaje.postValue("Error al cargar configuración: " + e.getMessage());
        }
    }

    /**
     * Uses setValue, so it must be called on the main thread; all other work happens inside the
     * queued task.
     */
    public void cargarZonas() {
        isLoading.setValue(true);
        executorService.execute(() -> {
            try {
                User currentUser = userRepository.getLoggedInUser();
                if (currentUser != null) {
                    // Opens db and loads serverUrl on the worker thread before any URL below is
                    // built.
                    initializeDatabase();

                    // db was just opened by initializeDatabase, so this normally leaves it
                    // unchanged.
                    iniciarBaseDatos();
                    // Clearing happens before the download, so a failed zone download leaves zonas
                    // and rutas empty.
                    borrarDatos();

                    // These only queue tasks. The single thread is busy with this task, so
                    // observations and tariffs download after this task's finally block, behind
                    // the factor work done below.
                    cargarObservaciones(currentUser.getCodUsu());
                    cargarTarifarioCategoriasMedidas();


                    String urlString = serverUrl + "lecturacion/listaZona?codusu=" + currentUser.getCodUsu();
                    URL url = new URL(urlString);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("GET");
                    // Ten seconds each for connecting and for waiting on data.
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);

                    Log.d(TAG, urlString);


                    // This sends the request. Connection failures throw here and end in the catch
                    // block, which skips disconnect and the factor steps.
                    int responseCode = conn.getResponseCode();
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                        StringBuilder response = new StringBuilder();
                        String line;
                        // readLine drops line breaks, which the JSON parser does not need.
                        while ((line = reader.readLine()) != null) {
                            response.append(line);
                        }
                        reader.close();
                        

                        JSONObject jsonResponse = new JSONObject(response.toString());
                        Log.d(TAG, jsonResponse.toString());
                        // The server can answer 200 with an "errors" array; only the first entry's
                        // message is shown.
                        if (jsonResponse.has("errors")) {
                            String errorMsg = jsonResponse.getJSONArray("errors")
                                    .getJSONObject(0).getString("message");
                            mensaje.postValue("Error al descargar zonas: " + errorMsg);
                        } else {

                            // getJSONArray throws if "zonas" is absent; that is reported through
                            // the outer catch.
                            JSONArray zonas = jsonResponse.getJSONArray("zonas");
                            
                            for (int i = 0; i < zonas.length(); i++) {
                                JSONObject zona = zonas.getJSONObject(i);
                                String codZon = zona.getString("CodZon");
                                String desZon = zona.getString("DesZon");

                                // Queues one route download per zone. These run after this task
                                // ends, in zone order, so rutas is still empty when the zone list
                                // is posted below.
                                cargarRutas(codZon, currentUser.getCodUsu());
                                
                                ContentValues values = new ContentValues();
                                values.put("CodZon", codZon);
                                values.put("DesZon", desZon);
                                
                                db.insert("zonas", null, values);
                            }
                            
                            // The list is read back from the table rather than from the JSON, so
                            // it shows the stored rows sorted by CodZon.
                            loadZonasFromDB();
                            mensaje.postValue("Zonas y rutas descargadas correctamente");
                        }
                    } else {
                        mensaje.postValue("Error al descargar zonas: " + responseCode);
                    }
                    // Also reached on a non-200 code, so the factor is refreshed even when the
                    // zone download failed.
                    conn.disconnect();
                    // Runs synchronously on this thread; cargarFactorText then reads the row it
                    // just stored.
                    cargarFactor();
                    cargarFactorText();
                } else {
                    mensaje.postValue("Error: No hay usuario logueado");
                    // The finally block posts false again; the repeat has no further effect.
                    isLoading.postValue(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
                mensaje.postValue("Error al descargar zonas: " + e.getMessage());
                Log.e(TAG, "Error al descargar zonas", e);
            } finally {
                isLoading.postValue(false);
            }
        });
    }

    /**
     * Runs on the worker thread, hence postValue.
     */
    private void loadZonasFromDB() {
        List<String> zonas = new ArrayList<>();
        
        try {
            Cursor cursor = db.rawQuery("SELECT CodZon, DesZon FROM zonas ORDER BY CodZon", null);
            while (cursor.moveToNext()) {
                String codZon = cursor.getString(cursor.getColumnIndexOrThrow("CodZon"));
                String desZon = cursor.getString(cursor.getColumnIndexOrThrow("DesZon"));
                zonas.add(codZon + "-" + desZon);
            }
            cursor.close();
            zonasList.postValue(zonas);
        } catch (Exception e) {
            mensaje.postValue("Error al cargar zonas: " + e.getMessage());
        }
    }

    /**
     * Runs on the caller's thread with setValue, so call it from the main thread. It reads only
     * rows already stored, so calling it before the queued route downloads finish gives a partial
     * or empty list. If db is still null, the resulting exception is reported through mensaje.
     */
    public void loadRutas(String codZona) {
        List<String> rutas = new ArrayList<>();
        try {
            Cursor cursor = db.rawQuery("SELECT RutZon FROM rutas WHERE CodZon=? ORDER BY RutZon", 
                new String[]{codZona});
            while (cursor.moveToNext()) {
                String rutZon = cursor.getString(cursor.getColumnIndexOrThrow("RutZon"));
                rutas.add(rutZon);
            }
            cursor.close();
            rutasList.setValue(rutas);
        } catch (Exception e) {
            mensaje.setValue("Error al cargar rutas: " + e.getMessage());
        }
    }

    /**
     * Needs serverUrl already loaded by an earlier initializeDatabase; otherwise the URL is
     * rejected and the error is posted.
     */
    public void cargarRecorrido(String codZona, String rutZon) {
        isLoading.setValue(true);
        executorService.execute(() -> {
            try {
                String urlString = serverUrl + "lecturacion/listaRecorridoAviso?codZon=" + codZona + "&rutZon=" + rutZon;
                URL url = new URL(urlString);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);
                
                int responseCode = conn.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuilder response = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        response.append(line);
                    }
                    reader.close();
                    
                    JSONObject jsonResponse = new JSONObject(response.toString());

                    // Deletes only this zone and route's rows, keeping other pairs. The delete
                    // runs before the array is read, so a response without "recorridos" leaves
                    // this pair with no rows.
                    db.execSQL("DELETE FROM recorridos WHERE CodZon=? AND RutZon=?", new String[]{codZona, rutZon});
                    
                    // No "errors" check is made here; a body without the array throws into the
                    // catch.
                    for (int i = 0; i < jsonResponse.getJSONArray("recorridos").length(); i++) {
                        JSONObject recorrido = jsonResponse.getJSONArray("recorridos").getJSONObject(i);
                        ContentValues values = new ContentValues();
                        values.put("CodZon", codZona);
                        values.put("RutZon", rutZon);
                        // A missing key or a non-numeric value makes getInt or getString throw,
                        // which stops the loop. Rows already inserted stay, since no transaction
                        // wraps the loop.
                        values.put("RecPre", recorrido.getInt("RecPre"));
                        values.put("NomSoc", recorrido.getString("NomSoc"));
                        values.put("CodMed", recorrido.getInt("CodMed"));
                        values.put("SerMed", recorrido.getString("SerMed"));
                        values.put("CatSoc", recorrido.getString("CatSoc"));
                        values.put("DnuPre", recorrido.getString("DnuPre"));
                        values.put("RegSoc", recorrido.getInt("RegSoc"));
                        values.put("CubPre", recorrido.getString("CubPre"));
                        values.put("GriPre", recorrido.getString("GriPre"));
                        values.put("CodTco", recorrido.getString("CodTco"));
                        values.put("PadSoc", recorrido.getString("PadSoc"));
                        values.put("BenVej", recorrido.getString("BenVej"));
                        // Stores one more than the number of colon-separated parts. For example,
                        // "x:y" splits into 2 parts, giving 3. An empty string splits into one
                        // empty part, giving 2. Trailing empty parts are dropped, so "x:" also
                        // gives 2.
                        values.put("nmes", recorrido.getString("deudas").split(":").length + 1);
                        // Every downloaded row starts with a debt amount of zero.
                        values.put("ImpDeuda", 0.00d);
                        values.put("ProFueAgu", recorrido.getString("ProFueAgu"));
                        values.put("ResSocAmb", recorrido.getString("ResSocAmb"));
                        values.put("FlaLec", recorrido.getString("FlaLec"));
                        values.put("LacLec", recorrido.getString("LacLec"));
                        values.put("ConPro", recorrido.getString("ConPro"));
                        values.put("agua", recorrido.getString("agua"));
                        values.put("LimMed", recorrido.getString("LimMed"));
                        values.put("ObsLec", recorrido.getString("ObsLec"));
                        values.put("AfcFac", recorrido.getString("AfcFac"));
                        values.put("ObsSoc", recorrido.getString("ObsSoc"));
                        values.put("Corte", recorrido.getString("Corte"));
                        values.put("deudas", recorrido.getString("deudas"));
                        
                        db.insert("recorridos", null, values);
                    }
                    
                    // Reports the array length, not the number of inserts that succeeded.
                    mensaje.postValue("Se descargaron " + jsonResponse.getJSONArray("recorridos").length() + " recorridos");
                } else {
                    mensaje.postValue("Error al descargar recorridos: " + responseCode);
                }
                conn.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
                mensaje.postValue("Error al descargar recorridos: " + e.getMessage());
                Log.e(TAG, "Error al descargar recorridos", e);
            } finally {
                isLoading.postValue(false);
            }
        });
    }

    /**
     * Uses only postValue, so it can run on any thread. It reopens db and reloads serverUrl on
     * each call.
     */
    public void cargarFactorText() {
        initializeDatabase();
        try {
            // Only the first row is used; cargarFactor keeps at most one row by deleting before it
            // inserts.
            Cursor cursor = db.rawQuery("SELECT * FROM factor LIMIT 1", null);
            if (cursor.moveToFirst()) {
                String mes = cursor.getString(cursor.getColumnIndexOrThrow("mes"));
                double factor = cursor.getDouble(cursor.getColumnIndexOrThrow("factor"));
                factorText.postValue("Factor de indexacion: " + mes + " " + factor);
            } else {
                // Shown when cargarFactor stored nothing, for example when the response lacked
                // "factor".
                factorText.postValue("Factor de indexacion: No definido");
            }
            cursor.close();
        } catch (Exception e) {
            mensaje.postValue("Error al cargar factor: " + e.getMessage());
            factorText.postValue("Factor de indexacion: Error");
        }
    }

    public LiveData<List<String>> getZonasList() {
        return zonasList;
    }

    public LiveData<List<String>> getRutasList() {
        return rutasList;
    }

    public LiveData<String> getFactorText() {
        return factorText;
    }

    public LiveData<Boolean> getIsLoading() {
        return isLoading;
    }

    public LiveData<String> getMensaje() {
        return mensaje;
    }

    /**
     * Reopens only when db is missing or closed.
     */
    private void iniciarBaseDatos() {
        if (db == null || !db.isOpen()) {
            db = dbHelper.getWritableDatabase();
        }
    }

    /**
     * Leaves observaciones, tarifario and factor alone; their own loaders clear them only after a
     * successful response.
     */
    private void borrarDatos() {
        try {
            db.execSQL("DELETE FROM zonas");
            db.execSQL("DELETE FROM rutas");
            Log.d(TAG, "Datos de zonas y rutas eliminados correctamente");
        } catch (Exception e) {
            Log.e(TAG, "Error al borrar datos", e);
            mensaje.postValue("Error al borrar datos: " + e.getMessage());
        }
    }

    /**
     * Queued behind the calling task. Failures are only logged, never shown through mensaje.
     */
    private void cargarObservaciones(String codUsu) {
        executorService.execute(() -> {
            try {
                String urlString = serverUrl + "lecturacion/listaObservaciones?codusu=" + codUsu;
                URL url = new URL(urlString);
                Log.d(TAG, urlString);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);

                int responseCode = conn.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuilder response = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        response.append(line);
                    }
                    reader.close();

                    JSONObject jsonResponse = new JSONObject(response.toString());
                    if (jsonResponse.has("errors")) {
                        String errorMsg = jsonResponse.getJSONArray("errors")
                                .getJSONObject(0).getString("message");
                        Log.e(TAG, "Error al cargar observaciones: " + errorMsg);
                    } else {
                        // Cleared only after a 200 response with no "errors", so a failed download
                        // keeps the previous observations.
                        db.execSQL("DELETE FROM observaciones");

                        JSONArray observaciones = jsonResponse.getJSONArray("observaciones");
                        for (int i = 0; i < observaciones.length(); i++) {
                            JSONObject obs = observaciones.getJSONObject(i);
                            ContentValues values = new ContentValues();
                            // The JSON keys CodObl and DesObl are stored under the columns CodObs
                            // and DesObs.
                            values.put("CodObs", obs.getString("CodObl"));
                            values.put("DesObs", obs.getString("DesObl"));
                            values.put("ObsObl", obs.getString("ObsObl"));
                            db.insert("observaciones", null, values);
                        }
                        Log.d(TAG, "Observaciones cargadas correctamente");
                    }
                } else {
                    Log.e(TAG, "Error al cargar observaciones: " + responseCode);
                }
                conn.disconnect();
            } catch (Exception e) {
                Log.e(TAG, "Error al cargar observaciones", e);
            }
        });
    }

    private void cargarTarifarioCategoriasMedidas() {
        executorService.execute(() -> {
            try {
                String urlString = serverUrl + "lecturacion/tarifarioCategoriasMedidas";
                URL url = new URL(urlString);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);

                int responseCode = conn.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuilder response = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        response.append(line);
                    }
                    reader.close();

                    JSONObject jsonResponse = new JSONObject(response.toString());
                    if (jsonResponse.has("errors")) {
                        String errorMsg = jsonResponse.getJSONArray("errors")
                                .getJSONObject(0).getString("message");
                        Log.e(TAG, "Error al cargar tarifario: " + errorMsg);
                    } else {
                        // Cleared even when "tarifario" is absent, which leaves the table empty.
                        db.execSQL("DELETE FROM tarifario");


                        if (jsonResponse.has("tarifario")) {
                            JSONArray tarifario = jsonResponse.getJSONArray("tarifario");
                            for (int i = 0; i < tarifario.length(); i++) {
                                JSONObject cat = tarifario.getJSONObject(i);
                                ContentValues values = new ContentValues();
                                values.put("CodCat", cat.getString("CodCat"));
                                values.put("CfaTme", cat.getDouble("CfaTme"));
                                values.put("CflTme", cat.getDouble("CflTme"));
                                values.put("Cc1Tme", cat.getDouble("Cc1Tme"));
                                values.put("Cc2Tme", cat.getDouble("Cc2Tme"));
                                values.put("Cc3Tme", cat.getDouble("Cc3Tme"));
                                values.put("Cc4Tme", cat.getDouble("Cc4Tme"));
                                // SQLite has no boolean type, so the flag is stored as 1 or 0.
                                values.put("AplFacUfv", cat.getBoolean("AplFacUfv") ? 1 : 0);
                                db.insert("tarifario", null, values);
                            }
                        }
                        
                        Log.d(TAG, "Tarifario, categorías y medidas cargados correctamente");
                    }
                } else {
                    Log.e(TAG, "Error al cargar tarifario: " + responseCode);
                }
                conn.disconnect();
            } catch (Exception e) {
                Log.e(TAG, "Error al cargar tarifario", e);
            }
        });
    }

    /**
     * Makes the network call synchronously, so it has to run off the main thread. Here it is
     * called only from the cargarZonas task.
     */
    private void cargarFactor() {
        try {
            String urlString = serverUrl + "lecturacion/factorIndexacion";
            URL url = new URL(urlString);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);

            int responseCode = conn.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder response = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    response.append(line);
                }
                reader.close();

                JSONObject jsonResponse = new JSONObject(response.toString());
                if (jsonResponse.has("errors")) {
                    String errorMsg = jsonResponse.getJSONArray("errors")
                            .getJSONObject(0).getString("message");
                    Log.e(TAG, "Error al cargar factor: " + errorMsg);
                } else {
                    // Keeps at most one factor row.
                    db.execSQL("DELETE FROM factor");
                    
                    if (jsonResponse.has("factor")) {
                        ContentValues values = new ContentValues();
                        // Both values are read from the top level of the response. Only "factor"
                        // is checked for, so a missing "mes" throws after the delete and leaves
                        // the table empty.
                        values.put("mes", jsonResponse.getString("mes"));
                        values.put("factor", jsonResponse.getDouble("factor"));
                        db.insert("factor", null, values);
                    }
                    Log.d(TAG, "Factor cargado correctamente");
                }
            } else {
                Log.e(TAG, "Error al cargar factor: " + responseCode);
            }
            conn.disconnect();
        } catch (Exception e) {
            Log.e(TAG, "Error al cargar factor", e);
        }
    }

    /**
     * Queued once per zone. Rows are inserted without a delete because borrarDatos already emptied
     * rutas in the same cargarZonas run.
     */
    private void cargarRutas(String codZon, String codUsu) {
        executorService.execute(() -> {
            try {
                String urlString = serverUrl + "lecturacion/listaRuta?CodZon=" + codZon + "&codusu=" + codUsu;
                URL url = new URL(urlString);
                Log.d(TAG, urlString);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);

                int responseCode = conn.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuilder response = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        response.append(line);
                    }
                    reader.close();

                    JSONObject jsonResponse = new JSONObject(response.toString());
                    Log.d(TAG, jsonResponse.toString());
                    if (jsonResponse.has("errors")) {
                        String errorMsg = jsonResponse.getJSONArray("errors")
                                .getJSONObject(0).getString("message");
                        Log.e(TAG, "Error al cargar rutas: " + errorMsg);
                    } else {
                        JSONArray rutas = jsonResponse.getJSONArray("rutas");

                        for (int i = 0; i < rutas.length(); i++) {
                            JSONObject ruta = rutas.getJSONObject(i);
                            String rutZon = ruta.getString("RutZon");
                            
                            ContentValues values = new ContentValues();
                            values.put("CodZon", codZon);
                            values.put("RutZon", rutZon);
                            
                            // Stored with the zone code passed in, not a code from the response,
                            // so loadRutas can filter by the zone the user picked.
                            db.insert("rutas", null, values);
                        }
                        Log.d(TAG, "Rutas para zona " + codZon + " cargadas correctamente");
                    }
                } else {
                    Log.e(TAG, "Error al cargar rutas: " + responseCode);
                }
                conn.disconnect();
            } catch (Exception e) {
                Log.e(TAG, "Error al cargar rutas", e);
            }
        });
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Closing is queued behind the tasks already queued, so they still write to an open
        // database. The executor then stops accepting new tasks.
        executorService.execute(() -> {
            // db is still null if initializeDatabase never ran.
            if (db != null) {
                db.close();
            }
            if (dbHelper != null) {
                dbHelper.close();
            }
        });
        executorService.shutdown();
    }
}
