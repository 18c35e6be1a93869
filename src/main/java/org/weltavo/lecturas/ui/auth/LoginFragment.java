/*
 * Runs the login screen. Once the view exists, it reads the two server base addresses from
 * ConfiguracionData. If DatabaseHelper already holds a logged-in user, it goes straight to the
 * readings screen. A button press checks both fields, hashes the lowercased user and password to
 * hex MD5, and sends them as a GET query to the primary server through a Volley queue. Only a
 * Volley error (not a bad response body) leads to one retry against the secondary server. A
 * successful JSON answer replaces the stored user, may save the secondary address as primary, and
 * navigates on.
 */
package org.weltavo.lecturas.ui.auth;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.weltavo.lecturas.R;
import org.weltavo.lecturas.data.ConfiguracionData;
import org.weltavo.lecturas.data.DatabaseHelper;
import org.weltavo.lecturas.data.model.User;
import org.weltavo.lecturas.databinding.FragmentLoginBinding;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginFragment extends Fragment {

    private FragmentLoginBinding binding;
    private DatabaseHelper dbHelper;
    private ConfiguracionData configuracionData;
    /**
     * Both bases are read once in onViewCreated. The request path is appended directly after them,
     * so each base needs its trailing slash.
     */
    private String primaryUrl;
    private String secondaryUrl;
    /**
     * Created for each view in onViewCreated and stopped in onDestroyView, so every request
     * belongs to one view's lifetime.
     */
    private RequestQueue requestQueue;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        binding = FragmentLoginBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        dbHelper = new DatabaseHelper(requireContext());
        configuracionData = new ConfiguracionData(requireContext());
        requestQueue = Volley.newRequestQueue(requireContext());
        
        // Obtener URLs de servidores desde la configuración
        primaryUrl = configuracionData.getServerUrl();
        secondaryUrl = configuracionData.getSecondaryServerUrl();
        
        // Si las URLs están vacías, usar valores por defecto
        if (TextUtils.isEmpty(primaryUrl)) {
            primaryUrl = "https://server.example/";
        }
        if (TextUtils.isEmpty(secondaryUrl)) {
            // When no secondary is configured, the fallback request goes to the primary address a
            // second time.
            secondaryUrl = primaryUrl;
        }

        binding.loginButton.setOnClickListener(v -> attemptLogin());

        // Verificar si hay un usuario con sesión activa
        checkActiveSession();
    }

    /**
     * Any stored user counts as an open session, with no server check. processLoginResponse clears
     * the user table before saving, so this is the last successful login.
     */
    private void checkActiveSession() {
        User user = dbHelper.getLoggedInUser();
        if (user != null) {
            // Si hay usuario en sesión, navegar al fragmento principal
            navigateToMain();
        }
    }

    private void attemptLogin() {
        // Reset errors
        binding.username.setError(null);
        binding.password.setError(null);
        binding.errorMessage.setVisibility(View.GONE);

        // Store values at the time of the login attempt
        String usuario = binding.username.getText().toString();
        String clave = binding.password.getText().toString();

        boolean cancel = false;
        // The password is checked before the username. When both are empty, the later assignment
        // leaves focus on the username field.
        View focusView = null;

        // Check for a valid password
        if (TextUtils.isEmpty(clave)) {
            binding.password.setError(getString(R.string.error_field_required));
            focusView = binding.password;
            cancel = true;
        }

        // Check for a valid username
        if (TextUtils.isEmpty(usuario)) {
            binding.username.setError(getString(R.string.error_field_required));
            focusView = binding.username;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt login and focus the first form field with an error
            focusView.requestFocus();
        } else {
            // Show a progress spinner and send the login request
            showProgress(true);
            // showProgress(true) disables the button, so no second request can start until a
            // result path calls showProgress(false).
            loginUser(usuario, clave);
        }
    }

    private void loginUser(String usuario, String clave) {
        try {
            // Convertir a MD5
            String usuarioMd5 = md5(usuario.toLowerCase());
            String claveMd5 = md5(clave.toLowerCase());

            // Construir URL para el servidor principal
            String url = primaryUrl + "lecturacion/inicioSesion?NomUsu=" + usuarioMd5 + "&ClaUsu=" + claveMd5;
            
            // Crear solicitud
            StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                    response -> {
                        try {
                            // A body that is not valid JSON, or that lacks a required key, raises
                            // JSONException. The error is shown here and the secondary server is
                            // not tried.
                            processLoginResponse(response, false);
                        } catch (JSONException e) {
                            showLoginError("Error al procesar la respuesta");
                        }
                    },
                    error -> {
                        // Si falla el servidor principal, probar con el secundario
                        trySecondaryUrl(usuario, clave);
                    });

            // Añadir solicitud a cola
            requestQueue.add(stringRequest);
            
        } catch (Exception e) {
            e.printStackTrace();
            // Catches failures while building or queuing the request. showLoginError also hides
            // the spinner.
            showLoginError("Error al iniciar sesión");
        }
    }

    /**
     * Second and last attempt, mirroring loginUser against secondaryUrl. It passes true so that a
     * success saves this address as the primary, and a connection failure here becomes the final
     * error message.
     */
    private void trySecondaryUrl(String usuario, String clave) {
        try {
            // Convertir a MD5
            String usuarioMd5 = md5(usuario.toLowerCase());
            String claveMd5 = md5(clave.toLowerCase());

            // Construir URL para el servidor secundario
            String url = secondaryUrl + "lecturacion/inicioSesion?NomUsu=" + usuarioMd5 + "&ClaUsu=" + claveMd5;
            
            // Crear solicitud
            StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                    response -> {
                        try {
                            processLoginResponse(response, true);
                        } catch (JSONException e) {
                            showLoginError("Error al procesar la respuesta");
                        }
                    },
                    error -> showLoginError("No se pudo conectar al servidor"));

            // Añadir solicitud a cola
            requestQueue.add(stringRequest);
            
        } catch (Exception e) {
            showLoginError("Error al iniciar sesión");
        }
    }

    /**
     * Checks run in order. An "errors" key wins regardless of the rest, then a false "estatus" is
     * rejected, then the first "funcionario" entry is used. Example:
     * {"estatus":true,"funcionario":[]} shows "No se encontraron datos de usuario". A missing
     * "estatus" or a missing user field throws JSONException to the caller.
     */
    private void processLoginResponse(String response, boolean isSecondary) throws JSONException {
        JSONObject jsonResponse = new JSONObject(response);
        
        if (jsonResponse.has("errors")) {
            showLoginError("Error de autenticación");
            return;
        }
        
        boolean status = jsonResponse.getBoolean("estatus");
        if (!status) {
            showLoginError("Usuario o contraseña incorrectos");
            return;
        }
        
        JSONArray funcionarioArray = jsonResponse.getJSONArray("funcionario");
        if (funcionarioArray.length() > 0) {
            // Only element 0 is read; any further entries are ignored.
            JSONObject funcionario = funcionarioArray.getJSONObject(0);
            
            String codUsu = funcionario.getString("CodUsu");
            String iniPer = funcionario.getString("IniPer");
            String nomPer = funcionario.getString("NomPer");
            String codPer = funcionario.getString("CodPer");
            
            // Guardar datos del usuario
            dbHelper.deleteAllUsers(); // Eliminar usuarios previos
            // Clearing first leaves a single stored user, which is the one checkActiveSession
            // finds next time.
            dbHelper.saveUser(codUsu, iniPer, nomPer, codPer);
            
            // Si se conectó al servidor secundario, actualizar la URL principal
            if (isSecondary) {
                // This changes only the stored primary address. This fragment keeps using its own
                // primaryUrl field until the view is recreated.
                configuracionData.setServerUrl(secondaryUrl);
            }
            
            // Ocultar progreso y navegar
            showProgress(false);
            navigateToMain();
        } else {
            showLoginError("No se encontraron datos de usuario");
        }
    }

    private void navigateToMain() {
        // Skips navigation when the view is already gone, because findNavController needs a view.
        if (getView() != null) {
            NavController navController = Navigation.findNavController(getView());
            navController.navigate(R.id.nav_lecturacion);
        }
    }

    /**
     * Every failure path ends here, so it also re-enables the login button through
     * showProgress(false).
     */
    private void showLoginError(String message) {
        showProgress(false);
        binding.errorMessage.setText(message);
        binding.errorMessage.setVisibility(View.VISIBLE);
    }

    private void showProgress(final boolean show) {
        binding.loading.setVisibility(show ? View.VISIBLE : View.GONE);
        binding.loginButton.setEnabled(!show);
    }

    /**
     * Hex-encodes the MD5 digest of the string's bytes in the platform default charset. The mask
     * 0xFF & b turns a signed byte into its unsigned value, and the loop pads to two digits.
     * Example: byte -1 gives 255 and "ff", and byte 10 gives "a" and then "0a". So 16 bytes yield
     * 32 characters. If MD5 is unavailable it returns an empty string.
     */
    private String md5(String s) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] messageDigest = md.digest(s.getBytes());
            StringBuilder hexString = new StringBuilder();
            for (byte b : messageDigest) {
                String h = Integer.toHexString(0xFF & b);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A pending answer would reach a screen that is gone: drop it with the queue's threads.
        requestQueue.cancelAll(request -> true);
        requestQueue.stop();
        // Cleared last. After cancelAll no queued callback runs, so none can read a null binding.
        binding = null;
    }
}
