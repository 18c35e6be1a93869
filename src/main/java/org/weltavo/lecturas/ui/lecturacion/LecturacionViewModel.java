/*
 * Holds the state of the meter-reading screen over a local SQLite database. initializeDatabase
 * must run first: it opens db and reads the server URL and MAC that later queries and uploads use.
 * Zone, route and observation lists feed the pickers; cargarRegistro or buscarRegistro loads a
 * route's rowids into recorrido, and each move through it posts the customer, tariff and cleared
 * photo through LiveData. guardarLectura writes readings to lecturas, and sincronizar later sends
 * them and stamps FecSynLec; an empty or null FecSynLec marks a reading as unsent, which both
 * counters rely on.
 */
package org.weltavo.lecturas.ui.lecturacion;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.example.lecturas2.models.Factor;
import com.example.lecturas2.models.Tarifario;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

import org.json.JSONObject;
import org.weltavo.lecturas.data.DatabaseHelper;
import org.weltavo.lecturas.data.RegistroData;
import org.weltavo.lecturas.data.model.Observaciones;
import org.weltavo.lecturas.data.model.User;

/**
 * State of the reading screen. Local database work runs on the caller's (main) thread with
 * setValue; only sincronizar and subirImagen go to the single background thread.
 */
public class LecturacionViewModel extends AndroidViewModel {
    private static final String TAG = "LecturacionViewModel";

    private final MutableLiveData<List<String>> zonasList = new MutableLiveData<>();
    private final MutableLiveData<List<String>> rutasList = new MutableLiveData<>();
    private final MutableLiveData<List<String>> observacionesList = new MutableLiveData<>();
    private final MutableLiveData<RegistroData> registroData = new MutableLiveData<>();
    private final MutableLiveData<Tarifario> tarifarioData = new MutableLiveData<>();
    private final MutableLiveData<Factor> factorData = new MutableLiveData<>();
    /**
     * Consumption as text; it is empty whenever the typed or previous reading is not a number.
     */
    private final MutableLiveData<String> consumo = new MutableLiveData<>();
    /**
     * Spinner position chosen by filtrarObservacionesPorConsumo, an index into listaObservaciones.
     */
    private final MutableLiveData<Integer> observacionSeleccionada = new MutableLiveData<>();
    private final MutableLiveData<Uri> fotoUri = new MutableLiveData<>();
    /**
     * Number of lecturas rows not yet sent.
     */
    private final MutableLiveData<Integer> lecturasPendientes = new MutableLiveData<>();
    /**
     * Text of the form "Pendientes: x de y" for the route being walked.
     */
    private final MutableLiveData<String> lecturasPendientesPorLecturar = new MutableLiveData<>();
    /**
     * Status and error text; most methods here catch their failures and report them through it.
     */
    private final MutableLiveData<String> mensaje = new MutableLiveData<>();

    /** Same order as getObservacionesList(), so list index equals spinner position. */
    public List<Observaciones> listaObservaciones = new ArrayList<>();
    /**
     * Set by initializeDatabase; until then it is null.
     */
    public User user;

    private DatabaseHelper dbHelper;
    /**
     * Opened by initializeDatabase; every query method uses it, so that method must run before any
     * of them.
     */
    private SQLiteDatabase db;
    /**
     * Endpoint paths are appended with no separator, so the base must end in a slash for the
     * request URL to be well formed.
     */
    private String serverUrl;
    private String mac;
    /** The route being walked: its recorridos rowids ordered by RecPre, and the current position. */
    private String codZonaActual;
    private String rutZonActual;
    /**
     * Holds rowids, not rows, so each move re-reads the current row. cargarRuta clears and refills
     * it.
     */
    private final List<Long> recorrido = new ArrayList<>();
    /**
     * Index into recorrido. irARegistro only changes it to a position inside the list.
     */
    private int indiceActual = 0;
    /**
     * One thread runs sincronizar and subirImagen in turn, so an upload queued behind a sync waits
     * for it to end.
     */
    private final ExecutorService executorService = Executors.newSingleThreadExecutor();

    public LecturacionViewModel(Application application) {
        super(application);
        // Only the helper is created here; the database is opened later by initializeDatabase.
        dbHelper = new DatabaseHelper(application);
    }

    public void initializeDatabase() {
        // The first configuracion row supplies the base URL and the MAC; if the table is empty,
        // both stay null.
        db = dbHelper.getWritableDatabase();
        try {
            Cursor cursor = db.rawQuery("SELECT PriSer, Mac FROM configuracion LIMIT 1", null);
            if (cursor.moveToFirst()) {
                serverUrl = cursor.getString(cursor.getColumnIndexOrThrow("PriSer"));
                mac = cursor.getString(cursor.getColumnIndexOrThrow("Mac"));
            }
            cursor.close();
            // Read after the configuration query, so a failure there leaves user unset.
            user = dbHelper.getLoggedInUser();
        } catch (Exception e) {
            mensaje.setValue("Error al cargar configuración: " + e.getMessage());
        }
    }

    /** Entries "CodZon-DesZon" ordered by CodZon. */
    public void loadZonas() {
        List<String> zonas = new ArrayList<>();
        try {
            Cursor cursor = db.rawQuery("SELECT CodZon, DesZon FROM zonas ORDER BY CodZon", null);
            while (cursor.moveToNext()) {
                // Example: CodZon 1 with DesZon CENTRO gives 1-CENTRO.
                zonas.add(cursor.getString(0) + "-" + cursor.getString(1));
            }
            cursor.close();
            // Posted even when empty, so an observer drops the previous zone list.
            zonasList.setValue(zonas);
        } catch (Exception e) {
            mensaje.setValue("Error al cargar zonas: " + e.getMessage());
        }
    }

    public void loadRutas(String codZona) {
        List<String> rutas = new ArrayList<>();
        try {
            // Only the routes of the given zone, ordered by RutZon; a zone without routes posts an
            // empty list.
            Cursor cursor = db.rawQuery("SELECT RutZon FROM rutas WHERE CodZon=? ORDER BY RutZon",
                    new String[]{codZona});
            while (cursor.moveToNext()) {
                rutas.add(cursor.getString(0));
            }
            cursor.close();
            rutasList.setValue(rutas);
        } catch (Exception e) {
            mensaje.setValue("Error al cargar rutas: " + e.getMessage());
        }
    }

    /** Fills listaObservaciones and posts "CodObl-DesObl" in the same (download) order. */
    public void loadObservaciones() {
        List<Observaciones> lista = new ArrayList<>();
        List<String> textos = new ArrayList<>();
        try {
            // rowid order is the insertion order; both lists below are built from the same rows in
            // it, so one spinner position indexes both.
            Cursor cursor = db.rawQuery("SELECT CodObs, DesObs, ObsObl FROM observaciones ORDER BY rowid", null);
            while (cursor.moveToNext()) {
                Observaciones obs = new Observaciones(cursor.getInt(0), cursor.getString(1), cursor.getString(2));
                lista.add(obs);
                textos.add(obs.getCodObl() + "-" + obs.getDesObl());
            }
            cursor.close();
            // Both values are replaced only after the whole cursor is read, so after an error the
            // old list and spinner texts still match.
            listaObservaciones = lista;
            observacionesList.setValue(textos);
        } catch (Exception e) {
            mensaje.setValue("Error al cargar observaciones: " + e.getMessage());
        }
    }

    /** Loads the route's recorridos ordered by RecPre and shows the first one. */
    public void cargarRegistro(String codZona, String rutZon) {
        try {
            cargarRuta(codZona, rutZon);
            if (recorrido.isEmpty()) {
                // recorrido stays empty here, and the registro shown before is not replaced.
                mensaje.setValue("No hay registros en la ruta " + rutZon);
            } else {
                // A route always opens at its lowest RecPre, not where it was last left.
                mostrarRegistro(0);
            }
        } catch (Exception e) {
            mensaje.setValue("Error al cargar registro: " + e.getMessage());
        }
    }

    public void siguienteLectura() {
        irARegistro(indiceActual + 1, "No hay más registros en la ruta");
    }

    public void registroAnterior() {
        irARegistro(indiceActual - 1, "Es el primer registro de la ruta");
    }

    /** Shows recorrido[indice]; past either end of the route only the given message. */
    private void irARegistro(int indice, String fueraDeRuta) {
        // Example: on the last of 5 records indiceActual is 4, so siguienteLectura asks for 5;
        // that fails here, only the message is posted, and indiceActual stays 4.
        if (indice < 0 || indice >= recorrido.size()) {
            mensaje.setValue(fueraDeRuta);
            return;
        }
        try {
            mostrarRegistro(indice);
        } catch (Exception e) {
            mensaje.setValue("Error al cargar registro: " + e.getMessage());
        }
    }

    /** The first customer matching every non-empty criterion becomes current; its route is walked. */
    public void buscarRegistro(String registro, String codigo, String medidor) {
        try {
            // 1=1 lets each criterion be added with AND. With all three empty, the query matches
            // the first recorrido of the whole table.
            StringBuilder where = new StringBuilder("1=1");
            List<String> args = new ArrayList<>();
            if (!registro.isEmpty()) {
                where.append(" AND RegSoc=?");
                args.add(registro);
            }
            if (!codigo.isEmpty()) {
                where.append(" AND CubPre=?");
                args.add(codigo);
            }
            if (!medidor.isEmpty()) {
                where.append(" AND SerMed=?");
                args.add(medidor);
            }
            // Typed values are bound as arguments, not spliced into the SQL. Ties resolve to the
            // earliest customer in walking order.
            Cursor cursor = db.rawQuery("SELECT rowid, CodZon, RutZon FROM recorridos WHERE " + where
                    + " ORDER BY CodZon, RutZon, RecPre LIMIT 1", args.toArray(new String[0]));
            if (!cursor.moveToFirst()) {
                cursor.close();
                mensaje.setValue("No se encontró el registro");
                return;
            }
            long id = cursor.getLong(0);
            String codZona = cursor.getString(1);
            String rutZon = cursor.getString(2);
            cursor.close();
            // The whole route of the match is loaded, and the found rowid's position in it becomes
            // current, so next and previous continue from that customer.
            cargarRuta(codZona, rutZon);
            mostrarRegistro(recorrido.indexOf(id));
            // The route may differ from the one shown before, so its pending count is recomputed.
            comprobarPendientesLecturar();
        } catch (Exception e) {
            mensaje.setValue("Error al buscar registro: " + e.getMessage());
        }
    }

    public void actualizarConsumo(String lectura) {
        Integer valor = calcularConsumo(lectura);
        // An unusable reading, such as a blank field, posts an empty string rather than null.
        consumo.setValue(valor == null ? "" : String.valueOf(valor));
    }

    /** Selects the "meter turned over" observation (code 9) for a negative consumption, else index 0. */
    public void filtrarObservacionesPorConsumo(String lectura) {
        // Example: previous reading 1500 and typed 1420 give -80, so the entry with code 9 is
        // selected; typing 1600 gives 100 and index 0. With no entry of code 9, index 0 remains.
        Integer valor = calcularConsumo(lectura);
        int indice = 0;
        if (valor != null && valor < 0) {
            for (int i = 0; i < listaObservaciones.size(); i++) {
                if (listaObservaciones.get(i).getCodObl() == 9) {
                    indice = i;
                    break;
                }
            }
        }
        observacionSeleccionada.setValue(indice);
    }

    /** Typed reading less the current previous reading; null when either is not a number. */
    private Integer calcularConsumo(String lectura) {
        try {
            // Strips the label that mostrarRegistro adds, so "Lectura Anterior: 1500" yields 1500.
            // No current registro, a non-numeric text or an out-of-range number all land in the
            // catch and give null.
            int anterior = Integer.parseInt(registroData.getValue().getLecturaAnterior()
                    .replace("Lectura Anterior: ", "").trim());
            return Integer.parseInt(lectura.trim()) - anterior;
        } catch (Exception e) {
            return null;
        }
    }

    public Tarifario obtenerTarifario(String catSoc) {
        // Gives null when the category has no row. Unlike the loaders, it lets database errors
        // reach its caller.
        Tarifario tarifario = null;
        Cursor cursor = db.rawQuery("SELECT * FROM tarifario WHERE CodCat=? LIMIT 1", new String[]{catSoc});
        if (cursor.moveToFirst()) {
            tarifario = new Tarifario();
            tarifario.setCodCat(cursor.getString(cursor.getColumnIndexOrThrow("CodCat")));
            tarifario.setCfaTme(cursor.getDouble(cursor.getColumnIndexOrThrow("CfaTme")));
            tarifario.setCflTme(cursor.getDouble(cursor.getColumnIndexOrThrow("CflTme")));
            tarifario.setCc1Tme(cursor.getDouble(cursor.getColumnIndexOrThrow("Cc1Tme")));
            tarifario.setCc2Tme(cursor.getDouble(cursor.getColumnIndexOrThrow("Cc2Tme")));
            tarifario.setCc3Tme(cursor.getDouble(cursor.getColumnIndexOrThrow("Cc3Tme")));
            tarifario.setCc4Tme(cursor.getDouble(cursor.getColumnIndexOrThrow("Cc4Tme")));
            tarifario.setAplFacUfv(cursor.getInt(cursor.getColumnIndexOrThrow("AplFacUfv")));
        }
        cursor.close();
        return tarifario;
    }

    /**
     * Stores the reading in lecturas, replacing an unsent earlier reading of the same customer,
     * marks it on the registro and refreshes both counters.
     */
    public void guardarLectura(String lecturaActual, String observacion, RegistroData registro) {
        try {
            // The row is read again by RegSoc, so zone, route, position and previous reading come
            // from the database, not from the displayed strings.
            Cursor cursor = db.rawQuery("SELECT * FROM recorridos WHERE RegSoc=? LIMIT 1",
                    new String[]{registro.getSocio()});
            if (!cursor.moveToFirst()) {
                cursor.close();
                mensaje.setValue("No se encontró el registro " + registro.getSocio());
                return;
            }
            // A non-numeric reading throws here, before anything is deleted or inserted, and
            // becomes the error mensaje.
            int lecAct = Integer.parseInt(lecturaActual.trim());
            int lanLec = cursor.getInt(cursor.getColumnIndexOrThrow("LacLec"));
            String fecha = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault()).format(new Date());
            Uri foto = fotoUri.getValue();

            ContentValues values = new ContentValues();
            values.put("RegSoc", cursor.getLong(cursor.getColumnIndexOrThrow("RegSoc")));
            values.put("CodZon", cursor.getString(cursor.getColumnIndexOrThrow("CodZon")));
            values.put("RutZon", cursor.getString(cursor.getColumnIndexOrThrow("RutZon")));
            values.put("RecPre", cursor.getInt(cursor.getColumnIndexOrThrow("RecPre")));
            values.put("lanLec", lanLec);
            values.put("LecAct", lecAct);
            values.put("codMed", cursor.getString(cursor.getColumnIndexOrThrow("CodMed")));
            values.put("fltLec", cursor.getString(cursor.getColumnIndexOrThrow("FlaLec")));
            // Example: LacLec 1500 and reading 1540 store ConLec 40; a lower reading stores a
            // negative value.
            values.put("ConLec", lecAct - lanLec);
            // Keeps the text before the first dash, so an entry built as CodObl-DesObl stores only
            // its code; text without a dash is stored whole.
            values.put("CodObl", observacion.split("-")[0]);
            values.put("conpro", cursor.getInt(cursor.getColumnIndexOrThrow("ConPro")));
            values.put("FecLec", fecha);
            values.put("FotoUri", foto != null ? foto.toString() : null);
            // An empty FecSynLec keeps the row in the unsent count and in the next sincronizar.
            values.put("FecSynLec", "");
            cursor.close();

            // Removing the customer's unsent rows first leaves at most one unsent reading per
            // customer; rows already sent stay.
            db.delete("lecturas", "RegSoc=? AND (FecSynLec IS NULL OR FecSynLec='')",
                    new String[]{registro.getSocio()});
            db.insert("lecturas", null, values);

            // The passed registro is changed in place; registroData is not set again here.
            registro.setLecturaRegistrada(lecAct);
            registro.setObservacionRegistrada(observacion);
            registro.setFechaRegistro(fecha);
            comprobarSincronizadas();
            comprobarPendientesLecturar();
        } catch (Exception e) {
            mensaje.setValue("Error al guardar lectura: " + e.getMessage());
        }
    }

    public void comprobarSincronizadas() {
        try {
            lecturasPendientes.setValue(contarNoEnviadas());
        } catch (Exception e) {
            mensaje.setValue("Error al contar lecturas: " + e.getMessage());
        }
    }

    public void comprobarPendientesLecturar() {
        try {
            lecturasPendientesPorLecturar.setValue(textoPendientesLecturar());
        } catch (Exception e) {
            mensaje.setValue("Error al contar pendientes: " + e.getMessage());
        }
    }

    private int contarNoEnviadas() {
        // Uses the same unsent condition as sincronizar, so after a sync with no errors it gives 0
        // unless readings were saved in the meantime.
        Cursor cursor = db.rawQuery(
                "SELECT COUNT(*) FROM lecturas WHERE FecSynLec IS NULL OR FecSynLec=''", null);
        cursor.moveToFirst();
        int total = cursor.getInt(0);
        cursor.close();
        return total;
    }

    /** "Pendientes: x de y" for the current route: customers without any reading, of all. */
    private String textoPendientesLecturar() {
        // NOT EXISTS gives 1 for each route customer with no lecturas row, sent or not, so SUM
        // counts the unread: 12 customers, 3 read, gives "Pendientes: 9 de 12". With no route
        // loaded, the arguments become the text null and match nothing, and SUM's NULL reads as 0.
        Cursor cursor = db.rawQuery("SELECT COUNT(*), SUM(NOT EXISTS (SELECT 1 FROM lecturas l WHERE l.RegSoc=r.RegSoc)) "
                + "FROM recorridos r WHERE r.CodZon=? AND r.RutZon=?",
                new String[]{String.valueOf(codZonaActual), String.valueOf(rutZonActual)});
        cursor.moveToFirst();
        String texto = "Pendientes: " + cursor.getInt(1) + " de " + cursor.getInt(0);
        cursor.close();
        return texto;
    }

    /** POSTs every unsent reading as JSON; each accepted one gets its FecSynLec set. */
    public void sincronizar() {
        executorService.execute(() -> {
            int enviadas = 0;
            String resultado;
            try {
                // All unsent rows are read into memory before the first request is made.
                List<Long> ids = new ArrayList<>();
                List<JSONObject> lecturas = new ArrayList<>();
                Cursor cursor = db.rawQuery(
                        "SELECT rowid, * FROM lecturas WHERE FecSynLec IS NULL OR FecSynLec=''", null);
                while (cursor.moveToNext()) {
                    JSONObject json = new JSONObject();
                    // Column 0 is the rowid, left out of the JSON and used only to mark the row.
                    // The other columns keep their SQLite types, so NULL becomes JSON null and
                    // integers stay numbers.
                    for (int i = 1; i < cursor.getColumnCount(); i++) {
                        switch (cursor.getType(i)) {
                            case Cursor.FIELD_TYPE_NULL: json.put(cursor.getColumnName(i), JSONObject.NULL); break;
                            case Cursor.FIELD_TYPE_INTEGER: json.put(cursor.getColumnName(i), cursor.getLong(i)); break;
                            case Cursor.FIELD_TYPE_FLOAT: json.put(cursor.getColumnName(i), cursor.getDouble(i)); break;
                            default: json.put(cursor.getColumnName(i), cursor.getString(i));
                        }
                    }
                    ids.add(cursor.getLong(0));
                    lecturas.add(json);
                }
                cursor.close();

                for (int i = 0; i < lecturas.size(); i++) {
                    // Each row is stamped right after the server accepts it. An error ends the
                    // loop with the earlier rows marked sent and the rest left for the next sync.
                    enviar(serverUrl + "lecturacion/registrarLectura", "application/json; charset=utf-8",
                            lecturas.get(i).toString().getBytes(StandardCharsets.UTF_8));
                    ContentValues values = new ContentValues();
                    values.put("FecSynLec", new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault()).format(new Date()));
                    db.update("lecturas", values, "rowid=?", new String[]{String.valueOf(ids.get(i))});
                    enviadas++;
                }
                resultado = "Se sincronizaron " + enviadas + " lecturas";
            } catch (Exception e) {
                Log.e(TAG, "Error al sincronizar", e);
                // enviadas tells how many readings got through before the error.
                resultado = "Error al sincronizar (" + enviadas + " enviadas): " + e.getMessage();
            }
            try {
                // postValue is used because this runs on the executor thread; the counters are
                // refreshed after success and failure alike.
                lecturasPendientes.postValue(contarNoEnviadas());
                lecturasPendientesPorLecturar.postValue(textoPendientesLecturar());
            } catch (Exception e) {
                Log.e(TAG, "Error al contar lecturas", e);
            }
            // The message goes last, so the counters are current when it shows.
            mensaje.postValue(resultado);
        });
    }

    /** POSTs the file as multipart/form-data (part "imagen"); the callback runs on the main thread. */
    public void subirImagen(String path, Consumer<Boolean> callback) {
        executorService.execute(() -> {
            boolean exito;
            try {
                File archivo = new File(path);
                // The timestamp makes the boundary differ from one upload to the next.
                String boundary = "----LecturasBoundary" + System.currentTimeMillis();
                ByteArrayOutputStream cuerpo = new ByteArrayOutputStream();
                // Part header, file bytes and closing delimiter are assembled in memory, so the
                // whole image is held at once before sending.
                cuerpo.write(("--" + boundary + "\r\n"
                        + "Content-Disposition: form-data; name=\"imagen\"; filename=\"" + archivo.getName() + "\"\r\n"
                        + "Content-Type: image/jpeg\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                try (InputStream in = new FileInputStream(archivo)) {
                    byte[] buffer = new byte[8192];
                    int leidos;
                    while ((leidos = in.read(buffer)) != -1) {
                        cuerpo.write(buffer, 0, leidos);
                    }
                }
                // The closing delimiter is the boundary followed by two dashes, as multipart
                // syntax requires.
                cuerpo.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
                enviar(serverUrl + "api/upload", "multipart/form-data; boundary=" + boundary, cuerpo.toByteArray());
                exito = true;
            } catch (Exception e) {
                Log.e(TAG, "Error al subir imagen", e);
                exito = false;
            }
            // Copied into a final local so the lambda can capture it.
            boolean resultado = exito;
            new Handler(Looper.getMainLooper()).post(() -> callback.accept(resultado));
        });
    }

    /** POSTs the body; throws unless the answer is HTTP 200 without an "errors" key. */
    private void enviar(String urlString, String contentType, byte[] cuerpo) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(urlString).openConnection();
        try {
            conn.setRequestMethod("POST");
            // Connecting and reading each give up after 10 seconds, and the exception counts as
            // failure in both callers.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", contentType);
            try (OutputStream os = conn.getOutputStream()) {
                os.write(cuerpo);
            }
            int responseCode = conn.getResponseCode();
            // Any other status, other 2xx codes included, counts as failure.
            if (responseCode != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + responseCode);
            }
            StringBuilder response = new StringBuilder();
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    response.append(line);
                }
            }
            // A reply that is not a JSON object throws here, so a 200 answer must still carry
            // valid JSON.
            JSONObject json = new JSONObject(response.toString());
            if (json.has("errors")) {
                // Only the first error's message is reported.
                throw new IOException(json.getJSONArray("errors").getJSONObject(0).getString("message"));
            }
        } finally {
            conn.disconnect();
        }
    }

    /** Makes the route the one walked, from its start, and posts the factor that its receipts use. */
    private void cargarRuta(String codZona, String rutZon) {
        codZonaActual = codZona;
        rutZonActual = rutZon;
        recorrido.clear();
        // The position resets before the rows are read; each caller then chooses which index to
        // show.
        indiceActual = 0;
        Cursor cursor = db.rawQuery("SELECT rowid FROM recorridos WHERE CodZon=? AND RutZon=? ORDER BY RecPre",
                new String[]{codZona, rutZon});
        while (cursor.moveToNext()) {
            recorrido.add(cursor.getLong(0));
        }
        cursor.close();

        Factor factor = null;
        // The factor is the first row of its table, whatever the route; null is posted when the
        // table is empty.
        Cursor f = db.rawQuery("SELECT * FROM factor LIMIT 1", null);
        if (f.moveToFirst()) {
            factor = new Factor();
            factor.setFecha(f.getString(f.getColumnIndexOrThrow("fecha")));
            factor.setFechaa(f.getString(f.getColumnIndexOrThrow("fechaa")));
            factor.setMes(f.getString(f.getColumnIndexOrThrow("mes")));
            factor.setFactor(f.getDouble(f.getColumnIndexOrThrow("factor")));
            factor.setMonto(f.getString(f.getColumnIndexOrThrow("monto")));
            factor.setMontoa(f.getString(f.getColumnIndexOrThrow("montoa")));
        }
        f.close();
        factorData.setValue(factor);
    }

    /** Makes recorrido[indice] current: posts its RegistroData and tarifario. */
    private void mostrarRegistro(int indice) {
        // indice must lie inside recorrido: irARegistro checks it, cargarRegistro only passes 0
        // for a non-empty route, and buscarRegistro's rowid comes from the same route query.
        indiceActual = indice;
        Cursor c = db.rawQuery("SELECT * FROM recorridos WHERE rowid=?",
                new String[]{String.valueOf(recorrido.get(indice))});
        c.moveToFirst();
        RegistroData r = new RegistroData();
        r.setSocio(c.getString(c.getColumnIndexOrThrow("RegSoc")));
        r.setNomSoc(c.getString(c.getColumnIndexOrThrow("NomSoc")));
        r.setCategoria(c.getString(c.getColumnIndexOrThrow("CatSoc")));
        r.setMedidor("Medidor: " + c.getString(c.getColumnIndexOrThrow("SerMed")));
        // The labels are baked into the values here; calcularConsumo strips this one off again, so
        // the two must change together.
        r.setLecturaAnterior("Lectura Anterior: " + c.getInt(c.getColumnIndexOrThrow("LacLec")));
        r.setFechaLecAnt(c.getString(c.getColumnIndexOrThrow("FlaLec")));
        r.setDireccion(c.getString(c.getColumnIndexOrThrow("DnuPre")));
        r.setZonaRuta("Zona: " + c.getString(c.getColumnIndexOrThrow("CodZon"))
                + "  Ruta: " + c.getString(c.getColumnIndexOrThrow("RutZon"))
                + "  Recorrido: " + c.getString(c.getColumnIndexOrThrow("RecPre")));
        r.setZonaCodigo("Código: " + c.getString(c.getColumnIndexOrThrow("CubPre")));
        r.setCubPre(c.getString(c.getColumnIndexOrThrow("CubPre")));
        r.setDeudas(c.getString(c.getColumnIndexOrThrow("deudas")));
        r.setCorte(c.getString(c.getColumnIndexOrThrow("Corte")));
        r.setObsSoc(c.getString(c.getColumnIndexOrThrow("ObsSoc")));
        r.setProFueAgu(c.getDouble(c.getColumnIndexOrThrow("ProFueAgu")));
        r.setResSocAmb(c.getDouble(c.getColumnIndexOrThrow("ResSocAmb")));
        r.setAfcFac(c.getDouble(c.getColumnIndexOrThrow("AfcFac")));
        r.setBenVej(c.getDouble(c.getColumnIndexOrThrow("BenVej")));
        r.setAgua(c.getInt(c.getColumnIndexOrThrow("agua")));
        r.setConPro(c.getInt(c.getColumnIndexOrThrow("ConPro")));
        r.setLimMed(c.getString(c.getColumnIndexOrThrow("LimMed")));
        c.close();

        // The customer's latest stored reading, if any, with its observation text.
        Cursor l = db.rawQuery("SELECT l.LecAct, l.CodObl, l.FotoUri, l.FecLec, o.DesObs FROM lecturas l "
                + "LEFT JOIN observaciones o ON CAST(o.CodObs AS INTEGER)=CAST(l.CodObl AS INTEGER) "
                + "WHERE l.RegSoc=? ORDER BY l.rowid DESC LIMIT 1", new String[]{r.getSocio()});
        if (l.moveToFirst()) {
            r.setLecturaRegistrada(l.getInt(0));
            // A reading without a code leaves the observation unset.
            if (!l.isNull(1)) {
                r.setObservacionRegistrada(l.getString(1) + "-" + l.getString(4));
            }
            r.setFotoRegistrada(l.getString(2));
            r.setFechaRegistro(l.getString(3));
        }
        l.close();

        // A new customer starts without the previous customer's photo.
        fotoUri.setValue(null);
        // The tariff is posted before the registro, so an observer of registroData already finds
        // the matching tariff.
        tarifarioData.setValue(obtenerTarifario(r.getCategoria()));
        registroData.setValue(r);
    }

    public LiveData<List<String>> getZonasList() {
        return zonasList;
    }

    public LiveData<List<String>> getRutasList() {
        return rutasList;
    }

    public LiveData<List<String>> getObservacionesList() {
        return observacionesList;
    }

    public LiveData<RegistroData> getRegistroData() {
        return registroData;
    }

    public LiveData<Tarifario> getTarifarioData() {
        return tarifarioData;
    }

    public LiveData<Factor> getFactorData() {
        return factorData;
    }

    public LiveData<String> getConsumo() {
        return consumo;
    }

    public LiveData<Integer> getObservacionSeleccionada() {
        return observacionSeleccionada;
    }

    public LiveData<Uri> getFotoUri() {
        return fotoUri;
    }

    public void setFotoUri(Uri uri) {
        // Read by guardarLectura when saving; mostrarRegistro clears it on every move.
        fotoUri.setValue(uri);
    }

    public LiveData<Integer> getLecturasPendientes() {
        return lecturasPendientes;
    }

    public LiveData<String> getLecturasPendientesPorLecturar() {
        return lecturasPendientesPorLecturar;
    }

    public LiveData<String> getMensaje() {
        return mensaje;
    }

    public String getCurrentMac() {
        // Null until initializeDatabase finds a configuracion row.
        return mac;
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // shutdown lets tasks already queued run but accepts no new ones.
        executorService.shutdown();
        if (db != null) {
            db.close();
        }
        if (dbHelper != null) {
            dbHelper.close();
        }
    }
}
