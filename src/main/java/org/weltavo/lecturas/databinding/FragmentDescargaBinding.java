/*
 * Binds the download layout's six required views (two buttons, a progress bar, two spinners and a
 * text view) to final fields, along the same inflate-then-bind path as the other bindings. bind
 * looks each ID up in turn under rootView and throws a NullPointerException naming the first one
 * absent. Otherwise it casts rootView to ScrollView and returns the populated binding.
 */
package org.weltavo.lecturas.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.weltavo.lecturas.R;

public final class FragmentDescargaBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot, which narrows the ViewBinding return type to
   * ScrollView.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button btnDescargarRecorridos;

  @NonNull
  public final Button btnDescargarZonasRutas;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final Spinner spinnerRutasDescarga;

  @NonNull
  public final Spinner spinnerZonasDescarga;

  @NonNull
  public final TextView textFactor;

  /**
   * Only bind calls this, after confirming each view exists.
   */
  private FragmentDescargaBinding(@NonNull ScrollView rootView,
      @NonNull Button btnDescargarRecorridos, @NonNull Button btnDescargarZonasRutas,
      @NonNull ProgressBar progressBar, @NonNull Spinner spinnerRutasDescarga,
      @NonNull Spinner spinnerZonasDescarga, @NonNull TextView textFactor) {
    this.rootView = rootView;
    this.btnDescargarRecorridos = btnDescargarRecorridos;
    this.btnDescargarZonasRutas = btnDescargarZonasRutas;
    this.progressBar = progressBar;
    this.spinnerRutasDescarga = spinnerRutasDescarga;
    this.spinnerZonasDescarga = spinnerZonasDescarga;
    this.textFactor = textFactor;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDescargaBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut with no parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDescargaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, still informs the root's layout params even though attaching is done
    // separately below.
    View root = inflater.inflate(R.layout.fragment_descarga, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDescargaBinding bind(@NonNull View rootView) {
    // Holds the ID being looked up so the failure message after the block can name it.
    int id;
    missingId: {
      id = R.id.btn_descargar_recorridos;
      Button btnDescargarRecorridos = ViewBindings.findChildViewById(rootView, id);
      if (btnDescargarRecorridos == null) {
        break missingId;
      }

      id = R.id.btn_descargar_zonas_rutas;
      Button btnDescargarZonasRutas = ViewBindings.findChildViewById(rootView, id);
      if (btnDescargarZonasRutas == null) {
        break missingId;
      }

      // Lookup order follows the field order and the first missing view is the one reported, e.g.
      // a layout lacking both progress_bar and text_factor reports progress_bar.
      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.spinner_rutas_descarga;
      Spinner spinnerRutasDescarga = ViewBindings.findChildViewById(rootView, id);
      if (spinnerRutasDescarga == null) {
        break missingId;
      }

      id = R.id.spinner_zonas_descarga;
      Spinner spinnerZonasDescarga = ViewBindings.findChildViewById(rootView, id);
      if (spinnerZonasDescarga == null) {
        break missingId;
      }

      id = R.id.text_factor;
      TextView textFactor = ViewBindings.findChildViewById(rootView, id);
      if (textFactor == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a ScrollView.
      return new FragmentDescargaBinding((ScrollView) rootView, btnDescargarRecorridos,
          btnDescargarZonasRutas, progressBar, spinnerRutasDescarga, spinnerZonasDescarga,
          textFactor);
    }
    // Only reached through a break from the block above.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
