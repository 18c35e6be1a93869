package org.weltavo.lecturas;

public final class R {
    private R() {}
    public static final class color {
        public static int accent = 2131034137;
        public static int background = 2131034142;
        public static int black = 2131034147;
        public static int divider = 2131034215;
        public static int error = 2131034216;
        public static int primary = 2131034879;
        public static int primary_dark = 2131034880;
        public static int primary_light = 2131034883;
        public static int primary_text = 2131034886;
        public static int secondary_text = 2131034893;
        public static int surface = 2131034898;
        public static int white = 2131034907;
        private color() {}
    }
    public static final class dimen {
        public static int activity_horizontal_margin = 2131099729;
        public static int activity_vertical_margin = 2131099730;
        public static int fab_margin = 2131099794;
        public static int nav_header_height = 2131100431;
        public static int nav_header_vertical_spacing = 2131100432;
        private dimen() {}
    }
    public static final class drawable {
        public static int ic_camera = 2131165347;
        public static int ic_launcher_background = 2131165351;
        public static int ic_launcher_foreground = 2131165352;
        public static int ic_menu_camera = 2131165356;
        public static int ic_menu_gallery = 2131165357;
        public static int ic_menu_slideshow = 2131165358;
        public static int ic_next = 2131165363;
        public static int ic_previous = 2131165364;
        public static int ic_print = 2131165365;
        public static int ic_save = 2131165366;
        public static int logo = 2131165369;
        public static int side_nav_bar = 2131165442;
        private drawable() {}
    }
    public static final class id {
        public static int action_nav_login_to_nav_lecturacion = 2131230788;
        public static int app_bar_main = 2131230805;
        public static int btn_anterior_lectura = 2131230826;
        public static int btn_buscar = 2131230827;
        public static int btn_descargar_recorridos = 2131230828;
        public static int btn_descargar_zonas_rutas = 2131230829;
        public static int btn_guardar_foto = 2131230830;
        public static int btn_guardar_impresora = 2131230831;
        public static int btn_guardar_servidor = 2131230832;
        public static int btn_imprimir = 2131230833;
        public static int btn_num_0 = 2131230834;
        public static int btn_num_1 = 2131230835;
        public static int btn_num_2 = 2131230836;
        public static int btn_num_3 = 2131230837;
        public static int btn_num_4 = 2131230838;
        public static int btn_num_5 = 2131230839;
        public static int btn_num_6 = 2131230840;
        public static int btn_num_7 = 2131230841;
        public static int btn_num_8 = 2131230842;
        public static int btn_num_9 = 2131230843;
        public static int btn_num_borrar = 2131230844;
        public static int btn_num_clear = 2131230845;
        public static int btn_probar_impresora = 2131230846;
        public static int btn_reiniciar_configuracion = 2131230847;
        public static int btn_siguiente_lectura = 2131230848;
        public static int btn_sincronizar = 2131230849;
        public static int btn_tomar_foto = 2131230850;
        public static int card_impresion = 2131230855;
        public static int categoria_label = 2131230857;
        public static int check_habilitar_impresion = 2131230866;
        public static int contador_lecturas_label = 2131230880;
        public static int direccion_label = 2131230909;
        public static int drawer_layout = 2131230924;
        public static int edit_buscar_codigo = 2131230931;
        public static int edit_buscar_medidor = 2131230932;
        public static int edit_buscar_registro = 2131230933;
        public static int edit_foto_tamano = 2131230934;
        public static int edit_lectura_actual = 2131230935;
        public static int edit_mac_impresora = 2131230936;
        public static int edit_servidor_principal = 2131230938;
        public static int edit_servidor_secundario = 2131230939;
        public static int errorMessage = 2131230947;
        public static int fecha_lec_ant_label = 2131230953;
        public static int foto_fecha_label = 2131230967;
        public static int gps_status_label = 2131230974;
        public static int imageView = 2131230995;
        public static int image_preview = 2131230996;
        public static int lectura_anterior_label = 2131231009;
        public static int lecturas_registradas = 2131231010;
        public static int loading = 2131231020;
        public static int loginButton = 2131231022;
        public static int medidor_label = 2131231050;
        public static int mobile_navigation = 2131231054;
        public static int nav_configuracion = 2131231086;
        public static int nav_descarga = 2131231088;
        public static int nav_host_fragment_content_main = 2131231090;
        public static int nav_lecturacion = 2131231091;
        public static int nav_login = 2131231092;
        public static int nav_view = 2131231093;
        public static int password = 2131231138;
        public static int passwordLayout = 2131231139;
        public static int progress_bar = 2131231149;
        public static int socio_label = 2131231203;
        public static int spinner_observacion = 2131231207;
        public static int spinner_rutas = 2131231208;
        public static int spinner_rutas_descarga = 2131231209;
        public static int spinner_zonas = 2131231210;
        public static int spinner_zonas_descarga = 2131231211;
        public static int textView = 2131231254;
        public static int textView5 = 2131231255;
        public static int text_factor = 2131231256;
        public static int text_gallery = 2131231257;
        public static int text_home = 2131231258;
        public static int text_slideshow = 2131231262;
        public static int textconsumo = 2131231263;
        public static int textpendientes = 2131231270;
        public static int toolbar = 2131231276;
        public static int trabajando_sincronizar = 2131231280;
        public static int username = 2131231297;
        public static int usernameLayout = 2131231298;
        public static int zona_codigo_label = 2131231319;
        public static int zona_ruta_registro_label = 2131231320;
        private id() {}
    }
    public static final class layout {
        public static int activity_main = 2131427356;
        public static int app_bar_main = 2131427357;
        public static int content_main = 2131427358;
        public static int fragment_configuracion = 2131427375;
        public static int fragment_descarga = 2131427376;
        public static int fragment_gallery = 2131427377;
        public static int fragment_home = 2131427378;
        public static int fragment_lecturacion = 2131427379;
        public static int fragment_login = 2131427380;
        public static int fragment_slideshow = 2131427381;
        public static int nav_header_main = 2131427435;
        private layout() {}
    }
    public static final class menu {
        public static int activity_main_drawer = 2131558400;
        public static int main = 2131558401;
        private menu() {}
    }
    public static final class mipmap {
        public static int ic_launcher = 2131623936;
        public static int ic_launcher_round = 2131623937;
        private mipmap() {}
    }
    public static final class navigation {
        public static int mobile_navigation = 2131689472;
        private navigation() {}
    }
    public static final class string {
        public static int action_settings = 2131820571;
        public static int action_sign_in = 2131820572;
        public static int app_name = 2131820574;
        public static int error_field_required = 2131820613;
        public static int error_incorrect_password = 2131820615;
        public static int error_invalid_password = 2131820616;
        public static int error_invalid_username = 2131820617;
        public static int login_failed = 2131820624;
        public static int menu_configuracion = 2131820663;
        public static int menu_descarga = 2131820664;
        public static int menu_lecturacion = 2131820665;
        public static int menu_login = 2131820666;
        public static int nav_header_desc = 2131820731;
        public static int nav_header_subtitle = 2131820732;
        public static int nav_header_title = 2131820733;
        public static int navigation_drawer_close = 2131820734;
        public static int navigation_drawer_open = 2131820735;
        public static int prompt_password = 2131820741;
        public static int prompt_username = 2131820742;
        public static int textview = 2131820750;
        private string() {}
    }
    public static final class style {
        public static int Theme_Lecturas = 2131886631;
        public static int Theme_Lecturas_AppBarOverlay = 2131886632;
        public static int Theme_Lecturas_NoActionBar = 2131886633;
        public static int Theme_Lecturas_PopupOverlay = 2131886634;
        private style() {}
    }
    public static final class xml {
        public static int backup_rules = 2132017152;
        public static int data_extraction_rules = 2132017153;
        public static int file_paths = 2132017154;
        private xml() {}
    }
}
