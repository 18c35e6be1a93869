/*
 * Shows and edits the app settings. Views are bound once, and each save button passes trimmed text
 * to ConfiguracionViewModel. The ViewModel writes the database row, reloads it and republishes the
 * whole configuration, which the observer copies back into every field. ViewModel messages and
 * printer status strings appear as toasts. A ZebraPrinterManager is built for each view and
 * disposed in onDestroyView.
 */
package org.weltavo.lecturas.ui.configuracion;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import org.weltavo.lecturas.data.ConfiguracionData;
import org.weltavo.lecturas.databinding.FragmentConfiguracionBinding;
import org.weltavo.lecturas.utils.ZebraPrinterManager;

public class ConfiguracionFragment extends Fragment {

    private FragmentConfiguracionBinding binding;
    /**
     * Scoped to this fragment through ViewModelProvider(this), so it and its open database survive
     * view recreation until the fragment itself is destroyed.
     */
    private ConfiguracionViewModel configuracionViewModel;
    /**
     * Created in onCreateView and disposed in onDestroyView, so its lifetime matches the view's.
     */
    private ZebraPrinterManager printerManager;

    // Componentes de la UI
    private Button btnReiniciarConfiguracion;
    private EditText editServidorPrincipal;
    private EditText editServidorSecundario;
    private Button btnGuardarServidor;
    private EditText editFotoTamano;
    private Button btnGuardarFoto;
    private CheckBox checkHabilitarImpresion;
    private CardView cardImpresion;
    private EditText editMacImpresora;
    private Button btnGuardarImpresora;
    private Button btnProbarImpresora;

    @Override
    public View onCreateView(LayoutInflater inflater,
                               ViewGroup container, Bundle savedInstanceState) {

        configuracionViewModel = new ViewModelProvider(this).get(ConfiguracionViewModel.class);

        binding = FragmentConfiguracionBinding.inflate(inflater, container, false);
        View root = binding.getRoot();

        // Inicializar componentes UI
        initializeUIComponents();

        // Configurar listeners de los botones
        setupListeners();

        // Observar cambios en el ViewModel
        observeViewModel();

        // Abrir la base de datos y cargar la configuración
        configuracionViewModel.initializeDatabase();
        // initializeDatabase must come first, because loadConfiguracion and every save use the db
        // it opens. Without it, the query fails and only an error message is published.
        configuracionViewModel.loadConfiguracion();

        // Inicializar el gestor de impresora
        printerManager = new ZebraPrinterManager(requireContext());
        // Status is observed with the view lifecycle, matching the manager's lifetime from here to
        // onDestroyView.
        observePrinterStatus();

        return root;
    }

    /**
     * Must run before setupListeners and observeViewModel, which dereference these fields.
     */
    private void initializeUIComponents() {
        // Obtener referencias a los componentes de la UI
        btnReiniciarConfiguracion = binding.btnReiniciarConfiguracion;
        editServidorPrincipal = binding.editServidorPrincipal;
        editServidorSecundario = binding.editServidorSecundario;
        btnGuardarServidor = binding.btnGuardarServidor;
        editFotoTamano = binding.editFotoTamano;
        btnGuardarFoto = binding.btnGuardarFoto;
        checkHabilitarImpresion = binding.checkHabilitarImpresion;
        cardImpresion = binding.cardImpresion;
        editMacImpresora = binding.editMacImpresora;
        btnGuardarImpresora = binding.btnGuardarImpresora;
        btnProbarImpresora = binding.btnProbarImpresora;
    }

    private void setupListeners() {
        // Reiniciar configuración
        btnReiniciarConfiguracion.setOnClickListener(v -> {
            // Deletes and reinserts the default row. The reload then overwrites every field on
            // screen.
            configuracionViewModel.reiniciarConfiguracion();
        });

        // Guardar servidor
        btnGuardarServidor.setOnClickListener(v -> {
            String servidorPrincipal = editServidorPrincipal.getText().toString().trim();
            String servidorSecundario = editServidorSecundario.getText().toString().trim();
            // Values are only trimmed here. Empty strings are passed on and stored as given.
            configuracionViewModel.guardarServidores(servidorPrincipal, servidorSecundario);
        });

        // Guardar tamaño de foto
        btnGuardarFoto.setOnClickListener(v -> {
            String fotoTamano = editFotoTamano.getText().toString().trim();
            // Stored as typed after trimming, in the same text form as the default "200x100".
            configuracionViewModel.guardarFoto(fotoTamano);
        });

        // Habilitar/deshabilitar impresión
        checkHabilitarImpresion.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // The observer's setChecked with the stored value saves nothing.
            ConfiguracionData config = configuracionViewModel.getConfiguracion().getValue();
            // Example: with true stored, the observer calls setChecked(true), the listener sees
            // true equal to true and saves nothing. A tap to false differs, so it saves and
            // reloads, and the observer's setChecked(false) then matches, so there is no loop. A
            // null config always saves.
            if (config == null || config.isHabilitarImpresion() != isChecked) {
                configuracionViewModel.setHabilitarImpresion(isChecked);
            }
            // Visibility follows the box at once, without waiting for the save and reload.
            cardImpresion.setVisibility(isChecked ? View.VISIBLE : View.GONE);
        });

        // Guardar MAC de impresora
        btnGuardarImpresora.setOnClickListener(v -> {
            String macImpresora = editMacImpresora.getText().toString().trim();
            configuracionViewModel.guardarMac(macImpresora);
        });

        // Probar impresora
        btnProbarImpresora.setOnClickListener(v -> {
            // Reads the text field rather than the stored MAC, so an unsaved address can be tried.
            // The confirmation toast appears before connectToPrinter runs, and the real outcome
            // arrives later through observePrinterStatus.
            String mac = editMacImpresora.getText().toString().trim();
            // An empty field stops here with a prompt and no connection attempt.
            if (mac.isEmpty()) {
                Toast.makeText(requireContext(),
                        "Ingrese la dirección MAC de la impresora",
                        Toast.LENGTH_SHORT).show();
                return;
            }
            
            // Mostrar confirmación antes de conectar
            Toast.makeText(requireContext(), 
                "Impresora configurada correctamente\nMAC: " + mac, 
                Toast.LENGTH_LONG).show();
                
            // Intentar conectar con la impresora
            printerManager.connectToPrinter(mac);
        });
    }

    /**
     * Both observers use the view lifecycle, so they detach in onDestroyView and attach afresh on
     * the next view without piling up.
     */
    private void observeViewModel() {
        // Observar cambios en la configuración
        configuracionViewModel.getConfiguracion().observe(getViewLifecycleOwner(), config -> {
            // A null value leaves the form untouched. Each republish rewrites all four text
            // fields, so unsaved edits in one group are replaced when another group is saved.
            if (config != null) {
                // Actualizar UI con la configuración recibida
                editServidorPrincipal.setText(config.getServidorPrincipal());
                editServidorSecundario.setText(config.getServidorSecundario());
                editFotoTamano.setText(config.getFotoTamano());
                editMacImpresora.setText(config.getMacImpresora());
                
                boolean habilitarImpresion = config.isHabilitarImpresion();
                // setChecked fires the checkbox listener; the comparison there keeps this from
                // writing back.
                checkHabilitarImpresion.setChecked(habilitarImpresion);
                cardImpresion.setVisibility(habilitarImpresion ? View.VISIBLE : View.GONE);
            }
        });

        // Observar mensajes de error o éxito
        configuracionViewModel.getMensaje().observe(getViewLifecycleOwner(), mensaje -> {
            // Null and empty messages are ignored. LiveData keeps its last value, so a recreated
            // view receives the last message again and shows it once more.
            if (mensaje != null && !mensaje.isEmpty()) {
                Toast.makeText(requireContext(), mensaje, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void observePrinterStatus() {
        printerManager.getPrinterStatus().observe(getViewLifecycleOwner(), status -> {
            if (status != null && !status.isEmpty()) {
                Toast.makeText(requireContext(), status, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Guarded because printerManager is only assigned in onCreateView.
        if (printerManager != null) {
            printerManager.dispose();
        }
        binding = null;
    }
}
