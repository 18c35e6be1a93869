/*
 * Holds typed references to every view of the fragment_lecturacion layout, whose root is a
 * ScrollView. Callers get an instance through inflate, which builds the layout and hands its root
 * to bind, or through bind directly on a view tree that already exists. bind looks up each of the
 * forty-one child views by id in field order. It stops at the first absent one and throws a
 * NullPointerException naming that id. Only when all are found does it call the private
 * constructor, so every public field of a returned instance is non-null.
 */
package org.weltavo.lecturas.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.weltavo.lecturas.R;

/**
 * Implements ViewBinding, whose getRoot contract lets shared code reach the layout root without
 * knowing this class. Every view field is public final, assigned once in the constructor and never
 * reassigned.
 */
public final class FragmentLecturacionBinding implements ViewBinding {
  /**
   * Private and reached through getRoot, whose ScrollView return type narrows the View declared by
   * ViewBinding, so callers need no cast.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button btnAnteriorLectura;

  @NonNull
  public final Button btnBuscar;

  @NonNull
  public final Button btnImprimir;

  /**
   * btnNum0 through btnNumClear are twelve separate Button fields, each tied to its own btn_num_
   * id in bind. Adding or renaming a key in the layout therefore needs a matching field,
   * constructor parameter and lookup.
   */
  @NonNull
  public final Button btnNum0;

  @NonNull
  public final Button btnNum1;

  @NonNull
  public final Button btnNum2;

  @NonNull
  public final Button btnNum3;

  @NonNull
  public final Button btnNum4;

  @NonNull
  public final Button btnNum5;

  @NonNull
  public final Button btnNum6;

  @NonNull
  public final Button btnNum7;

  @NonNull
  public final Button btnNum8;

  @NonNull
  public final Button btnNum9;

  @NonNull
  public final Button btnNumBorrar;

  @NonNull
  public final Button btnNumClear;

  @NonNull
  public final Button btnSiguienteLectura;

  @NonNull
  public final Button btnSincronizar;

  @NonNull
  public final Button btnTomarFoto;

  @NonNull
  public final TextView categoriaLabel;

  @NonNull
  public final TextView direccionLabel;

  @NonNull
  public final EditText editBuscarCodigo;

  @NonNull
  public final EditText editBuscarMedidor;

  @NonNull
  public final EditText editBuscarRegistro;

  @NonNull
  public final EditText editLecturaActual;

  @NonNull
  public final TextView fechaLecAntLabel;

  @NonNull
  public final TextView fotoFechaLabel;

  @NonNull
  public final TextView gpsStatusLabel;

  @NonNull
  public final ImageView imagePreview;

  @NonNull
  public final TextView lecturaAnteriorLabel;

  @NonNull
  public final TextView lecturasRegistradas;

  @NonNull
  public final TextView medidorLabel;

  @NonNull
  public final TextView socioLabel;

  @NonNull
  public final Spinner spinnerObservacion;

  @NonNull
  public final Spinner spinnerRutas;

  @NonNull
  public final Spinner spinnerZonas;

  /**
   * The field name mirrors the layout id textView5 exactly, as the lookup in bind shows.
   */
  @NonNull
  public final TextView textView5;

  @NonNull
  public final TextView textconsumo;

  @NonNull
  public final TextView textpendientes;

  @NonNull
  public final TextView trabajandoSincronizar;

  @NonNull
  public final TextView zonaCodigoLabel;

  @NonNull
  public final TextView zonaRutaRegistroLabel;

  /**
   * Private, so instances come only from bind, which passes the views after checking each is
   * non-null. The argument order must match the call in bind: many neighbouring parameters share a
   * type, such as the eighteen Buttons or the four EditTexts, so a swap would still compile and
   * silently bind the wrong view.
   */
  private FragmentLecturacionBinding(@NonNull ScrollView rootView, @NonNull Button btnAnteriorLectura,
      @NonNull Button btnBuscar, @NonNull Button btnImprimir, @NonNull Button btnNum0,
      @NonNull Button btnNum1, @NonNull Button btnNum2, @NonNull Button btnNum3, @NonNull Button btnNum4,
      @NonNull Button btnNum5, @NonNull Button btnNum6, @NonNull Button btnNum7, @NonNull Button btnNum8,
      @NonNull Button btnNum9, @NonNull Button btnNumBorrar, @NonNull Button btnNumClear,
      @NonNull Button btnSiguienteLectura, @NonNull Button btnSincronizar,
      @NonNull Button btnTomarFoto, @NonNull TextView categoriaLabel, @NonNull TextView direccionLabel,
      @NonNull EditText editBuscarCodigo, @NonNull EditText editBuscarMedidor,
      @NonNull EditText editBuscarRegistro, @NonNull EditText editLecturaActual,
      @NonNull TextView fechaLecAntLabel, @NonNull TextView fotoFechaLabel,
      @NonNull TextView gpsStatusLabel, @NonNull ImageView imagePreview,
      @NonNull TextView lecturaAnteriorLabel, @NonNull TextView lecturasRegistradas,
      @NonNull TextView medidorLabel, @NonNull TextView socioLabel,
      @NonNull Spinner spinnerObservacion, @NonNull Spinner spinnerRutas,
      @NonNull Spinner spinnerZonas, @NonNull TextView textView5, @NonNull TextView textconsumo,
      @NonNull TextView textpendientes, @NonNull TextView trabajandoSincronizar,
      @NonNull TextView zonaCodigoLabel, @NonNull TextView zonaRutaRegistroLabel) {
    this.rootView = rootView;
    // The constructor only stores references, so building the binding neither reads nor changes
    // any view.
    this.btnAnteriorLectura = btnAnteriorLectura;
    this.btnBuscar = btnBuscar;
    this.btnImprimir = btnImprimir;
    this.btnNum0 = btnNum0;
    this.btnNum1 = btnNum1;
    this.btnNum2 = btnNum2;
    this.btnNum3 = btnNum3;
    this.btnNum4 = btnNum4;
    this.btnNum5 = btnNum5;
    this.btnNum6 = btnNum6;
    this.btnNum7 = btnNum7;
    this.btnNum8 = btnNum8;
    this.btnNum9 = btnNum9;
    this.btnNumBorrar = btnNumBorrar;
    this.btnNumClear = btnNumClear;
    this.btnSiguienteLectura = btnSiguienteLectura;
    this.btnSincronizar = btnSincronizar;
    this.btnTomarFoto = btnTomarFoto;
    this.categoriaLabel = categoriaLabel;
    this.direccionLabel = direccionLabel;
    this.editBuscarCodigo = editBuscarCodigo;
    this.editBuscarMedidor = editBuscarMedidor;
    this.editBuscarRegistro = editBuscarRegistro;
    this.editLecturaActual = editLecturaActual;
    this.fechaLecAntLabel = fechaLecAntLabel;
    this.fotoFechaLabel = fotoFechaLabel;
    this.gpsStatusLabel = gpsStatusLabel;
    this.imagePreview = imagePreview;
    this.lecturaAnteriorLabel = lecturaAnteriorLabel;
    this.lecturasRegistradas = lecturasRegistradas;
    this.medidorLabel = medidorLabel;
    this.socioLabel = socioLabel;
    this.spinnerObservacion = spinnerObservacion;
    this.spinnerRutas = spinnerRutas;
    this.spinnerZonas = spinnerZonas;
    this.textView5 = textView5;
    this.textconsumo = textconsumo;
    this.textpendientes = textpendientes;
    this.trabajandoSincronizar = trabajandoSincronizar;
    this.zonaCodigoLabel = zonaCodigoLabel;
    this.zonaRutaRegistroLabel = zonaRutaRegistroLabel;
  }

  /**
   * Returns the same ScrollView passed to the constructor on every call.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent and false, so the layout is built without parent layout params and left
   * detached. The caller must attach getRoot itself.
   */
  @NonNull
  public static FragmentLecturacionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLecturacionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, even when attaching is requested, because inflate would
    // otherwise return the parent instead of the layout root that bind needs. The parent still
    // supplies layout params.
    View root = inflater.inflate(R.layout.fragment_lecturacion, parent, false);
    // A true attachToParent requires a non-null parent, since addView is then called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any view tree whose root is a ScrollView containing these ids, whether inflated here
   * or elsewhere. Lookup order decides which id is reported. For example, with both btn_buscar and
   * socio_label absent, the exception names btn_buscar, because the first break ends the search.
   */
  @NonNull
  public static FragmentLecturacionBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block, leaving its id for the error message.
    int id;
    missingId: {
      id = R.id.btn_anterior_lectura;
      // findChildViewById searches the views below rootView and returns null when none has the id.
      // The declared type of the local is applied as a cast on return, so a view of an unrelated
      // class under this id fails with ClassCastException instead of reaching the null check.
      Button btnAnteriorLectura = ViewBindings.findChildViewById(rootView, id);
      if (btnAnteriorLectura == null) {
        break missingId;
      }

      id = R.id.btn_buscar;
      Button btnBuscar = ViewBindings.findChildViewById(rootView, id);
      if (btnBuscar == null) {
        break missingId;
      }

      id = R.id.btn_imprimir;
      Button btnImprimir = ViewBindings.findChildViewById(rootView, id);
      if (btnImprimir == null) {
        break missingId;
      }

      // The btn_num_ lookups are independent of one another. Their order only decides which id is
      // reported when several are missing.
      id = R.id.btn_num_0;
      Button btnNum0 = ViewBindings.findChildViewById(rootView, id);
      if (btnNum0 == null) {
        break missingId;
      }

      id = R.id.btn_num_1;
      Button btnNum1 = ViewBindings.findChildViewById(rootView, id);
      if (btnNum1 == null) {
        break missingId;
      }

      id = R.id.btn_num_2;
      Button btnNum2 = ViewBindings.findChildViewById(rootView, id);
      if (btnNum2 == null) {
        break missingId;
      }

      id = R.id.btn_num_3;
      Button btnNum3 = ViewBindings.findChildViewById(rootView, id);
      if (btnNum3 == null) {
        break missingId;
      }

      id = R.id.btn_num_4;
      Button btnNum4 = ViewBindings.findChildViewById(rootView, id);
      if (btnNum4 == null) {
        break missingId;
      }

      id = R.id.btn_num_5;
      Button btnNum5 = ViewBindings.findChildViewById(rootView, id);
      if (btnNum5 == null) {
        break missingId;
      }

      id = R.id.btn_num_6;
      Button btnNum6 = ViewBindings.findChildViewById(rootView, id);
      if (btnNum6 == null) {
        break missingId;
      }

      id = R.id.btn_num_7;
      Button btnNum7 = ViewBindings.findChildViewById(rootView, id);
      if (btnNum7 == null) {
        break missingId;
      }

      id = R.id.btn_num_8;
      Button btnNum8 = ViewBindings.findChildViewById(rootView, id);
      if (btnNum8 == null) {
        break missingId;
      }

      id = R.id.btn_num_9;
      Button btnNum9 = ViewBindings.findChildViewById(rootView, id);
      if (btnNum9 == null) {
        break missingId;
      }

      id = R.id.btn_num_borrar;
      Button btnNumBorrar = ViewBindings.findChildViewById(rootView, id);
      if (btnNumBorrar == null) {
        break missingId;
      }

      id = R.id.btn_num_clear;
      Button btnNumClear = ViewBindings.findChildViewById(rootView, id);
      if (btnNumClear == null) {
        break missingId;
      }

      id = R.id.btn_siguiente_lectura;
      Button btnSiguienteLectura = ViewBindings.findChildViewById(rootView, id);
      if (btnSiguienteLectura == null) {
        break missingId;
      }

      id = R.id.btn_sincronizar;
      Button btnSincronizar = ViewBindings.findChildViewById(rootView, id);
      if (btnSincronizar == null) {
        break missingId;
      }

      id = R.id.btn_tomar_foto;
      Button btnTomarFoto = ViewBindings.findChildViewById(rootView, id);
      if (btnTomarFoto == null) {
        break missingId;
      }

      // A TextView lookup also accepts any subclass. Because Button extends TextView, a Button
      // carrying this id would pass the check and be bound here.
      id = R.id.categoria_label;
      TextView categoriaLabel = ViewBindings.findChildViewById(rootView, id);
      if (categoriaLabel == null) {
        break missingId;
      }

      id = R.id.direccion_label;
      TextView direccionLabel = ViewBindings.findChildViewById(rootView, id);
      if (direccionLabel == null) {
        break missingId;
      }

      // EditText lookups likewise accept any subclass of EditText.
      id = R.id.edit_buscar_codigo;
      EditText editBuscarCodigo = ViewBindings.findChildViewById(rootView, id);
      if (editBuscarCodigo == null) {
        break missingId;
      }

      id = R.id.edit_buscar_medidor;
      EditText editBuscarMedidor = ViewBindings.findChildViewById(rootView, id);
      if (editBuscarMedidor == null) {
        break missingId;
      }

      id = R.id.edit_buscar_registro;
      EditText editBuscarRegistro = ViewBindings.findChildViewById(rootView, id);
      if (editBuscarRegistro == null) {
        break missingId;
      }

      id = R.id.edit_lectura_actual;
      EditText editLecturaActual = ViewBindings.findChildViewById(rootView, id);
      if (editLecturaActual == null) {
        break missingId;
      }

      id = R.id.fecha_lec_ant_label;
      TextView fechaLecAntLabel = ViewBindings.findChildViewById(rootView, id);
      if (fechaLecAntLabel == null) {
        break missingId;
      }

      id = R.id.foto_fecha_label;
      TextView fotoFechaLabel = ViewBindings.findChildViewById(rootView, id);
      if (fotoFechaLabel == null) {
        break missingId;
      }

      id = R.id.gps_status_label;
      TextView gpsStatusLabel = ViewBindings.findChildViewById(rootView, id);
      if (gpsStatusLabel == null) {
        break missingId;
      }

      id = R.id.image_preview;
      ImageView imagePreview = ViewBindings.findChildViewById(rootView, id);
      if (imagePreview == null) {
        break missingId;
      }

      id = R.id.lectura_anterior_label;
      TextView lecturaAnteriorLabel = ViewBindings.findChildViewById(rootView, id);
      if (lecturaAnteriorLabel == null) {
        break missingId;
      }

      id = R.id.lecturas_registradas;
      TextView lecturasRegistradas = ViewBindings.findChildViewById(rootView, id);
      if (lecturasRegistradas == null) {
        break missingId;
      }

      id = R.id.medidor_label;
      TextView medidorLabel = ViewBindings.findChildViewById(rootView, id);
      if (medidorLabel == null) {
        break missingId;
      }

      id = R.id.socio_label;
      TextView socioLabel = ViewBindings.findChildViewById(rootView, id);
      if (socioLabel == null) {
        break missingId;
      }

      // Spinner lookups only bind the views. No adapter or selection is set here, so any items
      // must come from the caller.
      id = R.id.spinner_observacion;
      Spinner spinnerObservacion = ViewBindings.findChildViewById(rootView, id);
      if (spinnerObservacion == null) {
        break missingId;
      }

      id = R.id.spinner_rutas;
      Spinner spinnerRutas = ViewBindings.findChildViewById(rootView, id);
      if (spinnerRutas == null) {
        break missingId;
      }

      id = R.id.spinner_zonas;
      Spinner spinnerZonas = ViewBindings.findChildViewById(rootView, id);
      if (spinnerZonas == null) {
        break missingId;
      }

      id = R.id.textView5;
      TextView textView5 = ViewBindings.findChildViewById(rootView, id);
      if (textView5 == null) {
        break missingId;
      }

      id = R.id.textconsumo;
      TextView textconsumo = ViewBindings.findChildViewById(rootView, id);
      if (textconsumo == null) {
        break missingId;
      }

      id = R.id.textpendientes;
      TextView textpendientes = ViewBindings.findChildViewById(rootView, id);
      if (textpendientes == null) {
        break missingId;
      }

      id = R.id.trabajando_sincronizar;
      TextView trabajandoSincronizar = ViewBindings.findChildViewById(rootView, id);
      if (trabajandoSincronizar == null) {
        break missingId;
      }

      id = R.id.zona_codigo_label;
      TextView zonaCodigoLabel = ViewBindings.findChildViewById(rootView, id);
      if (zonaCodigoLabel == null) {
        break missingId;
      }

      // This is the last lookup. Getting past it means every required view was found.
      id = R.id.zona_ruta_registro_label;
      TextView zonaRutaRegistroLabel = ViewBindings.findChildViewById(rootView, id);
      if (zonaRutaRegistroLabel == null) {
        break missingId;
      }

      // The cast to ScrollView is checked only at run time. A root of another type throws
      // ClassCastException here, after all lookups succeeded, not the NullPointerException below.
      return new FragmentLecturacionBinding((ScrollView) rootView, btnAnteriorLectura, btnBuscar,
          btnImprimir, btnNum0, btnNum1, btnNum2, btnNum3, btnNum4, btnNum5, btnNum6, btnNum7,
          btnNum8, btnNum9, btnNumBorrar, btnNumClear, btnSiguienteLectura, btnSincronizar,
          btnTomarFoto, categoriaLabel, direccionLabel, editBuscarCodigo, editBuscarMedidor,
          editBuscarRegistro, editLecturaActual, fechaLecAntLabel, fotoFechaLabel, gpsStatusLabel,
          imagePreview, lecturaAnteriorLabel, lecturasRegistradas, medidorLabel, socioLabel,
          spinnerObservacion, spinnerRutas, spinnerZonas, textView5, textconsumo, textpendientes,
          trabajandoSincronizar, zonaCodigoLabel, zonaRutaRegistroLabel);
    }
    // getResourceName gives the full package:type/entry form. For example, a missing btn_buscar is
    // reported as "org.weltavo.lecturas:id/btn_buscar".
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view raises an exception instead of returning null, so callers never receive a
    // partly bound instance.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
