/*
 * Android screen that lets the user pick a zone and route and start downloads through
 * DescargaViewModel, showing progress, a factor text and toast messages. onCreateView runs in a
 * fixed order: it inflates the binding, caches the views, installs empty spinner adapters,
 * attaches click and selection listeners, then subscribes to the ViewModel's LiveData. The zone
 * button asks for zones, choosing a zone asks for its routes, and the second button sends the zone
 * code and route to cargarRecorrido. Each zone or route list that arrives refills its spinner
 * behind a "-" placeholder.
 */
package org.weltavo.lecturas.ui.descarga;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import java.util.ArrayList;

import org.weltavo.lecturas.databinding.FragmentDescargaBinding;

public class DescargaFragment extends Fragment {
    private DescargaViewModel descargaViewModel;
    private FragmentDescargaBinding binding;
    private Spinner spinnerZonasDescarga;
    private Button btnDescargarZonasRutas;
    private Spinner spinnerRutasDescarga;
    private Button btnDescargarRecorridos;
    private TextView textFactor;
    private ProgressBar progressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // ViewModelProvider(this) scopes the ViewModel to the fragment, so it outlives each view
        // created and destroyed here.
        descargaViewModel = new ViewModelProvider(this).get(DescargaViewModel.class);
        binding = FragmentDescargaBinding.inflate(inflater, container, false);
        View root = binding.getRoot();

        initializeUIComponents();
        setupListeners();
        // Observers are registered only after setupSpinnerAdapters, because their callbacks cast
        // the spinners' adapters to ArrayAdapter.
        observeViewModel();
        // Called last, after the observers are attached.
        descargaViewModel.initializeDatabase();
        return root;
    }

    private void initializeUIComponents() {
        btnDescargarZonasRutas = binding.btnDescargarZonasRutas;
        spinnerZonasDescarga = binding.spinnerZonasDescarga;
        spinnerRutasDescarga = binding.spinnerRutasDescarga;
        btnDescargarRecorridos = binding.btnDescargarRecorridos;
        textFactor = binding.textFactor;
        progressBar = binding.progressBar;

        setupSpinnerAdapters();
    }

    /**
     * Both adapters start empty, so getSelectedItem returns null until a list arrives, which the
     * download button checks for.
     */
    private void setupSpinnerAdapters() {
        ArrayAdapter<String> zonasAdapter = new ArrayAdapter<>(
                requireContext(),
                android.R.layout.simple_spinner_item,
                new ArrayList<>()
        );
        zonasAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerZonasDescarga.setAdapter(zonasAdapter);

        ArrayAdapter<String> rutasAdapter = new ArrayAdapter<>(
                requireContext(),
                android.R.layout.simple_spinner_item,
                new ArrayList<>()
        );
        rutasAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerRutasDescarga.setAdapter(rutasAdapter);
    }

    private void setupListeners() {
        btnDescargarZonasRutas.setOnClickListener(v -> {
            // The progress bar is shown at once, before the isLoading observer reports anything.
            progressBar.setVisibility(View.VISIBLE);
            descargaViewModel.cargarZonas();
        });

        spinnerZonasDescarga.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String selectedZona = (String) parent.getItemAtPosition(position);
                // "-" is the placeholder the observers put at position 0; picking it loads no
                // routes.
                if (!selectedZona.equals("-")) {
                    // The zone code is the text before the first "-", e.g. "12-Centro" gives "12";
                    // a label without "-" is passed whole.
                    String codZona = selectedZona.split("-")[0];
                    descargaViewModel.loadRutas(codZona);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        btnDescargarRecorridos.setOnClickListener(v -> {
            String selectedZona = (String) spinnerZonasDescarga.getSelectedItem();
            String selectedRuta = (String) spinnerRutasDescarga.getSelectedItem();

            // Spinners are empty (no selection) until zones and routes have been loaded
            if (selectedZona == null || selectedRuta == null
                    || selectedZona.equals("-") || selectedRuta.equals("-")) {
                Toast.makeText(requireContext(), "Seleccione una zona y ruta", Toast.LENGTH_SHORT).show();
                return;
            }

            // Only the zone is cut down to its code; the route label is passed as shown in the
            // spinner.
            String codZona = selectedZona.split("-")[0];
            progressBar.setVisibility(View.VISIBLE);
            descargaViewModel.cargarRecorrido(codZona, selectedRuta);
        });
    }

    private void observeViewModel() {
        descargaViewModel.getZonasList().observe(getViewLifecycleOwner(), zonas -> {
            // This cast only holds because setupSpinnerAdapters installed an ArrayAdapter<String>
            // on this spinner.
            ArrayAdapter<String> adapter = (ArrayAdapter<String>) spinnerZonasDescarga.getAdapter();
            // Clearing first replaces the old entries and puts "-" back at position 0 on every
            // update.
            adapter.clear();
            adapter.add("-");
            adapter.addAll(zonas);
            adapter.notifyDataSetChanged();
        });

        descargaViewModel.getRutasList().observe(getViewLifecycleOwner(), rutas -> {
            ArrayAdapter<String> adapter = (ArrayAdapter<String>) spinnerRutasDescarga.getAdapter();
            adapter.clear();
            adapter.add("-");
            adapter.addAll(rutas);
            adapter.notifyDataSetChanged();
        });

        descargaViewModel.getFactorText().observe(getViewLifecycleOwner(), factor -> {
            textFactor.setText(factor);
        });

        descargaViewModel.getIsLoading().observe(getViewLifecycleOwner(), isLoading -> {
            progressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        });

        descargaViewModel.getMensaje().observe(getViewLifecycleOwner(), mensaje -> {
            // Null or empty messages show no toast.
            if (mensaje != null && !mensaje.isEmpty()) {
                Toast.makeText(requireContext(), mensaje, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The binding is dropped because the view is gone while the fragment instance may live on.
        binding = null;
    }
}
