/*
 * Servidor de reemplazo (stand-in) del servidor REST de la cooperativa.
 * Escrito para las pruebas y las ejecuciones locales de este proyecto; NO se empaqueta en la app.
 * Lee sus datos de un archivo JSON (stubs/server/datos.json) y responde calculando cada respuesta
 * a partir de esos datos y de la peticion. Escucha solo en 127.0.0.1.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CooperativaServer {

    private final HttpServer server;
    private final ExecutorService executor;
    private final JSONObject datos;
    private final File carpetaImagenes;
    private final List<JSONObject> lecturas = new ArrayList<>();
    private volatile PrintStream salida; // si no es null, cada lectura recibida se imprime aqui

    private CooperativaServer(HttpServer server, JSONObject datos, File carpetaImagenes) {
        this.server = server;
        this.datos = datos;
        this.carpetaImagenes = carpetaImagenes;
        this.executor = Executors.newFixedThreadPool(4);
    }

    /** Arranca el servidor en 127.0.0.1:port (0 = cualquier puerto libre). */
    public static CooperativaServer start(int port, File datos, File carpetaImagenes) throws IOException {
        JSONObject json;
        try {
            json = new JSONObject(new String(Files.readAllBytes(datos.toPath()), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException("datos.json invalido: " + e.getMessage(), e);
        }
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        CooperativaServer s = new CooperativaServer(http, json, carpetaImagenes);
        http.createContext("/", s::atender);
        http.setExecutor(s.executor);
        http.start();
        return s;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    /** Copia de las lecturas recibidas hasta ahora. */
    public List<JSONObject> getLecturas() {
        List<JSONObject> copia = new ArrayList<>();
        synchronized (lecturas) {
            for (JSONObject l : lecturas) {
                try {
                    copia.add(new JSONObject(l.toString()));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return copia;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    // ---------------------------------------------------------------- peticiones

    private void atender(HttpExchange ex) throws IOException {
        String respuesta;
        try {
            respuesta = responder(ex);
        } catch (Exception e) {
            respuesta = error("Error interno: " + e);
        }
        byte[] bytes = respuesta.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
        ex.close();
    }

    private String responder(HttpExchange ex) throws Exception {
        String metodo = ex.getRequestMethod();
        String ruta = ex.getRequestURI().getPath();
        while (ruta.startsWith("/")) {
            ruta = ruta.substring(1);
        }
        Map<String, String> p = parametros(ex.getRequestURI().getRawQuery());
        byte[] cuerpo;
        try (InputStream in = ex.getRequestBody()) {
            cuerpo = in.readAllBytes();
        }

        if ("GET".equals(metodo)) {
            switch (ruta) {
                case "lecturacion/inicioSesion": return inicioSesion(p);
                case "lecturacion/listaZona": return listaZona(p);
                case "lecturacion/listaRuta": return listaRuta(p);
                case "lecturacion/listaObservaciones":
                    return new JSONObject().put("observaciones", datos.getJSONArray("observaciones")).toString();
                case "lecturacion/tarifarioCategoriasMedidas":
                    return new JSONObject().put("tarifario", datos.getJSONArray("tarifario")).toString();
                case "lecturacion/factorIndexacion": return datos.getJSONObject("factor").toString();
                case "lecturacion/listaRecorridoAviso": return listaRecorridoAviso(p);
                default: break;
            }
        } else if ("POST".equals(metodo)) {
            switch (ruta) {
                case "lecturacion/registrarLectura": return registrarLectura(cuerpo);
                case "api/upload": return upload(ex.getRequestHeaders().getFirst("Content-Type"), cuerpo);
                default: break;
            }
        }
        return error("Ruta no encontrada: " + metodo + " /" + ruta);
    }

    private String inicioSesion(Map<String, String> p) throws Exception {
        String nom = p.get("NomUsu");
        String cla = p.get("ClaUsu");
        if (nom == null || cla == null) {
            return error("Faltan los parametros NomUsu y ClaUsu");
        }
        JSONArray usuarios = datos.getJSONArray("usuarios");
        for (int i = 0; i < usuarios.length(); i++) {
            JSONObject u = usuarios.getJSONObject(i);
            if (md5(u.getString("nombre").toLowerCase()).equalsIgnoreCase(nom.trim())
                    && md5(u.getString("clave").toLowerCase()).equalsIgnoreCase(cla.trim())) {
                JSONObject f = new JSONObject();
                f.put("CodUsu", u.getString("CodUsu"));
                f.put("IniPer", u.getString("IniPer"));
                f.put("NomPer", u.getString("NomPer"));
                f.put("CodPer", u.getString("CodPer"));
                return new JSONObject().put("estatus", true).put("funcionario", new JSONArray().put(f)).toString();
            }
        }
        return new JSONObject().put("estatus", false).toString();
    }

    private String listaZona(Map<String, String> p) throws JSONException {
        String codUsu = p.get("codusu");
        if (codUsu == null) {
            return error("Falta el parametro codusu");
        }
        if (buscarUsuario(codUsu) == null) {
            return error("Usuario desconocido: " + codUsu);
        }
        JSONArray zonas = new JSONArray();
        JSONArray todas = datos.getJSONArray("zonas");
        for (int i = 0; i < todas.length(); i++) {
            JSONObject z = todas.getJSONObject(i);
            if (contiene(z.getJSONArray("usuarios"), codUsu)) {
                zonas.put(new JSONObject().put("CodZon", z.getString("CodZon")).put("DesZon", z.getString("DesZon")));
            }
        }
        return new JSONObject().put("zonas", zonas).toString();
    }

    private String listaRuta(Map<String, String> p) throws JSONException {
        String codZon = p.get("CodZon");
        String codUsu = p.get("codusu");
        if (codZon == null || codUsu == null) {
            return error("Faltan los parametros CodZon y codusu");
        }
        if (buscarUsuario(codUsu) == null) {
            return error("Usuario desconocido: " + codUsu);
        }
        JSONObject z = buscarZona(codZon);
        if (z == null || !contiene(z.getJSONArray("usuarios"), codUsu)) {
            return error("Zona desconocida: " + codZon);
        }
        JSONArray rutas = new JSONArray();
        JSONArray r = z.getJSONArray("rutas");
        for (int i = 0; i < r.length(); i++) {
            rutas.put(new JSONObject().put("RutZon", r.getString(i)));
        }
        return new JSONObject().put("rutas", rutas).toString();
    }

    private String listaRecorridoAviso(Map<String, String> p) throws JSONException {
        String codZon = p.get("codZon");
        String rutZon = p.get("rutZon");
        if (codZon == null || rutZon == null) {
            return error("Faltan los parametros codZon y rutZon");
        }
        JSONObject z = buscarZona(codZon);
        if (z == null) {
            return error("Zona desconocida: " + codZon);
        }
        if (!contiene(z.getJSONArray("rutas"), rutZon)) {
            return error("Ruta desconocida: " + rutZon + " en la zona " + codZon);
        }
        List<JSONObject> lista = new ArrayList<>();
        JSONArray todos = datos.getJSONArray("recorridos");
        for (int i = 0; i < todos.length(); i++) {
            JSONObject c = todos.getJSONObject(i);
            if (String.valueOf(c.get("CodZon")).equals(codZon) && String.valueOf(c.get("RutZon")).equals(rutZon)) {
                JSONObject r = new JSONObject();
                Iterator<String> claves = c.keys();
                while (claves.hasNext()) {
                    String k = claves.next();
                    if (!k.equals("CodZon") && !k.equals("RutZon")) {
                        r.put(k, c.get(k));
                    }
                }
                lista.add(r);
            }
        }
        Collections.sort(lista, Comparator.comparingInt(o -> o.optInt("RecPre")));
        return new JSONObject().put("recorridos", new JSONArray(lista)).toString();
    }

    private String registrarLectura(byte[] cuerpo) throws JSONException {
        JSONObject lectura;
        try {
            lectura = new JSONObject(new String(cuerpo, StandardCharsets.UTF_8));
        } catch (JSONException e) {
            return error("JSON invalido: " + e.getMessage());
        }
        Object regSoc = lectura.opt("RegSoc");
        Object lecAct = lectura.opt("LecAct");
        if (regSoc == null || regSoc == JSONObject.NULL || lecAct == null || lecAct == JSONObject.NULL) {
            return error("La lectura debe tener RegSoc y LecAct");
        }
        if (buscarSocio(String.valueOf(regSoc).trim()) == null) {
            return error("Socio desconocido: RegSoc " + regSoc);
        }
        synchronized (lecturas) {
            lecturas.add(lectura);
        }
        PrintStream out = salida;
        if (out != null) {
            out.println("Lectura recibida: " + lectura);
        }
        return new JSONObject().put("estatus", true).toString();
    }

    private String upload(String contentType, byte[] cuerpo) throws IOException, JSONException {
        String boundary = null;
        if (contentType != null && contentType.toLowerCase().startsWith("multipart/form-data")) {
            for (String parte : contentType.split(";")) {
                parte = parte.trim();
                if (parte.toLowerCase().startsWith("boundary=")) {
                    boundary = parte.substring(9).replace("\"", "");
                }
            }
        }
        if (boundary == null || boundary.isEmpty()) {
            return error("Se esperaba multipart/form-data con boundary");
        }
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] crlfDelim = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] finCab = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);

        int pos = indexOf(cuerpo, delim, 0);
        while (pos >= 0) {
            int inicio = pos + delim.length;
            if (inicio + 1 < cuerpo.length && cuerpo[inicio] == '-' && cuerpo[inicio + 1] == '-') {
                break; // delimitador final
            }
            if (inicio + 1 < cuerpo.length && cuerpo[inicio] == '\r' && cuerpo[inicio + 1] == '\n') {
                inicio += 2;
            }
            int fin = indexOf(cuerpo, crlfDelim, inicio);
            if (fin < 0) {
                break;
            }
            int finCabeceras = indexOf(cuerpo, finCab, inicio);
            if (finCabeceras >= 0 && finCabeceras < fin) {
                String cabeceras = new String(cuerpo, inicio, finCabeceras - inicio, StandardCharsets.UTF_8);
                String disposicion = null;
                for (String linea : cabeceras.split("\r\n")) {
                    if (linea.toLowerCase().startsWith("content-disposition:")) {
                        disposicion = linea;
                    }
                }
                if (disposicion != null && "imagen".equals(atributo(disposicion, "name"))) {
                    String nombre = atributo(disposicion, "filename");
                    if (nombre != null) {
                        nombre = nombre.substring(Math.max(nombre.lastIndexOf('/'), nombre.lastIndexOf('\\')) + 1);
                    }
                    if (nombre == null || nombre.isEmpty() || nombre.equals(".") || nombre.equals("..")) {
                        return error("La parte imagen no tiene nombre de archivo");
                    }
                    if (!carpetaImagenes.isDirectory() && !carpetaImagenes.mkdirs()) {
                        return error("No se pudo crear la carpeta " + carpetaImagenes);
                    }
                    int desde = finCabeceras + finCab.length;
                    try (FileOutputStream fos = new FileOutputStream(new File(carpetaImagenes, nombre))) {
                        fos.write(cuerpo, desde, fin - desde);
                    }
                    return new JSONObject().put("estatus", true).put("archivo", nombre).toString();
                }
            }
            pos = fin + 2; // apunta al siguiente "--boundary"
        }
        return error("No se encontro la parte 'imagen'");
    }

    // ---------------------------------------------------------------- ayudas

    private static String error(String mensaje) {
        try {
            return new JSONObject().put("errors", new JSONArray().put(new JSONObject().put("message", mensaje))).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> parametros(String query) throws IOException {
        Map<String, String> p = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        if (query == null) {
            return p;
        }
        for (String par : query.split("&")) {
            if (par.isEmpty()) {
                continue;
            }
            int i = par.indexOf('=');
            String k = i < 0 ? par : par.substring(0, i);
            String v = i < 0 ? "" : par.substring(i + 1);
            p.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
        return p;
    }

    private JSONObject buscarUsuario(String codUsu) throws JSONException {
        return buscar(datos.getJSONArray("usuarios"), "CodUsu", codUsu);
    }

    private JSONObject buscarZona(String codZon) throws JSONException {
        return buscar(datos.getJSONArray("zonas"), "CodZon", codZon);
    }

    private JSONObject buscarSocio(String regSoc) throws JSONException {
        return buscar(datos.getJSONArray("recorridos"), "RegSoc", regSoc);
    }

    private static JSONObject buscar(JSONArray lista, String clave, String valor) throws JSONException {
        if (valor == null) {
            return null;
        }
        for (int i = 0; i < lista.length(); i++) {
            JSONObject o = lista.getJSONObject(i);
            if (String.valueOf(o.get(clave)).equals(valor.trim())) {
                return o;
            }
        }
        return null;
    }

    private static boolean contiene(JSONArray lista, String valor) throws JSONException {
        for (int i = 0; i < lista.length(); i++) {
            if (String.valueOf(lista.get(i)).equals(valor)) {
                return true;
            }
        }
        return false;
    }

    /** Valor de un atributo como name="x" en una cabecera Content-Disposition. */
    private static String atributo(String cabecera, String nombre) {
        for (String parte : cabecera.split(";")) {
            parte = parte.trim();
            if (parte.toLowerCase().startsWith(nombre + "=")) {
                String v = parte.substring(nombre.length() + 1).trim();
                if (v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"")) {
                    v = v.substring(1, v.length() - 1);
                }
                return v;
            }
        }
        return null;
    }

    private static int indexOf(byte[] datos, byte[] buscado, int desde) {
        for (int i = Math.max(desde, 0); i <= datos.length - buscado.length; i++) {
            int j = 0;
            while (j < buscado.length && datos[i + j] == buscado[j]) {
                j++;
            }
            if (j == buscado.length) {
                return i;
            }
        }
        return -1;
    }

    static String md5(String texto) throws NoSuchAlgorithmException {
        byte[] d = MessageDigest.getInstance("MD5").digest(texto.getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder();
        for (byte b : d) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /** Uso: CooperativaServer puerto [datos.json] [carpeta de imagenes] */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        File datos = new File(args.length > 1 ? args[1] : "stubs/server/datos.json");
        File imagenes = new File(args.length > 2 ? args[2] : "target/imagenes");
        CooperativaServer s = start(port, datos, imagenes);
        s.salida = System.out;
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        System.out.println(s.getUrl());
    }
}
