/*
 * Connects the configuration layout's views to typed fields so a screen can reach them without
 * repeated lookups. inflate builds the view tree from R.layout.fragment_configuracion and passes
 * it to bind. bind looks up each of the twelve required child views by ID in a fixed order and,
 * once all are found, wraps them with the root in one immutable object. If any lookup returns
 * null, bind stops at that view and throws a NullPointerException naming the missing resource.
 */
package org.weltavo.lecturas.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.weltavo.lecturas.R;

public final class FragmentConfiguracionBinding implements ViewBinding {
  /**
   * The root is typed as ScrollView because bind casts the passed view to it; a layout whose root
   * is another type fails there with ClassCastException.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button btnGuardarFoto;

  @NonNull
  public final Button btnGuardarImpresora;

  @NonNull
  public final Button btnGuardarServidor;

  @NonNull
  public final Button btnProbarImpresora;

  @NonNull
  public final Button btnReiniciarConfiguracion;

  @NonNull
  public final CardView cardImpresion;

  @NonNull
  public final CheckBox checkHabilitarImpresion;

  @NonNull
  public final TextView contadorLecturasLabel;

  @NonNull
  public final EditText editFotoTamano;

  @NonNull
  public final EditText editMacImpresora;

  @NonNull
  public final EditText editServidorPrincipal;

  @NonNull
  public final EditText editServidorSecundario;

  /**
   * Private, so instances come only from bind, which has already checked that every view exists.
   */
  private FragmentConfiguracionBinding(@NonNull ScrollView rootView, @NonNull Button btnGuardarFoto,
      @NonNull Button btnGuardarImpresora, @NonNull Button btnGuardarServidor,
      @NonNull Button btnProbarImpresora, @NonNull Button btnReiniciarConfiguracion,
      @NonNull CardView cardImpresion, @NonNull CheckBox checkHabilitarImpresion,
      @NonNull TextView contadorLecturasLabel, @NonNull EditText editFotoTamano,
      @NonNull EditText editMacImpresora, @NonNull EditText editServidorPrincipal,
      @NonNull EditText editServidorSecundario) {
    this.rootView = rootView;
    this.btnGuardarFoto = btnGuardarFoto;
    this.btnGuardarImpresora = btnGuardarImpresora;
    this.btnGuardarServidor = btnGuardarServidor;
    this.btnProbarImpresora = btnProbarImpresora;
    this.btnReiniciarConfiguracion = btnReiniciarConfiguracion;
    this.cardImpresion = cardImpresion;
    this.checkHabilitarImpresion = checkHabilitarImpresion;
    this.contadorLecturasLabel = contadorLecturasLabel;
    this.editFotoTamano = editFotoTamano;
    this.editMacImpresora = editMacImpresora;
    this.editServidorPrincipal = editServidorPrincipal;
    this.editServidorSecundario = editServidorSecundario;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentConfiguracionBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root's layout params are not resolved against any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentConfiguracionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps inflate returning the layout's own root rather than the parent, which
    // bind needs; a given parent still supplies layout params.
    View root = inflater.inflate(R.layout.fragment_configuracion, parent, false);
    // attachToParent true requires a non-null parent; with null, addView is called on null and
    // throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentConfiguracionBinding bind(@NonNull View rootView) {
    // Declared outside the labelled block so that, after a break, it still holds the ID of the
    // first view that was not found.
    int id;
    // Each lookup breaks out of this block on null; falling out of it means a view was missing,
    // while success returns from inside.
    missingId: {
      id = R.id.btn_guardar_foto;
      // findChildViewById searches the descendants of rootView; e.g. if btn_guardar_foto is
      // present but btn_guardar_impresora is absent, id ends as the latter and the error names it.
      Button btnGuardarFoto = ViewBindings.findChildViewById(rootView, id);
      if (btnGuardarFoto == null) {
        break missingId;
      }

      id = R.id.btn_guardar_impresora;
      Button btnGuardarImpresora = ViewBindings.findChildViewById(rootView, id);
      if (btnGuardarImpresora == null) {
        break missingId;
      }

      id = R.id.btn_guardar_servidor;
      Button btnGuardarServidor = ViewBindings.findChildViewById(rootView, id);
      if (btnGuardarServidor == null) {
        break missingId;
      }

      id = R.id.btn_probar_impresora;
      Button btnProbarImpresora = ViewBindings.findChildViewById(rootView, id);
      if (btnProbarImpresora == null) {
        break missingId;
      }

      id = R.id.btn_reiniciar_configuracion;
      Button btnReiniciarConfiguracion = ViewBindings.findChildViewById(rootView, id);
      if (btnReiniciarConfiguracion == null) {
        break missingId;
      }

      id = R.id.card_impresion;
      CardView cardImpresion = ViewBindings.findChildViewById(rootView, id);
      if (cardImpresion == null) {
        break missingId;
      }

      id = R.id.check_habilitar_impresion;
      CheckBox checkHabilitarImpresion = ViewBindings.findChildViewById(rootView, id);
      if (checkHabilitarImpresion == null) {
        break missingId;
      }

      id = R.id.contador_lecturas_label;
      TextView contadorLecturasLabel = ViewBindings.findChildViewById(rootView, id);
      if (contadorLecturasLabel == null) {
        break missingId;
      }

      id = R.id.edit_foto_tamano;
      EditText editFotoTamano = ViewBindings.findChildViewById(rootView, id);
      if (editFotoTamano == null) {
        break missingId;
      }

      id = R.id.edit_mac_impresora;
      EditText editMacImpresora = ViewBindings.findChildViewById(rootView, id);
      if (editMacImpresora == null) {
        break missingId;
      }

      id = R.id.edit_servidor_principal;
      EditText editServidorPrincipal = ViewBindings.findChildViewById(rootView, id);
      if (editServidorPrincipal == null) {
        break missingId;
      }

      id = R.id.edit_servidor_secundario;
      EditText editServidorSecundario = ViewBindings.findChildViewById(rootView, id);
      if (editServidorSecundario == null) {
        break missingId;
      }

      // Reached only when all twelve lookups succeeded.
      return new FragmentConfiguracionBinding((ScrollView) rootView, btnGuardarFoto,
          btnGuardarImpresora, btnGuardarServidor, btnProbarImpresora, btnReiniciarConfiguracion,
          cardImpresion, checkHabilitarImpresion, contadorLecturasLabel, editFotoTamano,
          editMacImpresora, editServidorPrincipal, editServidorSecundario);
    }
    // getResourceName turns the numeric ID into its full resource name for the message; it runs
    // only on the failure path.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
