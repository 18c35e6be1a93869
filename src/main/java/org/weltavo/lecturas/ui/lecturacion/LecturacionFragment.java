/*
 * Runs the meter-reading screen: it binds the layout, fills the zone, route and observation
 * spinners from LecturacionViewModel LiveData, and shows the selected registro with its previous
 * reading, photo and GPS status. Input in the current-reading field, typed or from the on-screen
 * keypad, passes through a TextWatcher that asks the view model to recompute consumption and
 * refilter observations. A photo goes from the permission check to a FileProvider file, then to
 * the camera result callback, which downscales, caches and uploads it. Printing saves the reading,
 * prices the consumption by category tiers, builds a CPCL receipt that records its height in
 * altura as a side effect, and sends it through ZebraPrinterManager to the configured MAC.
 */
package org.weltavo.lecturas.ui.lecturacion;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.example.lecturas2.models.Factor;
import com.example.lecturas2.models.Tarifario;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.weltavo.lecturas.data.RegistroData;
import org.weltavo.lecturas.databinding.FragmentLecturacionBinding;
import org.weltavo.lecturas.utils.LocationManager;
import org.weltavo.lecturas.utils.ZebraPrinterManager;

/**
 * Screen fragment whose UI state lives in LecturacionViewModel. The fragment itself keeps only the
 * view references, the pending photo file and URI, the CPCL label height and the two device
 * managers created in onCreateView.
 */
public class LecturacionFragment extends Fragment {

    /**
     * Inflated in onCreateView and set to null in onDestroyView. Every view field below is copied
     * from it in initializeUIComponents, so that method must run before any listener or observer
     * setup touches a view.
     */
    private FragmentLecturacionBinding binding;
    private LecturacionViewModel lecturacionViewModel;
    private LocationManager locationManager;
    /**
     * Created per view in onCreateView and disposed in onDestroyView. imprimirLectura connects it
     * only when isPrinterConnected reports false.
     */
    private ZebraPrinterManager printerManager;

    // UI Components
    private TextView lecturasRegistradas;
    private TextView trabajandoSincronizar;
    private Button btnSincronizar;
    private Spinner spinnerZonas;
    private Spinner spinnerRutas;
    private Button btnBuscar;
    private EditText editBuscarRegistro;
    private EditText editBuscarCodigo;
    private EditText editBuscarMedidor;
    private TextView socioLabel;
    private TextView zonaRutaRegistroLabel;
    private TextView zonaCodigoLabel;
    private TextView categoriaLabel;
    private TextView medidorLabel;
    private TextView fechaLecAntLabel;
    private TextView direccionLabel;
    private TextView lecturaAnteriorLabel;
    private EditText editLecturaActual;
    private TextView textconsumo;
    private Button btnTomarFoto;
    private Spinner spinnerObservacion;
    private Button btnAnteriorLectura;
    private Button btnSiguienteLectura;
    private Button btnImprimir;
    private ImageView imagePreview;
    private TextView gpsStatusLabel;

    // Numeric Keypad
    private Button btnNum0, btnNum1, btnNum2, btnNum3, btnNum4, btnNum5, btnNum6, btnNum7, btnNum8, btnNum9;
    private Button btnNumBorrar, btnNumClear;

    private TextView textpendientes;
    // Camera and Photo
    private static final int REQUEST_CAMERA_PERMISSION = 100;
    /**
     * The three request codes are handled by the same branch in onRequestPermissionsResult.
     * checkPermissions requests location together with Bluetooth under
     * REQUEST_BLUETOOTH_PERMISSION.
     */
    private static final int REQUEST_LOCATION_PERMISSION = 101;
    private static final int REQUEST_BLUETOOTH_PERMISSION = 102;

    /**
     * Absolute path of the current photo file. createImageFile sets it for a new capture, and the
     * registro observer rebuilds it from a stored photo URI. actualizarFechaFoto reads it to show
     * the file's modification time.
     */
    private String currentPhotoPath;
    /**
     * Registered during onCreateView, before the fragment starts, and launched by
     * dispatchTakePictureIntent. Its callback reads photoURI, so that field has to be set before
     * launch.
     */
    private ActivityResultLauncher<Intent> takePictureLauncher;
    /**
     * Content URI handed to the camera as EXTRA_OUTPUT. The result callback reads it back because
     * the StartActivityForResult contract does not return the output location. imprimirLectura
     * resets it to null after a print.
     */
    private Uri photoURI;

    // Altura de la etiqueta CPCL calculada al generar el recibo
    int altura = 0;

    /**
     * Inicializa la vista del fragment con ViewBinding y configura observadores y componentes principales.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // The view model is scoped to this fragment, so it outlives view recreation. Its LiveData
        // are observed with the view lifecycle owner, so observers registered for an old view stop
        // delivering when that view is destroyed.
        lecturacionViewModel =
                new ViewModelProvider(this).get(LecturacionViewModel.class);

        // Inflated without attaching to container, because the fragment framework adds the
        // returned root itself.
        binding = FragmentLecturacionBinding.inflate(inflater, container,
                false);
        View root = binding.getRoot();

        // Initialize UI components
        initializeUIComponents();

        // Setup numeric keypad listeners
        setupNumericKeypadListeners();

        // Setup listeners
        setupListeners();

        // Observe ViewModel data
        observeViewModel();

        // Initialize database and load initial data
        lecturacionViewModel.initializeDatabase();
        // These loads run after observeViewModel has registered its observers, so the zone and
        // observation results reach the spinners whether the LiveData post synchronously or later.
        lecturacionViewModel.loadZonas();
        lecturacionViewModel.loadObservaciones();
        lecturacionViewModel.comprobarSincronizadas();



        // Initialize location manager
        locationManager = new LocationManager(requireContext());
        // Starts GPS updates and binds their LiveData to the GPS label. onDestroyView stops the
        // updates again.
        observeLocationUpdates();

        // Initialize printer manager
        printerManager = new ZebraPrinterManager(requireContext());
        // Printer status strings are shown only as toasts, and only while this view is alive.
        observePrinterStatus();

        // Initialize camera launcher
        registerCameraLauncher();

        // Check permissions
        checkPermissions();

        // The permission request raised in checkPermissions is asynchronous, so the view is
        // returned before the user answers.
        return root;
    }

    /**
     * Inicializa todos los componentes de la interfaz de usuario (vistas y controles).
     */
    private void initializeUIComponents() {
        // Copies each binding view into a field so the rest of the fragment does not go through
        // binding. The spinner adapters are attached at the end, because observeViewModel later
        // casts spinner adapters back to ArrayAdapter.
        lecturasRegistradas = binding.lecturasRegistradas;
        trabajandoSincronizar = binding.trabajandoSincronizar;
        btnSincronizar = binding.btnSincronizar;
        spinnerZonas = binding.spinnerZonas;
        spinnerRutas = binding.spinnerRutas;
        btnBuscar = binding.btnBuscar;
        editBuscarRegistro = binding.editBuscarRegistro;
        editBuscarCodigo = binding.editBuscarCodigo;
        editBuscarMedidor = binding.editBuscarMedidor;
        socioLabel = binding.socioLabel;
        zonaRutaRegistroLabel = binding.zonaRutaRegistroLabel;
        zonaCodigoLabel = binding.zonaCodigoLabel;
        categoriaLabel = binding.categoriaLabel;
        medidorLabel = binding.medidorLabel;
        fechaLecAntLabel = binding.fechaLecAntLabel;
        direccionLabel = binding.direccionLabel;
        lecturaAnteriorLabel = binding.lecturaAnteriorLabel;
        editLecturaActual = binding.editLecturaActual;
        textconsumo = binding.textconsumo;
        btnTomarFoto = binding.btnTomarFoto;
        spinnerObservacion = binding.spinnerObservacion;
        btnAnteriorLectura = binding.btnAnteriorLectura;
        btnSiguienteLectura = binding.btnSiguienteLectura;
        btnImprimir = binding.btnImprimir;
        imagePreview = binding.imagePreview;
        gpsStatusLabel = binding.gpsStatusLabel;

        // Teclado numérico
        btnNum0 = binding.btnNum0;
        btnNum1 = binding.btnNum1;
        btnNum2 = binding.btnNum2;
        btnNum3 = binding.btnNum3;
        btnNum4 = binding.btnNum4;
        btnNum5 = binding.btnNum5;
        btnNum6 = binding.btnNum6;
        btnNum7 = binding.btnNum7;
        btnNum8 = binding.btnNum8;
        btnNum9 = binding.btnNum9;
        btnNumBorrar = binding.btnNumBorrar;
        btnNumClear = binding.btnNumClear;

        textpendientes = binding.textpendientes;

        // Setup spinner adapters
        setupSpinnerAdapters();


    }

    /**
     * Configura los adaptadores o listas desplegables (spinners) para zonas, rutas y observaciones.
     */
    private void setupSpinnerAdapters() {
        // Each spinner gets an empty ArrayAdapter backed by a mutable ArrayList. The observers
        // rely on this backing, because they call clear, add and addAll on the adapter when the
        // view model posts a new list.
        ArrayAdapter<String> zonasAdapter =
                new ArrayAdapter<>(requireContext(),
                        android.R.layout.simple_spinner_item, new ArrayList<>());
        zonasAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerZonas.setAdapter(zonasAdapter);

        ArrayAdapter<String> rutasAdapter =
                new ArrayAdapter<>(requireContext(),
                        android.R.layout.simple_spinner_item, new ArrayList<>());
        rutasAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerRutas.setAdapter(rutasAdapter);

        ArrayAdapter<String> observacionAdapter =
                new ArrayAdapter<>(requireContext(),
                        android.R.layout.simple_spinner_item, new ArrayList<>());
        observacionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerObservacion.setAdapter(observacionAdapter);


    }

    /**
     * Lanza el intento de tomar una nueva foto (verifica permisos primero).
     */
    private void tomarNuevaFoto() {
        // With the camera permission missing, the method only requests it and returns.
        // onRequestPermissionsResult does not relaunch the capture, so the user has to tap the
        // photo button again after granting.
        if (ActivityCompat.checkSelfPermission(requireContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA},
                    REQUEST_CAMERA_PERMISSION);
            return;
        }
        dispatchTakePictureIntent();
    }

    /**
     * Actualiza el texto del botón de foto.
     */
    private void actualizarBotonFoto() {
        // The label is fixed at "Foto" whether or not a photo exists. Replacement is confirmed by
        // the dialog in the button listener instead.
        btnTomarFoto.setText("Foto");
    }

    /**
     * Muestra y actualiza la fecha de la última foto tomada (si existe).
     */
    private void actualizarFechaFoto() {
        TextView fotoFechaLabel = binding.fotoFechaLabel;
        // A null path hides the date label. A set path whose file no longer exists leaves the
        // label as it was. The date shown is the file's lastModified time, formatted in the device
        // locale.
        if (currentPhotoPath != null) {
            File fotoFile = new File(currentPhotoPath);
            if (fotoFile.exists()) {
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());
                String fechaFoto = sdf.format(new Date(fotoFile.lastModified()));
                fotoFechaLabel.setText("Foto tomada: " + fechaFoto);
                fotoFechaLabel.setVisibility(View.VISIBLE);
            }
        } else {
            fotoFechaLabel.setVisibility(View.GONE);
        }
    }

    /**
     * Actualiza la interfaz de usuario al reanudar el fragment.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the photo button and date after returning from the camera or another activity,
        // since the file written by the camera app gets its timestamp only once the app finishes.
        actualizarBotonFoto();
        actualizarFechaFoto();
    }

    /**
     * Configura escuchadores (listeners) para spinners, botones, y eventos de entrada.
     */
    private void setupListeners() {
        // Lectura actual text change listener
        editLecturaActual.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            // Fires on keyboard input, on the numeric keypad (which calls setText), and on the
            // setText calls in the registro observer and after printing. Each call sends the full
            // current text to the view model, including an empty string after clearing.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                 // Update consumption and filter observations based on it
                lecturacionViewModel.actualizarConsumo(s.toString());
                lecturacionViewModel.filtrarObservacionesPorConsumo(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        // Sincronizar button
        btnSincronizar.setOnClickListener(v -> {
            // Synchronisation is left entirely to the view model. Results come back to this screen
            // only through the mensaje and counter LiveData observed below.
            lecturacionViewModel.sincronizar();
        });

        // Zona spinner listener
        spinnerZonas.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Zone items have the form "code-name", and the part before the first "-" is sent
                // as the zone code. For example, "3-X" loads the routes of zone "3".
                String selectedZona = (String) spinnerZonas.getSelectedItem();
                // Position 0 holds the "-" placeholder added by the zone observer. "-".split("-")
                // gives an empty array, so the guard also keeps the [0] index from failing.
                if (selectedZona != null && !selectedZona.equals("-")) {
                    String codZona = selectedZona.split("-")[0];
                    lecturacionViewModel.loadRutas(codZona);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        // Ruta spinner listener
        spinnerRutas.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Both spinners are read here because a route only means something within the
                // selected zone. The route text is passed unsplit, while the zone is cut down to
                // its code exactly as in the zone listener.
                String selectedRuta = (String) spinnerRutas.getSelectedItem();
                String selectedZona = (String) spinnerZonas.getSelectedItem();
                if (selectedRuta != null && selectedZona != null &&
                        !selectedRuta.equals("-") && !selectedZona.equals("-")) {
                    String codZona = selectedZona.split("-")[0];
                    // The pending-to-read count is refreshed after each route selection, so
                    // textpendientes follows the chosen zone and route.
                    lecturacionViewModel.cargarRegistro(codZona, selectedRuta);
                    lecturacionViewModel.comprobarPendientesLecturar();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        // Buscar button
        btnBuscar.setOnClickListener(v -> {
            // The three criteria are trimmed, so input made only of spaces counts as empty. Any
            // non-empty combination is passed as is, and the view model decides how they combine.
            String registro = editBuscarRegistro.getText().toString().trim();
            String codigo = editBuscarCodigo.getText().toString().trim();
            String medidor = editBuscarMedidor.getText().toString().trim();

            // Only the case with all three fields empty is rejected here. A search then changes
            // the screen through the registro LiveData.
            if (registro.isEmpty() && codigo.isEmpty() && medidor.isEmpty()) {
                Toast.makeText(requireContext(),
                        "Ingrese al menos un criterio de búsqueda", Toast.LENGTH_SHORT).show();
                return;
            }

            lecturacionViewModel.buscarRegistro(registro, codigo, medidor);
        });

        // Take photo button
        btnTomarFoto.setOnClickListener(v -> {
            // An existing photo URI, whether from a new capture or restored from a saved registro,
            // first asks for confirmation. Choosing "No" leaves the current photo untouched.
            if (lecturacionViewModel.getFotoUri().getValue() != null) {
                new AlertDialog.Builder(requireContext())
                        .setTitle("Reemplazar foto")
                        .setMessage("¿Desea reemplazar la foto actual?")
                        .setPositiveButton("Sí", (dialog, which) -> {
                            tomarNuevaFoto();
                        })
                        .setNegativeButton("No", null)
                        .show();
            } else {
                tomarNuevaFoto();
            }
        });

        // Image preview click listener
        imagePreview.setOnClickListener(v -> {
            // Opens the photo in an external viewer. The read grant flag lets that app open the
            // content URI, which was created by this app's FileProvider for a fresh capture.
            Uri fotoUri = lecturacionViewModel.getFotoUri().getValue();
            if (fotoUri != null) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(fotoUri, "image/*");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(intent);
            }
        });

        // Navigation buttons
        btnAnteriorLectura.setOnClickListener(v -> {
            // Navigation changes only the view model's current registro. The screen follows
            // through the registro observer, which also reloads the reading field and observation
            // selection.
            lecturacionViewModel.registroAnterior();
        });

        btnSiguienteLectura.setOnClickListener(v -> {
            lecturacionViewModel.siguienteLectura();
        });

        // Imprimir button
        btnImprimir.setOnClickListener(v -> imprimirLectura());
    }

    /**
     * Observa los LiveData del ViewModel y actualiza la interfaz en respuesta a cambios de datos.
     */
    private void observeViewModel() {
        // Observe zonas
        lecturacionViewModel.getZonasList().observe(getViewLifecycleOwner(), zonas -> {
            // The "-" placeholder takes position 0, so a zone list of size n gives n+1 spinner
            // items. The zone listener skips that placeholder.
            ArrayAdapter<String> adapter = (ArrayAdapter<String>) spinnerZonas.getAdapter();
            adapter.clear();
            adapter.add("-");
            adapter.addAll(zonas);
            adapter.notifyDataSetChanged();
        });
        // Observe consumo
        lecturacionViewModel.getConsumo().observe(getViewLifecycleOwner(), consumo -> {
            // A null or empty consumption clears the number and keeps only the "Consumo: " prefix,
            // for example after the reading field is emptied.
            if (consumo != null && !consumo.isEmpty()) {
                textconsumo.setText("Consumo: "+consumo);
            }
            else {
                textconsumo.setText("Consumo: ");
            }
        });
        // The index is the view model's position in the observation list. It is used directly as a
        // spinner position, which works only because the observation adapter has no placeholder.
        lecturacionViewModel.getObservacionSeleccionada().observe(getViewLifecycleOwner(), index -> {
            if (index != null) {
                spinnerObservacion.setSelection(index);
            }
        });

        // Observe rutas
        lecturacionViewModel.getRutasList().observe(getViewLifecycleOwner(), rutas -> {
            // Same placeholder scheme as zones: position 0 is "-", and the route listener ignores
            // it.
            ArrayAdapter<String> adapter = (ArrayAdapter<String>) spinnerRutas.getAdapter();
            adapter.clear();
            adapter.add("-");
            adapter.addAll(rutas);
            adapter.notifyDataSetChanged();
        });

        // Observe observaciones
        lecturacionViewModel.getObservacionesList().observe(getViewLifecycleOwner(), observaciones -> {
            ArrayAdapter<String> adapter = (ArrayAdapter<String>) spinnerObservacion.getAdapter();
            adapter.clear();
            // No placeholder is added here, unlike zones and routes. Spinner index and list index
            // must stay equal for the lookup in the registro observer.
            adapter.addAll(observaciones);
            adapter.notifyDataSetChanged();
            if (observaciones !=null && !observaciones.isEmpty()){
                // Selecting position 0 after each reload gives the spinner a defined selection, so
                // imprimirLectura's getSelectedItem has an item whenever the list is non-empty.
                spinnerObservacion.setSelection(0);
            }
        });

        // Observe registro data
        lecturacionViewModel.getRegistroData().observe(getViewLifecycleOwner(), registroData -> {
            // A null registro leaves the whole screen unchanged, including the previous reading
            // and photo.
            if (registroData != null) {
                // Update UI with registro data
                socioLabel.setText("Registro: "+registroData.getSocio()+"  "+registroData.getNomSoc());
                // The label values are shown as stored. imprimirLectura strips the "Medidor: " and
                // "Lectura Anterior: " prefixes from the same getters before using them as
                // numbers.
                zonaRutaRegistroLabel.setText(registroData.getZonaRuta());
                zonaCodigoLabel.setText(registroData.getZonaCodigo());
                categoriaLabel.setText(registroData.getCategoria());
                medidorLabel.setText(registroData.getMedidor());
                fechaLecAntLabel.setText(registroData.getFechaLecAnt());
                direccionLabel.setText(registroData.getDireccion());
                lecturaAnteriorLabel.setText(registroData.getLecturaAnterior());
                // setText fires the TextWatcher, so consumption and the observation filter are
                // recomputed whenever a registro loads. The explicit spinner selection below runs
                // afterwards, so it has the last word.
                editLecturaActual.setText(registroData.getLecturaRegistrada() != null ?
                        registroData.getLecturaRegistrada().toString() : "");
                // The photo preview is restored only for a registro that already has an
                // observation. Otherwise the preview is hidden in the else branch and the photo URI
                // is left as it was.
                if (registroData.getObservacionRegistrada() != null) {
                    System.out.println(registroData.getObservacionRegistrada());
                    // Obtener y procesar la URL de la foto
                    String urlfoto = registroData.getFotoRegistrada();
                    // A stored photo URL is parsed into a URI and becomes the view model's current
                    // photo. The replace dialog then appears on the next photo tap.
                    if (urlfoto != null && !urlfoto.isEmpty()) {
                        Uri fotoUri = Uri.parse(urlfoto);
                        imagePreview.setImageURI(fotoUri);
                        imagePreview.setVisibility(View.VISIBLE);
                        lecturacionViewModel.setFotoUri(fotoUri);
                        actualizarBotonFoto();
                        // Only the last path segment of the stored URI is used, joined to the
                        // app's external pictures directory. This assumes the file has that name
                        // there, as createImageFile names it, so the date label can read its
                        // timestamp.
                        currentPhotoPath = new File(requireActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                                fotoUri.getLastPathSegment()).getAbsolutePath();
                        actualizarFechaFoto();
                    } else {
                        // An observed registro with no stored photo clears the view model's photo
                        // URI. The photo observer below then does nothing, so the preview has to
                        // be hidden here directly.
                        imagePreview.setImageURI(null);
                        imagePreview.setVisibility(View.GONE);
                        lecturacionViewModel.setFotoUri(null);
                        actualizarBotonFoto();
                    }



                // This relies on the spinner items being in the same order as listaObservaciones.
                // The observations adapter has no "-" entry, so spinner positions equal
                // list positions. The code compared is the number before "-" in the registered
                // observation.
                int indice = lecturacionViewModel.listaObservaciones.indexOf(
                        lecturacionViewModel.listaObservaciones.stream().filter(o -> o.getCodObl() == Integer.parseInt(registroData.getObservacionRegistrada().split("-")[0])).findFirst().orElse(null));
                spinnerObservacion.setSelection(indice);
            }
                else {
                    imagePreview.setVisibility(View.GONE);
                }

            }
        });
        // Observe pending records count
        lecturacionViewModel.getLecturasPendientes().observe(getViewLifecycleOwner(), pendientes -> {
            // The observed value is a count; it is shown under the "registered readings" caption.
            lecturasRegistradas.setText("Lecturas registradas: " + pendientes);
        });
        lecturacionViewModel.getLecturasPendientesPorLecturar().observe(getViewLifecycleOwner(),
                pendientes -> {
                    // The view model supplies this value as ready text, so it is set without a
                    // prefix.
                    textpendientes.setText(pendientes);
                });

        // Observe photo URI
        lecturacionViewModel.getFotoUri().observe(getViewLifecycleOwner(), uri -> {
            // A null URI is ignored here. Code paths that clear the photo hide the preview
            // themselves.
            if (uri != null) {
                imagePreview.setImageURI(uri);
                imagePreview.setVisibility(View.VISIBLE);
            }
        });

        // Observe mensajes
        lecturacionViewModel.getMensaje().observe(getViewLifecycleOwner(), mensaje -> {
            // Empty or null messages are skipped, so the view model can reset its message without
            // showing a blank toast.
            if (mensaje != null && !mensaje.isEmpty()) {
                Toast.makeText(requireContext(), mensaje, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Observa las actualizaciones de ubicación GPS y muestra el estado.
     */
    private void observeLocationUpdates() {
        // Updates start before the observers are attached. A location posted in between is still
        // delivered, because LiveData hands its latest value to a new observer.
        locationManager.startLocationUpdates();

        locationManager.getLocationData().observe(getViewLifecycleOwner(), location -> {
            // Coordinates are shown with six decimals in the device locale, for example "GPS:
            // -16.500000, -68.150000".
            if (location != null) {
                String locationInfo = String.format(Locale.getDefault(),
                        "GPS: %.6f, %.6f", location.getLatitude(), location.getLongitude());
                gpsStatusLabel.setText(locationInfo);
            }
        });

        // Status text and coordinates share gpsStatusLabel, so whichever LiveData posts last
        // decides what the label shows.
        locationManager.getLocationStatus().observe(getViewLifecycleOwner(), status -> {
            if (status != null && !status.isEmpty()) {
                gpsStatusLabel.setText(status);
            }
        });
    }

    /**
     * Observa el estado del gestor de impresión y muestra mensajes relevantes.
     */
    private void observePrinterStatus() {
        // Every non-empty status becomes a short toast, including statuses posted while a print
        // runs.
        printerManager.getPrinterStatus().observe(getViewLifecycleOwner(), status -> {
            if (status != null && !status.isEmpty()) {
                Toast.makeText(requireContext(), status, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Registra el lanzador de actividad para capturar imágenes desde la cámara.
     */
    private void registerCameraLauncher() {
        // The callback runs after the camera app returns. The image is already written to
        // photoURI, since that URI was passed as EXTRA_OUTPUT.
        takePictureLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    // A cancelled or failed capture leaves the preview and view model unchanged.
                    // The empty file made by createImageFile stays on disk.
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        // Handle successful photo capture
                        imagePreview.setImageURI(photoURI);
                        imagePreview.setVisibility(View.VISIBLE);
                        lecturacionViewModel.setFotoUri(photoURI);
                        actualizarBotonFoto();
                        actualizarFechaFoto();

                        // Proceso de compresión y subida
                        if (photoURI != null) {
                            // Compression and upload need an active registro, because the cached
                            // file is named after its socio value. Without one, the photo is still
                            // previewed and stored in the view model.
                            RegistroData registro = lecturacionViewModel.getRegistroData().getValue();
                            if (registro != null) {
                                Toast.makeText(requireContext(), "Comprimiendo y subiendo imagen...", Toast.LENGTH_SHORT).show();

                                try {
                                    // 1. Comprimir la imagen
                                    android.graphics.Bitmap originalBitmap = android.provider.MediaStore.Images.Media.getBitmap(
                                            requireContext().getContentResolver(), photoURI);

                                    // Definir el tamaño máximo deseado
                                    int maxWidth = 1024;
                                    // Together with maxWidth, this bounds both sides of the scaled
                                    // bitmap.
                                    int maxHeight = 1024;

                                    // Calcular el factor de escala
                                    float scale = Math.min(
                                            (float) maxWidth / originalBitmap.getWidth(),
                                            (float) maxHeight / originalBitmap.getHeight()
                                    );

                                    // The scale is the smaller of the two ratios, which keeps the
                                    // aspect ratio. A 4000x3000 photo gets min(0.256, 0.341) =
                                    // 0.256 and becomes 1024x768.
                                    android.graphics.Matrix matrix = new android.graphics.Matrix();
                                    matrix.postScale(scale, scale);

                                    // The whole source bitmap is transformed through the matrix.
                                    // Filtering is on, so the downscale is smoothed.
                                    android.graphics.Bitmap compressedBitmap = android.graphics.Bitmap.createBitmap(
                                            originalBitmap,
                                            0,
                                            0,
                                            originalBitmap.getWidth(),
                                            originalBitmap.getHeight(),
                                            matrix,
                                            true
                                    );

                                    // 2. Guardar la imagen comprimida en el caché
                                    File compressedFile = new File(requireContext().getCacheDir(),
                                            lecturacionViewModel.getRegistroData().getValue().getSocio() + ".jpg");
                                    // The cache file is named after the socio, so each new photo
                                    // for the same registro overwrites the previous compressed
                                    // copy.
                                    java.io.FileOutputStream fos = new java.io.FileOutputStream(compressedFile);
                                    // Quality 80 of 100 trades size against detail. flush and
                                    // close follow before the path is handed to the upload.
                                    compressedBitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 80, fos);
                                    fos.flush();
                                    fos.close();

                                    // 3. Subir la imagen comprimida
                                    lecturacionViewModel.subirImagen(compressedFile.getAbsolutePath(), success -> {
                                        // Result toasts depend only on the boolean returned by
                                        // subirImagen. The cache file is left in place either way.
                                        if (success) {
                                            Toast.makeText(requireContext(), "Imagen subida correctamente", Toast.LENGTH_SHORT).show();
                                        } else {
                                            Toast.makeText(requireContext(), "Error al subir la imagen", Toast.LENGTH_SHORT).show();
                                        }
                                    });

                                } catch (IOException e) {
                                    // Only IOException is caught here. The toast includes the
                                    // exception message.
                                    Toast.makeText(requireContext(), "Error al comprimir la imagen: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }
                }
        );
    }

    /**
     * Lanza el intento para tomar una foto utilizando la cámara del dispositivo.
     */
    private void dispatchTakePictureIntent() {
        // ACTION_IMAGE_CAPTURE delegates the capture to whatever camera app resolves the intent.
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // If no activity can handle the capture intent, the method returns silently with no toast.
        if (takePictureIntent.resolveActivity(requireActivity().getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                Toast.makeText(requireContext(), "Error al crear el archivo de imagen",
                        Toast.LENGTH_SHORT).show();
            }

            // photoFile stays null when createImageFile threw. In that case nothing launches and
            // photoURI keeps its previous value.
            if (photoFile != null) {
                // The file is exposed through FileProvider as a content URI, so the camera app can
                // write to this app's storage without file-path access.
                photoURI = FileProvider.getUriForFile(requireContext(),
                        "org.weltavo.lecturas.fileprovider",
                        photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                takePictureLauncher.launch(takePictureIntent);
            }
        }
    }

    /**
     * Crea un archivo de imagen para almacenar la foto tomada.
     * @return Archivo creado para almacenar la imagen.
     * @throws IOException Si ocurre un error al crear el archivo.
     */
    private File createImageFile() throws IOException {
        // Obtener el registro actual para incluir su información en el nombre
        RegistroData registro = lecturacionViewModel.getRegistroData().getValue();
        // A missing registro is reported twice, once by toast and once by the exception. The catch
        // in dispatchTakePictureIntent adds a second, generic toast.
        if (registro == null) {
            Toast.makeText(requireContext(), "No hay registro activo", Toast.LENGTH_SHORT).show();
            throw new IOException("No hay registro activo");
        }

        // Obtener solo el número del socio sin el prefijo "Socio: "
        String registroNum = registro.getSocio().replace("Socio: ", "");

        // Obtener la fecha actual para el nombre del archivo
        String fecha = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date());

        // Construir el nombre del archivo como "registro-date"
        String imageFileName = registroNum + "-" + fecha;

        // Obtener el directorio donde se guardarán las imágenes
        File storageDir = requireActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES);

        // Crear el archivo con el nombre especificado
        File image = new File(storageDir, imageFileName + ".jpg");

        // Si el archivo ya existe, eliminarlo para sobreescribir la imagen
        if (image.exists()) {
            // Names have the form "<registro>-yyyyMMdd.jpg", for example "1234-20240101.jpg"
            // style. A second photo for the same registro on the same day reuses the name, so the
            // old file is deleted and replaced.
            image.delete();
        }

        // Crear el nuevo archivo
        image.createNewFile();

        // Stored before returning, so actualizarFechaFoto can show this file's timestamp after the
        // camera writes it.
        currentPhotoPath = image.getAbsolutePath();
        return image;
    }

    /**
     * Verifica y solicita permisos necesarios para acceder a la ubicación y Bluetooth.
     */
    private void checkPermissions() {
        // Collects only the permissions not yet granted and makes a single request. When
        // everything is already granted, no dialog appears.
        ArrayList<String> permissionsNeeded = new ArrayList<>();

        // From API 31 on, Bluetooth access uses the runtime permissions BLUETOOTH_CONNECT and
        // BLUETOOTH_SCAN. Earlier versions check the older BLUETOOTH and BLUETOOTH_ADMIN
        // permissions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Android 12 y superior
            if (ActivityCompat.checkSelfPermission(requireContext(),
                    Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                permissionsNeeded.add(Manifest.permission.BLUETOOTH_CONNECT);
            }
            if (ActivityCompat.checkSelfPermission(requireContext(),
                    Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
                permissionsNeeded.add(Manifest.permission.BLUETOOTH_SCAN);
            }
        } else {
            // Versiones anteriores
            if (ActivityCompat.checkSelfPermission(requireContext(),
                    Manifest.permission.BLUETOOTH) != PackageManager.PERMISSION_GRANTED) {
                permissionsNeeded.add(Manifest.permission.BLUETOOTH);
            }
            if (ActivityCompat.checkSelfPermission(requireContext(),
                    Manifest.permission.BLUETOOTH_ADMIN) != PackageManager.PERMISSION_GRANTED) {
                permissionsNeeded.add(Manifest.permission.BLUETOOTH_ADMIN);
            }
        }

        // Fine location is checked on every API level and is requested in the same batch as
        // Bluetooth.
        if (ActivityCompat.checkSelfPermission(requireContext(),
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            permissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }

        // All missing permissions share one request code, so the result handler cannot tell which
        // one the user refused.
        if (!permissionsNeeded.isEmpty()) {
            requestPermissions(permissionsNeeded.toArray(new String[0]),
                    REQUEST_BLUETOOTH_PERMISSION);
        }
    }

    /**
     * Rounds to two decimals with Math.round semantics. For example, 1.236 becomes 123.6, which
     * rounds to 124 and gives 1.24. Each tier charge is rounded before it is summed.
     */
    private double round2(double value) {
        return Math.round(value * 100.0) / 100.0;
    }

    /**
     * Ejecuta el proceso completo de impresión de la boleta de lectura.
     */
    private void imprimirLectura() {
        // Sequence: validate the registro and reading, save the reading, derive consumption, price
        // it by category tiers, apply discount and sewer charges, build the detail rows, render
        // CPCL, then print. Any exception in the calculation lands in the outer catch.
        try {
            RegistroData registro = lecturacionViewModel.getRegistroData().getValue();
            Tarifario tarifario = lecturacionViewModel.getTarifarioData().getValue();
            Factor factor = lecturacionViewModel.getFactorData().getValue();
            // Only the registro is checked here. tarifario and factor are read from the view model
            // and used later without a null check of their own.
            if (registro == null) {
                Toast.makeText(requireContext(), "No hay datos para imprimir", Toast.LENGTH_SHORT).show();
                return;
            }

            // Obtener datos necesarios para calcular el consumo
            String lecturaActual = editLecturaActual.getText().toString().trim();
            if (lecturaActual.isEmpty()) {
                Toast.makeText(requireContext(), "Ingrese la lectura actual antes de imprimir", Toast.LENGTH_SHORT).show();
                return;
            }
            // The observation spinner item has the form "code-text". Its code and text are split
            // out further down.
            String observacion = spinnerObservacion.getSelectedItem().toString();


            // The reading is saved before any pricing or printing. A later exception or printer
            // failure does not undo the save.
            lecturacionViewModel.guardarLectura(lecturaActual, observacion, registro);

            // The previous reading is stored with a "Lectura Anterior: " prefix, which is stripped
            // before parsing as an integer.
            int lecAnt = Integer.parseInt(registro.getLecturaAnterior().replace("Lectura Anterior: ", ""));
            int lecAct = Integer.parseInt(lecturaActual);
            String medidor = registro.getMedidor().replace("Medidor: ", "");
            String lecturaAnterior = registro.getLecturaAnterior().replace("Lectura Anterior: ", "");
            // The part before the first "-" of the observation must parse as an integer. It is
            // compared with listaObservaciones codes and with code 9 below.
            Integer codObl = Integer.parseInt(observacion.split("-")[0]);

            String observacion1 = "";
            // The printed observation text is the second "-" segment, so "5-ABC" prints "ABC".
            // Text after a second "-" is dropped.
            if (!observacion.equals("-")) {
                observacion1= observacion.split("-")[1];
            }

            // Looks up the observation record whose code matches, to read its obsObl type.
            String obsobl = lecturacionViewModel.listaObservaciones.stream()
                    .filter(o -> o.getCodObl() == codObl)
                    .findFirst().orElse(null).getObsObl();

            // For a "PROMEDIO" observation, the typed reading is ignored for pricing: lecAct
            // becomes lecAnt plus the truncated conPro. So consumption equals conPro, while the
            // receipt still prints the typed reading.
            if (obsobl.equals("PROMEDIO")){
                lecAct = lecAnt+registro.getConPro().intValue();
            }

            // Plain consumption is the difference of the two readings. For lecAnt 120 and lecAct
            // 145, that is 25 m3.
            int consumo = lecAct - lecAnt;

            // For code 9, limMed picks the counter limit 10^limMed for 4 to 6 digits, and other
            // values leave limite at 0. With limMed 4, lecAnt 9990 and lecAct 15, consumption
            // becomes 10000 - 9990 + 15 = 25.
            if (codObl == 9){
                int limMed = Integer.parseInt(registro.getLimMed());
                int limite = 0;
                switch (limMed) {
                    case 4: {
                        limite = 10000;
                        break;
                    }
                    case 5: {
                        limite = 100000;
                        break;
                    }
                    case 6: {
                        limite = 1000000;
                        break;
                    }
                    default :{
                        break;
                    }
                }
                // When no limit was chosen, the plain difference computed above is kept.
                if (limite > 0) {
                    consumo =limite - lecAnt + lecAct;
                }
            }


            // Obtener la categoría del socio
            String catSoc = registro.getCategoria();
            // The UFV factor multiplies every tariff rate and the fixed charge below, and each
            // product is rounded to two decimals.
            double FacUfv = factor.getFactor();
            // Under 11 m3, a "1DOMESTICA" account is repriced as "2DOMESTICA SOLIDARIA". The
            // registro object is changed too, so the printed category follows, and the tariff is
            // reloaded. That category starts with "2", so it takes the flat-rate branch below.
            if (catSoc.equals("1DOMESTICA") && consumo < 11) {
                catSoc = "2DOMESTICA SOLIDARIA";
                registro.setCategoria(catSoc);
                tarifario = lecturacionViewModel.obtenerTarifario(catSoc);
            }

            // Obtener los cargos variables según el tipo de cliente
            double cc1tme = tarifario.getCc1Tme();
            double cc2tme = tarifario.getCc2Tme();
            double cc3tme = tarifario.getCc3Tme();
            double cc4tme = tarifario.getCc4Tme();

            // Per-m3 rates for the four tiers, already converted with the factor and rounded.
            double r1 = round2(cc1tme * FacUfv);
            double r2 =round2(cc2tme * FacUfv);
            double r3 = round2(cc3tme * FacUfv);
            double r4 =round2(cc4tme * FacUfv);

            // Calcular el consumo total según la categoría
            double consumo4 = 0;
            double consumo3 = 0;
            double consumo2 = 0;
            double consumo1 = 0;

            // The tiers below test "1DOMESTICA" before this flag, so domestic accounts never reach
            // it. Every other category starting with 10, 8, 9 or 2 pays r1 on the
            // whole volume.
            boolean esEspecial = catSoc.startsWith("10") || catSoc.startsWith("8") || catSoc.startsWith("9") || catSoc.startsWith("2") ;


            // Domestic tiers: 1-10, 11-20, 21-40 and above 40 m3. For consumption 45: consumo4 =
            // 5*r4, consumo3 = 20*r3, consumo2 = 10*r2, consumo1 = 10*r1. Lower tiers are always
            // charged at full width once a higher tier is reached.
            if (catSoc.startsWith("1DOMESTICA")) { // Clientes domésticos
                if(consumo > 40) {
                    consumo4 = round2((consumo - 40) * r4);
                    consumo3 = round2(r3*20);
                    consumo2 = round2(r2*10);
                    consumo1 = round2(r1*10);
                }
                else if (consumo > 20) {
                    consumo3 = round2((consumo - 20) * r3);
                    consumo2 = round2(r2*10);
                    consumo1 = round2(r1*10);
                }
                else if (consumo > 10) {
                    consumo2 = round2((consumo - 10) * r2);
                    consumo1 = round2(r1*10);
                }
                else {
                    consumo1 = round2(consumo*r1);
                }

            }
            else if (esEspecial) { // Clientes especiales
                consumo1 = round2(consumo*r1);
            }
            else  {                 // Clientes normales
                // Other categories have three tiers: 1-10, 11-40 and above 40 m3. For consumption
                // 45: consumo3 = 5*r3, consumo2 = 30*r2, consumo1 = 10*r1. For 25: consumo2 =
                // 15*r2, consumo1 = 10*r1.
                if(consumo > 40) {
                    consumo3 = round2((consumo - 40) * r3);
                    consumo2 = round2(r2*30);
                    consumo1 = round2(r1*10);
                }
                else if (consumo > 10) {
                    consumo2 = round2((consumo - 10) * r2);
                    consumo1 = round2(r1*10);
                }
                else {
                    consumo1 = round2(consumo*r1);
                }
            }

            // Incluir beneficiario de la ley vejez y aplicar su descuento
            double descvej = 0;
            double BenVej = registro.getBenVej();
            // The fixed water charge is the tariff's cfaTme times the factor. It appears in the
            // receipt and in the sewer base, and it is part of the discount base.
            double cargofijoagua = round2(tarifario.getCfaTme() * FacUfv);
            double porcentajeBenVej = 0.20;
            // The 20% discount base is the fixed charge plus at most 15 m3. Below 16 m3, consumo2
            // already covers only 11-15 m3 in both tier schemes. From 16 m3 on, the second tier is
            // capped at 5*r2. With consumo 18, for example, consumo2 holds 8*r2 but the discount
            // uses 5*r2. A flat-rate category prices the whole volume in consumo1, so from 16 m3 on
            // its base is 15*r1.
            if (BenVej > 0 ) {
                if (consumo < 16) {
                    descvej = round2((cargofijoagua + consumo1 + consumo2) * porcentajeBenVej);
                } else if (esEspecial) {
                    descvej = round2((cargofijoagua + 15 * r1) * porcentajeBenVej);
                } else {
                    descvej = round2((cargofijoagua + consumo1 + (5 * r2)) * porcentajeBenVej);
                }
            }

            // The agua value decides the service lines. With 1 or 2 the water lines and the total
            // are built, and only 2 adds the sewer charge. With any other value, detalles stays
            // empty and the total stays 0.
            int agua = registro.getAgua();
            String[][] detalles;
            Double total=0.00;


            ArrayList<String[]> detallesList = new ArrayList<>();
            Double consumoalcantarillado=0.00;

            if (agua == 2 || agua == 1)  {
                if (agua == 2) {
                    // The sewer charge is a proportion, cflTme, of the whole water charge: fixed
                    // charge plus all four tier amounts.
                    consumoalcantarillado =round2((cargofijoagua + consumo1 + consumo2 + consumo3 + consumo4) * tarifario.getCflTme());
                }
                if (cargofijoagua > 0) {
                    // Only positive amounts are listed, so tiers that were not reached produce no
                    // row.
                    detallesList.add(new String[]{"Cargo Fijo Agua..", String.format("%8.2f", cargofijoagua)});
                }
                if (consumo1 > 0) {
                    if (esEspecial) {
                        detallesList.add(new String[]{"Cargo consumo .. ", String.format("%8.2f", consumo1)});
                    }
                    else {
                        detallesList.add(new String[]{"Cargo consumo(1m3-10m3).. ", String.format("%8.2f", consumo1)});
                    }
                }
                if (consumo2 > 0) {
                    if (catSoc.startsWith("1DOMESTICA")) {
                        detallesList.add(new String[]{"            (11m3-20m3).. ", String.format("%8.2f", consumo2)});
                    }
                    else {
                        detallesList.add(new String[]{"            (11m3-40m3).. ", String.format("%8.2f", consumo2)});
                    }
                }
                if (consumo3 > 0) {
                    if (catSoc.startsWith("1DOMESTICA")) {
                        detallesList.add(new String[]{"            (21m3-40m3).. ", String.format("%8.2f", consumo3)});
                    }
                    else {
                        detallesList.add(new String[]{"         (Mayor a 40m3).. ", String.format("%8.2f", consumo3)});
                    }
                }
                // A fourth tier exists only in the domestic scheme, where the "Mayor a 40m3" label
                // belongs to consumo4. In the other scheme that label goes with consumo3.
                if (consumo4 > 0 && catSoc.startsWith("1DOMESTICA")) {
                    detallesList.add(new String[]{"         (Mayor a 40m3).. ", String.format("%8.2f", consumo4)});
                }
                if (consumoalcantarillado > 0) {
                    detallesList.add(new String[]{"Cargo Alcantarillado..", String.format("%8.2f", consumoalcantarillado)});
                }
                detallesList.add(new String[]{"Proteccion de Fuentes de Agua..", String.format("%8.2f", registro.getProFueAgu())});
                detallesList.add(new String[]{"Responsab. Social Ambiental..", String.format("%8.2f", registro.getResSocAmb())});
                if (descvej != 0 ) {
                    detallesList.add(new String[]{"Descuento 20 % (Mayores de 60)..", String.format("%8.2f", descvej)});
                }
                detallesList.add(new String[]{"Tasa Regulacion AFCOOP..", String.format("%8.2f", registro.getAfcFac())});


                // The total equals the sum of every charge row, including the three fixed registro
                // fees, minus the discount. It is not rounded here, and the receipt formats it to
                // two decimals.
                total = cargofijoagua+consumo1+consumo2+consumo3+consumo4+consumoalcantarillado+registro.getProFueAgu()+registro.getResSocAmb()+registro.getAfcFac()-descvej;

            }
            // Converts the row list into the label/amount pairs that generateCPCLReceipt prints in
            // order.
            detalles = detallesList.toArray(new String[0][]);

            // Generate receipt content
            String consumostr = String.valueOf(consumo);
            // iniPer comes from the view model's user and is printed on the receipt's first line
            // below the header rule.
            String iniPer = lecturacionViewModel.user.getIniPer();

            String receiptContent = generateCPCLReceipt(medidor, lecturaAnterior, lecturaActual, consumostr, observacion1, registro, tarifario, detalles, total,iniPer);
            // The header needs the label height, which generateCPCLReceipt stores in altura only
            // while building the body. That is why the header line is prepended after the call and
            // not inside it.
            receiptContent = "! 0 200 200 "+altura+" 1\r\n" + receiptContent;

            System.out.println(receiptContent);
            // Send to printer using Zebra manager
            try {
                // Obtener la MAC de la impresora configurada
                String macImpresora = lecturacionViewModel.getCurrentMac();

                // Without a configured MAC, the method returns before clearing the reading field
                // and preview, so the operator can configure the printer and print again.
                if (macImpresora == null || macImpresora.isEmpty()) {
                    Toast.makeText(requireContext(),
                            "No hay una impresora configurada. Configure la MAC en Configuración.",
                            Toast.LENGTH_LONG).show();
                    return;
                }

                // An existing connection is reused. Otherwise the printer is connected by MAC
                // before sending the receipt.
                if (!printerManager.isPrinterConnected()) {
                    // Conectar a la impresora usando la MAC correspondiente
                    printerManager.connectToPrinter(macImpresora);
                }



                // Print errors are caught by the inner catch, which shows a toast and lets
                // execution continue, so the field and preview below are cleared even after a
                // failed print.
                printerManager.printReceipt(receiptContent);
            } catch (Exception e) {
                android.util.Log.e("Impresion", "Error al imprimir: " + e.getMessage());
                Toast.makeText(requireContext(),
                        "Error al imprimir: " + e.getMessage(),
                        Toast.LENGTH_LONG).show();
            }

            // Limpiar el campo de lectura y la imagen
            editLecturaActual.setText("");
            // Clearing the field fires the TextWatcher, which resets the consumption display. The
            // view model's photo URI is not cleared here, only the preview and the local photoURI.
            imagePreview.setVisibility(View.GONE);
            photoURI = null;

        } catch (Exception e) {
            // Catches failures from parsing, lookup and pricing. A failure after guardarLectura
            // leaves the reading saved but unprinted.
            android.util.Log.e("Impresion", "Error general: " + e.getMessage());
            Toast.makeText(requireContext(),
                    "Error en proceso de impresión: " + e.getMessage(),
                    Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Genera el contenido del recibo en formato CPCL (lenguaje de impresión).
     * @param medidor Número de medidor del usuario.
     * @param lecturaAnterior Lectura anterior registrada.
     * @param lecturaActual Lectura actual ingresada.
     * @param consumostr Consumo calculado en m3.
     * @param observacion Observación de la lectura.
     * @param registro Objeto con los datos del registro del socio.
     * @param tarifario Datos de tarifas aplicables.
     * @param detalles Desglose de cobros y tarifas.
     * @param total Total a pagar.
     * @param iniPer Texto impreso en la cabecera del recibo.
     * @return Cadena con el cuerpo del recibo en CPCL (sin la línea de cabecera de la etiqueta).
     */
    private String generateCPCLReceipt(String medidor, String lecturaAnterior, String lecturaActual, String consumostr, String observacion, RegistroData registro, Tarifario tarifario, String[][] detalles, Double total, String iniPer) {
        // Variables base y utilitarias
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        // The issue date and time use the default locale. The date part is reused further down as
        // the current reading date.
        String currentDate = dateFormat.format(new Date());

        // Mes/Año actual
        SimpleDateFormat monthFormat = new SimpleDateFormat("MMM/yyyy");
        // The month abbreviation is uppercased, so the receipt shows it in capitals whatever the
        // locale's casing.
        String currentMonth = monthFormat.format(new Date()).toUpperCase();

        System.out.println("Tarifario: " + tarifario);

        StringBuilder cpclContent = new StringBuilder();

        // Encabezado principal
        cpclContent.append("CENTER\r\n");
        cpclContent.append("TEXT 5 0 0 30 AVISO DE COBRANZA\r\n");
        cpclContent.append("LEFT\r\n");
        cpclContent.append("TEXT 7 0 0 55 Serv. de Agua Potable y Alcantarillado Sanitario\r\n");
        cpclContent.append("CENTER\r\n");
        cpclContent.append("TEXT 5 0 0 80 COOPERATIVA EJEMPLO\r\n");
        cpclContent.append("TEXT 7 0 0 105 Calle Falsa Nro. 123 Teléfono: 100 y 5550100\r\n");
        cpclContent.append("LINE 0 125 400 125 2\r\n");

        // Información general del socio y fechas
        cpclContent.append("LEFT\r\n");



        // iniPer is placed as is, with no null check. A null value would print as the text "null".
        cpclContent.append("TEXT 7 0 10 127 ").append(iniPer).append("\r\n");


        cpclContent.append("TEXT 7 0 10 150 EMISION: ").append(currentDate).append("\r\n");
        cpclContent.append("TEXT 7 0 360 150 MES/AÑO: ").append(currentMonth).append("\r\n");

        // Información del usuario
        cpclContent.append("TEXT 7 0 10 175 ").append(agregarPuntosCadaTresCaracteres(registro.getCubPre())).append("\r\n");

        // The socio value is printed on the same line as the grouped number, at x 360.
        cpclContent.append("TEXT 7 0 360 175 REGISTRO: ").append(registro.getSocio()).append("\r\n");

        String nombre;
        if (registro.getNomSoc() != null && !registro.getNomSoc().isEmpty()) {
            nombre = registro.getNomSoc();
            // Names longer than 35 characters are cut to fit the line. A null or empty name prints
            // "NOMBRE NO DISPONIBLE".
            if (nombre.length() > 35) {
                nombre = registro.getNomSoc().substring(0, 35) ;
            }
        } else {
            nombre = "NOMBRE NO DISPONIBLE";
        }
        cpclContent.append("TEXT 7 0 10 200 NOMBRE: ").append(nombre).append("\r\n");

        cpclContent.append("TEXT 7 0 10 225 DIR.: ").append(registro.getDireccion()).append("\r\n");
        cpclContent.append("TEXT 7 0 10 250 CAT.: ").append(registro.getCategoria()).append("\r\n");
        cpclContent.append("TEXT 7 0 360 250 MEDIDOR: ").append(medidor).append("\r\n");

        // Tabla de lecturas
        cpclContent.append("BOX 10 275 525 360 2\r\n");
        // The box and the three vertical lines split the readings table into four columns at x 10,
        // 150, 285 and 420, with a header row above y 305.
        cpclContent.append("LINE 10 305 525 305 1\r\n");
        cpclContent.append("LINE 150 275 150 360 1\r\n");
        cpclContent.append("LINE 285 275 285 360 1\r\n");
        cpclContent.append("LINE 420 275 420 360 1\r\n");

        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        Date fechaActual = new Date();
        int dias;
        try {
            // Days are counted between the previous reading date and now. The TimeUnit conversion
            // truncates partial days. An unparseable date shows 0 days.
            Date fechaAnterior = sdf.parse(registro.getFechaLecAnt());
            long diferencia = fechaActual.getTime() - fechaAnterior.getTime();
            dias = (int) java.util.concurrent.TimeUnit.DAYS.convert(diferencia, java.util.concurrent.TimeUnit.MILLISECONDS);
        } catch (java.text.ParseException e) {
            dias = 0;
        }

        cpclContent.append("TEXT 7 0 15 285 FEC.ANT.\r\n");
        cpclContent.append("TEXT 7 0 155 285 FEC.ACT.\r\n");
        cpclContent.append("TEXT 7 0 310 285 ").append(dias).append(" Días\r\n");
        cpclContent.append("TEXT 7 0 425 285 CONSUMO\r\n");

        cpclContent.append("TEXT 7 0 15 315 ").append(registro.getFechaLecAnt()).append("\r\n");
        // Only the date part before the space is shown as the current reading date.
        cpclContent.append("TEXT 7 0 155 315 ").append(currentDate.split(" ")[0]).append("\r\n");
        cpclContent.append("TEXT 7 0 290 315 ANT: ").append(lecturaAnterior).append("\r\n");
        cpclContent.append("TEXT 7 0 425 315 ").append(consumostr).append(" m3\r\n");
        cpclContent.append("TEXT 7 0 290 335 ACT: ").append(lecturaActual).append("\r\n");

        // Observaciones (si hay)
        String obs;
        // An empty observation text, as produced when the selected observation was "-", prints
        // "SIN OBSERVACIONES".
        if (observacion != null && !observacion.isEmpty()) {
            obs = observacion;
        } else {
            obs = "SIN OBSERVACIONES";
        }
        cpclContent.append("TEXT 7 0 10 365 Obs.: ").append(obs).append("\r\n");

        cpclContent.append("LEFT\r\n");
        cpclContent.append("TEXT 5 0 50 395 CONCEPTO\r\n");
        cpclContent.append("TEXT 5 0 420 395 IMPORTE Bs.\r\n");

        // Desglose de cobros
        cpclContent.append("LEFT\r\n");
        // yPos is the running vertical position. Each text row advances it by 25 and larger gaps
        // separate sections, so the final value sets the label height.
        int yPos = 420;
        for (String[] detalle : detalles) {
            cpclContent.append("TEXT 7 0 50 ").append(yPos).append(" ").append(detalle[0]).append("\r\n");
            cpclContent.append("TEXT 7 0 470 ").append(yPos).append(" ").append(detalle[1]).append("\r\n");
            yPos += 25;
        }

        // The total row follows directly after the last detail row. With no details it sits at
        // 420.
        cpclContent.append("TEXT 7 0 50 ").append(yPos).append(" TOTAL Bs.(Sujeto a Variación UFV)\r\n");
        cpclContent.append("TEXT 7 0 470 ").append(yPos).append(" ").append(String.format("%8.2f", total)).append("\r\n");
        yPos += 40;

        // FACTURAS ADEUDADAS
        cpclContent.append("CENTER\r\n");
        cpclContent.append("TEXT 5 0 0 ").append(yPos).append(" FACTURAS ADEUDADAS\r\n");
        yPos += 30;

        int tablaInicio = yPos;
        cpclContent.append("LEFT\r\n");
        cpclContent.append("TEXT 7 0 15 ").append(yPos).append(" MES/AÑO\r\n");
        cpclContent.append("TEXT 7 0 140 ").append(yPos).append(" MESES\r\n");
        cpclContent.append("TEXT 7 0 210 ").append(yPos).append(" CONSUMO\r\n");
        cpclContent.append("TEXT 7 0 320 ").append(yPos).append(" SERVICIOS\r\n");
        cpclContent.append("TEXT 7 0 440 ").append(yPos).append(" VARIOS\r\n");
        yPos += 25;

        String deudas = registro.getDeudas();
        int filaDeudas = 0;

        Double totaldeudas=0.00;
        Double serviciostotal=0.00;
        Double variostotal=0.00;
        if (deudas != null && !deudas.isEmpty()) {
            // Debts are ":"-separated entries of comma fields: month/year, months, services, other
            // charges, consumption. Blank entries and entries with fewer than five fields are
            // skipped. A non-numeric amount throws NumberFormatException, which reaches
            // imprimirLectura's outer catch.
            String[] facturas = deudas.split(":");
            for (String factura : facturas) {
                if (factura.trim().isEmpty()) continue;
                String[] campos = factura.split(",");
                if (campos.length >= 5) {
                    String mesAnio = campos[0];
                    String consumod = campos[4];
                    String meses = campos[1];
                    Double servicios = Double.parseDouble(campos[2]);
                    Double varios = Double.parseDouble(campos[3]);
                    String mes1 = mesAnio;
                    boolean meseslargo = mesAnio.contains(" a ");
                    // A range such as "M1 a M3" takes two rows: "M1" on a row with empty cells,
                    // then "a M3" with the amounts. Both rows count in filaDeudas, so the box
                    // height includes them.
                    if (meseslargo) {
                        String[] partes = mesAnio.split(" a ");
                        String mes11 = partes[0].trim();
                        cpclContent.append("TEXT 7 0 15 ").append(yPos).append(" ").append(mes11).append("\r\n");
                        cpclContent.append("TEXT 7 0 140 ").append(yPos).append(" ").append("\r\n");
                        cpclContent.append("TEXT 7 0 210 ").append(yPos).append(" ").append("\r\n");
                        cpclContent.append("TEXT 7 0 320 ").append(yPos).append(" ").append("\r\n");
                        cpclContent.append("TEXT 7 0 440 ").append(yPos).append(" ").append("\r\n");
                        yPos += 25;
                        mes1 = "a " + partes[1].trim();
                        filaDeudas ++;
                    }
                    cpclContent.append("TEXT 7 0 15 ").append(yPos).append(" ").append(mes1).append("\r\n");
                    cpclContent.append("TEXT 7 0 140 ").append(yPos).append(" ").append(meses).append("\r\n");
                    cpclContent.append("TEXT 7 0 210 ").append(yPos).append(" ").append(consumod).append("\r\n");
                    cpclContent.append("TEXT 7 0 320 ").append(yPos).append(" ").append(String.format("%.2f",servicios)).append("\r\n");
                    cpclContent.append("TEXT 7 0 440 ").append(yPos).append(" ").append(String.format("%.2f",varios)).append("\r\n");

                    yPos += 25;
                    filaDeudas ++;

                    // Services and other charges are summed per column and combined. Consumption
                    // is printed but not summed.
                    totaldeudas += servicios + varios;
                    serviciostotal += servicios;
                    variostotal += varios;

                }
            }
        }

        if (filaDeudas > 0) {
            // The box covers the header row plus one row per debt line. For 3 lines it ends at
            // tablaInicio + 100. With no rows, no box or column lines are drawn.
            int alturaTabla = tablaInicio + ((filaDeudas+1) * 25);
            cpclContent.append("BOX 10 ").append(tablaInicio - 5).append(" 540 ").append(alturaTabla).append(" 2\r\n");
            cpclContent.append("LINE 10 ").append(tablaInicio + 20).append(" 540 ").append(tablaInicio + 20).append(" 1\r\n");
            cpclContent.append("LINE 135 ").append(tablaInicio -5).append(" 135 ").append(alturaTabla).append(" 1\r\n");
            cpclContent.append("LINE 200 ").append(tablaInicio -5).append(" 200 ").append(alturaTabla).append(" 1\r\n");
            cpclContent.append("LINE 310 ").append(tablaInicio -5).append(" 310 ").append(alturaTabla).append(" 1\r\n");
            cpclContent.append("LINE 430 ").append(tablaInicio -5).append(" 430 ").append(alturaTabla).append(" 1\r\n");
        }
        // The subtotal row always prints, showing 0.00 when there are no debts.
        yPos +=10;

        cpclContent.append("TEXT 7 0 15 ").append(yPos).append(" SUB-TOTAL Bs.\r\n");
        cpclContent.append("TEXT 7 0 320 ").append(yPos).append(" ").append(String.format("%.2f",serviciostotal)).append("\r\n");
        cpclContent.append("TEXT 7 0 440 ").append(yPos).append(" ").append(String.format("%.2f",variostotal)).append("\r\n");

        // Corte y Total Deudas
        yPos += 40;
        // registro.getCorte is printed as is, in the larger font beside the debt total.
        cpclContent.append("TEXT 5 0 15 ").append(yPos).append(" ").append(registro.getCorte()).append("\r\n");
        cpclContent.append("TEXT 5 0 200 ").append(yPos).append(" TOTAL Bs.\r\n");
        cpclContent.append("TEXT 5 0 370 ").append(yPos).append(" ").append(String.format("%.2f",totaldeudas)).append("\r\n");

        // Observaciones Generales (si aplica)
        yPos += 40;
        if (registro.getObsSoc() != null && !registro.getObsSoc().isEmpty()) {
            String textoCompleto = registro.getObsSoc();
            int maxCaracteres = 48;
            // The partner note is cut into chunks of 48 characters, one per text row. A
            // 100-character note takes three rows: 48, 48 and 4 characters.
            for (int i = 0; i < textoCompleto.length(); i += maxCaracteres) {
                int fin = Math.min(i + maxCaracteres, textoCompleto.length());
                String linea = textoCompleto.substring(i, fin);
                cpclContent.append("TEXT 7 0 0 ").append(yPos).append(" ").append(linea).append("\r\n");
                yPos += 25;
            }
            yPos += 5;
        }

        // Mensajes de cierre (por cualquier reclamo, etc.)
        cpclContent.append("CENTER\r\n");
        cpclContent.append("TEXT 7 0 0 ").append(yPos).append(" POR CUALQUIER RECLAMO O CONSULTA PASAR POR ODECO\r\n");
        yPos += 25;
        cpclContent.append("TEXT 7 0 0 ").append(yPos).append(" LLAMAR AL 5550100,100, 800000000-(AAPS)800103600\r\n");
        yPos += 25;
        cpclContent.append("TEXT 7 0 0 ").append(yPos).append(" \"EL RECLAMO POR CUALQUIER FACTURA PODRÁ SER\r\n");
        yPos += 25;
        cpclContent.append("TEXT 7 0 0 ").append(yPos).append(" REALIZADO 30 DÍAS POSTERIOR A LA EMISIÓN\"\r\n");

        // Comando de impresión
        cpclContent.append("PRINT\r\n");

        // Ajustar la altura final sugerida
        altura = yPos + 70;

        // The body is returned without the "!" header. Just before returning, altura is set to the
        // last row's yPos plus 70, and imprimirLectura uses it to build the header.
        return cpclContent.toString();
    }

    /**
     * Formatea una cadena numérica agregando puntos cada tres caracteres de derecha a izquierda.
     * @param texto Texto original.
     * @return Texto formateado con puntos.
     */
    public String agregarPuntosCadaTresCaracteres(String texto) {
        // Null and empty input come back unchanged, so the receipt prints them as is.
        if (texto == null || texto.isEmpty()) {
            return texto;
        }

        StringBuilder resultado = new StringBuilder(texto);

        // Empezar desde el final (derecha) y retroceder de 3 en 3
        for (int i = texto.length() - 3; i > 0; i -= 3) {
            // Dots are inserted from the right so earlier indices stay valid. "1234567" becomes
            // "1234.567" at index 4, then "1.234.567" at index 1. Because the loop requires i > 0,
            // "123456" gets only one dot: "123.456".
            resultado.insert(i, '.');
        }

        return resultado.toString();
    }


    /**
     * Maneja la respuesta a las solicitudes de permisos en tiempo de ejecución.
     * @param requestCode Código de solicitud.
     * @param permissions Permisos solicitados.
     * @param grantResults Resultados=concedido o denegado.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The fragment only reports denials. It never retries the action that needed the
        // permission.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case REQUEST_CAMERA_PERMISSION:
            case REQUEST_LOCATION_PERMISSION:
            case REQUEST_BLUETOOTH_PERMISSION:
                // An empty grantResults, as happens when the request is interrupted, passes the
                // loop as all granted, so no toast is shown.
                boolean allPermissionsGranted = true;
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        allPermissionsGranted = false;
                        break;
                    }
                }
                if (!allPermissionsGranted) {
                    Toast.makeText(requireContext(),
                            "Algunos permisos son necesarios para el funcionamiento completo de la aplicación",
                            Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    /**
     * Libera recursos cuando se destruye la vista del fragment.
     */
    @Override
    public void onDestroyView() {
        // Location updates are stopped and the printer manager disposed here, so each recreated
        // view creates new managers in onCreateView.
        super.onDestroyView();

        if (locationManager != null) {
            locationManager.stopLocationUpdates();
        }

        if (printerManager != null) {
            printerManager.dispose();
        }

        // Dropping the binding releases the view hierarchy. The view fields copied from it still
        // hold references until the fragment itself is released.
        binding = null;
    }

    /**
     * Configura los listeners del teclado numérico para el ingreso de lecturas.
     */
    private void setupNumericKeypadListeners() {
        // One listener serves all ten digit buttons and appends each button's own label text. The
        // setText call fires the TextWatcher, so consumption updates on every key press.
        View.OnClickListener digitListener = v -> {
            Button button = (Button) v;
            String digit = button.getText().toString();
            String currentText = editLecturaActual.getText().toString();
            editLecturaActual.setText(currentText + digit);
        };

        btnNum0.setOnClickListener(digitListener);
        btnNum1.setOnClickListener(digitListener);
        btnNum2.setOnClickListener(digitListener);
        btnNum3.setOnClickListener(digitListener);
        btnNum4.setOnClickListener(digitListener);
        btnNum5.setOnClickListener(digitListener);
        btnNum6.setOnClickListener(digitListener);
        btnNum7.setOnClickListener(digitListener);
        btnNum8.setOnClickListener(digitListener);
        btnNum9.setOnClickListener(digitListener);

        btnNumBorrar.setOnClickListener(v -> {
            String currentText = editLecturaActual.getText().toString();
            // Removes the last character and does nothing on an empty field, so the substring
            // never gets a negative end.
            if (!currentText.isEmpty()) {
                editLecturaActual.setText(currentText.substring(0, currentText.length() - 1));
            }
        });

        btnNumClear.setOnClickListener(v -> {
            // Clearing fires the TextWatcher with an empty string, which resets the consumption
            // display through the view model.
            editLecturaActual.setText("");
        });
    }
}
