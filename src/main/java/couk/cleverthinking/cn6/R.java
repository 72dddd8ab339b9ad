package couk.cleverthinking.cn6;

public final class R {

    public static final class anim {
        public static final int progress_indeterminate_animation = 2130771968;
        public static final int snackbar_hide_animation = 2130771969;
        public static final int snackbar_show_animation = 2130771970;

        private anim() {
        }
    }

    public static final class array {
        public static final int colors = 2130837504;
        public static final int gplus_colors = 2130837505;
        public static final int pocket_background_colors = 2130837506;
        public static final int pocket_bar_colors = 2130837507;
        public static final int pref_balfreq_titles = 2130837508;
        public static final int pref_balfreq_values = 2130837509;
        public static final int pref_contract_titles = 2130837510;
        public static final int pref_contract_values = 2130837511;
        public static final int pref_country_titles = 2130837512;
        public static final int pref_country_values = 2130837513;
        public static final int pref_example_list_titles = 2130837514;
        public static final int pref_example_list_values = 2130837515;
        public static final int pref_hotspot_duration_titles = 2130837516;
        public static final int pref_hotspot_duration_values = 2130837517;
        public static final int pref_notification_titles = 2130837518;
        public static final int pref_notification_values = 2130837519;
        public static final int syncdelete = 2130837520;
        public static final int syncdeleteVal = 2130837521;

        private array() {
        }
    }

    public static final class attr {
        public static final int adSize = 2130903040;
        public static final int adSizes = 2130903041;
        public static final int adUnitId = 2130903042;
        public static final int animate = 2130903043;
        public static final int buyButtonAppearance = 2130903044;
        public static final int buyButtonHeight = 2130903045;
        public static final int buyButtonText = 2130903046;
        public static final int buyButtonWidth = 2130903047;
        public static final int cameraBearing = 2130903048;
        public static final int cameraTargetLat = 2130903049;
        public static final int cameraTargetLng = 2130903050;
        public static final int cameraTilt = 2130903051;
        public static final int cameraZoom = 2130903052;
        public static final int check = 2130903053;
        public static final int environment = 2130903054;
        public static final int fragmentMode = 2130903055;
        public static final int fragmentStyle = 2130903056;
        public static final int icon = 2130903057;
        public static final int mapType = 2130903058;
        public static final int maskedWalletDetailsBackground = 2130903059;
        public static final int maskedWalletDetailsButtonBackground = 2130903060;
        public static final int maskedWalletDetailsButtonTextAppearance = 2130903061;
        public static final int maskedWalletDetailsHeaderTextAppearance = 2130903062;
        public static final int maskedWalletDetailsLogoImageType = 2130903063;
        public static final int maskedWalletDetailsLogoTextColor = 2130903064;
        public static final int maskedWalletDetailsTextAppearance = 2130903065;
        public static final int max = 2130903066;
        public static final int min = 2130903067;
        public static final int progress = 2130903068;
        public static final int showNumberIndicator = 2130903069;
        public static final int spbStyle = 2130903070;
        public static final int spb_background = 2130903071;
        public static final int spb_color = 2130903072;
        public static final int spb_colors = 2130903073;
        public static final int spb_generate_background_with_colors = 2130903074;
        public static final int spb_gradients = 2130903075;
        public static final int spb_interpolator = 2130903076;
        public static final int spb_mirror_mode = 2130903077;
        public static final int spb_progressiveStart_activated = 2130903078;
        public static final int spb_progressiveStart_speed = 2130903079;
        public static final int spb_progressiveStop_speed = 2130903080;
        public static final int spb_reversed = 2130903081;
        public static final int spb_sections_count = 2130903082;
        public static final int spb_speed = 2130903083;
        public static final int spb_stroke_separator_length = 2130903084;
        public static final int spb_stroke_width = 2130903085;
        public static final int theme = 2130903086;
        public static final int uiCompass = 2130903087;
        public static final int uiRotateGestures = 2130903088;
        public static final int uiScrollGestures = 2130903089;
        public static final int uiTiltGestures = 2130903090;
        public static final int uiZoomControls = 2130903091;
        public static final int uiZoomGestures = 2130903092;
        public static final int useViewLifecycle = 2130903093;
        public static final int value = 2130903094;
        public static final int zOrderOnTop = 2130903095;

        private attr() {
        }
    }

    public static final class bool {
        public static final int spb_default_mirror_mode = 2130968576;
        public static final int spb_default_progressiveStart_activated = 2130968577;
        public static final int spb_default_reversed = 2130968578;

        private bool() {
        }
    }

    public static final class color {
        public static final int blue = 2131034112;
        public static final int common_action_bar_splitter = 2131034113;
        public static final int common_signin_btn_dark_text_default = 2131034114;
        public static final int common_signin_btn_dark_text_disabled = 2131034115;
        public static final int common_signin_btn_dark_text_focused = 2131034116;
        public static final int common_signin_btn_dark_text_pressed = 2131034117;
        public static final int common_signin_btn_default_background = 2131034118;
        public static final int common_signin_btn_light_text_default = 2131034119;
        public static final int common_signin_btn_light_text_disabled = 2131034120;
        public static final int common_signin_btn_light_text_focused = 2131034121;
        public static final int common_signin_btn_light_text_pressed = 2131034122;
        public static final int common_signin_btn_text_dark = 2131034123;
        public static final int common_signin_btn_text_light = 2131034124;
        public static final int dgrey = 2131034125;
        public static final int gplus_color_1 = 2131034126;
        public static final int gplus_color_2 = 2131034127;
        public static final int gplus_color_3 = 2131034128;
        public static final int gplus_color_4 = 2131034129;
        public static final int green = 2131034130;
        public static final int grey = 2131034131;
        public static final int holo_blue_dark = 2131034132;
        public static final int holo_green_dark = 2131034133;
        public static final int holo_purple_dark = 2131034134;
        public static final int holo_red_dark = 2131034135;
        public static final int holo_yellow_dark = 2131034136;
        public static final int mgrey = 2131034137;
        public static final int offblack = 2131034138;
        public static final int offwhite = 2131034139;
        public static final int pale_yellow = 2131034140;
        public static final int pocket_color_1 = 2131034141;
        public static final int pocket_color_2 = 2131034142;
        public static final int pocket_color_3 = 2131034143;
        public static final int pocket_color_4 = 2131034144;
        public static final int red = 2131034145;
        public static final int selblue = 2131034146;
        public static final int spb_default_color = 2131034147;
        public static final int transp = 2131034148;
        public static final int wallet_bright_foreground_disabled_holo_light = 2131034149;
        public static final int wallet_bright_foreground_holo_dark = 2131034150;
        public static final int wallet_bright_foreground_holo_light = 2131034151;
        public static final int wallet_dim_foreground_disabled_holo_dark = 2131034152;
        public static final int wallet_dim_foreground_holo_dark = 2131034153;
        public static final int wallet_dim_foreground_inverse_disabled_holo_dark = 2131034154;
        public static final int wallet_dim_foreground_inverse_holo_dark = 2131034155;
        public static final int wallet_highlighted_text_holo_dark = 2131034156;
        public static final int wallet_highlighted_text_holo_light = 2131034157;
        public static final int wallet_hint_foreground_holo_dark = 2131034158;
        public static final int wallet_hint_foreground_holo_light = 2131034159;
        public static final int wallet_holo_blue_light = 2131034160;
        public static final int wallet_link_text_light = 2131034161;
        public static final int wallet_primary_text_holo_light = 2131034162;
        public static final int wallet_secondary_text_holo_dark = 2131034163;
        public static final int yellow = 2131034164;

        private color() {
        }
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131099648;
        public static final int activity_vertical_margin = 2131099649;
        public static final int button_16sp = 2131099650;
        public static final int button_18sp = 2131099651;
        public static final int font_12sp = 2131099652;
        public static final int font_14sp = 2131099653;
        public static final int font_16dip = 2131099654;
        public static final int font_16sp = 2131099655;
        public static final int newnote_vertical_margin = 2131099656;
        public static final int spb_default_stroke_separator_length = 2131099657;
        public static final int spb_default_stroke_width = 2131099658;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int action_search = 2131165184;
        public static final int background_button = 2131165185;
        public static final int background_button_float = 2131165186;
        public static final int background_button_rectangle = 2131165187;
        public static final int background_checkbox = 2131165188;
        public static final int background_checkbox_check = 2131165189;
        public static final int background_checkbox_uncheck = 2131165190;
        public static final int background_progress = 2131165191;
        public static final int background_switch_ball_uncheck = 2131165192;
        public static final int background_transparent = 2131165193;
        public static final int bookmarkcollection = 2131165194;
        public static final int bookmarkpad = 2131165195;
        public static final int border = 2131165196;
        public static final int border_focused = 2131165197;
        public static final int close = 2131165198;
        public static final int close_x = 2131165199;
        public static final int common_signin_btn_icon_dark = 2131165200;
        public static final int common_signin_btn_icon_disabled_dark = 2131165201;
        public static final int common_signin_btn_icon_disabled_focus_dark = 2131165202;
        public static final int common_signin_btn_icon_disabled_focus_light = 2131165203;
        public static final int common_signin_btn_icon_disabled_light = 2131165204;
        public static final int common_signin_btn_icon_focus_dark = 2131165205;
        public static final int common_signin_btn_icon_focus_light = 2131165206;
        public static final int common_signin_btn_icon_light = 2131165207;
        public static final int common_signin_btn_icon_normal_dark = 2131165208;
        public static final int common_signin_btn_icon_normal_light = 2131165209;
        public static final int common_signin_btn_icon_pressed_dark = 2131165210;
        public static final int common_signin_btn_icon_pressed_light = 2131165211;
        public static final int common_signin_btn_text_dark = 2131165212;
        public static final int common_signin_btn_text_disabled_dark = 2131165213;
        public static final int common_signin_btn_text_disabled_focus_dark = 2131165214;
        public static final int common_signin_btn_text_disabled_focus_light = 2131165215;
        public static final int common_signin_btn_text_disabled_light = 2131165216;
        public static final int common_signin_btn_text_focus_dark = 2131165217;
        public static final int common_signin_btn_text_focus_light = 2131165218;
        public static final int common_signin_btn_text_light = 2131165219;
        public static final int common_signin_btn_text_normal_dark = 2131165220;
        public static final int common_signin_btn_text_normal_light = 2131165221;
        public static final int common_signin_btn_text_pressed_dark = 2131165222;
        public static final int common_signin_btn_text_pressed_light = 2131165223;
        public static final int corner = 2131165224;
        public static final int dialog_background = 2131165225;
        public static final int drawer_shadow = 2131165226;
        public static final int float_button1_shadowp = 2131165227;
        public static final int float_button_shadow1 = 2131165228;
        public static final int hide = 2131165229;
        public static final int ic_action_a = 2131165230;
        public static final int ic_action_aa = 2131165231;
        public static final int ic_action_action_search = 2131165232;
        public static final int ic_action_content_edit = 2131165233;
        public static final int ic_action_content_import_export = 2131165234;
        public static final int ic_action_content_new = 2131165235;
        public static final int ic_action_content_remove = 2131165236;
        public static final int ic_action_navigation_accept = 2131165237;
        public static final int ic_action_navigation_refresh = 2131165238;
        public static final int ic_action_settings = 2131165239;
        public static final int ic_drawer = 2131165240;
        public static final int ic_launcher = 2131165241;
        public static final int ic_launcher_sync = 2131165242;
        public static final int ic_launcher_sync_bad = 2131165243;
        public static final int ic_launcher_sync_good = 2131165244;
        public static final int ic_plusone_medium_off_client = 2131165245;
        public static final int ic_plusone_small_off_client = 2131165246;
        public static final int ic_plusone_standard_off_client = 2131165247;
        public static final int ic_plusone_tall_off_client = 2131165248;
        public static final int ic_reloj_max = 2131165249;
        public static final int maximize = 2131165250;
        public static final int noteslist_background = 2131165251;
        public static final int peek_card_background = 2131165252;
        public static final int peek_card_background_transparent = 2131165253;
        public static final int powered_by_google_dark = 2131165254;
        public static final int powered_by_google_light = 2131165255;
        public static final int shadow_down = 2131165256;
        public static final int shadow_right = 2131165257;
        public static final int sprite_check = 2131165258;
        public static final int syncanim = 2131165259;
        public static final int zbutton_style = 2131165260;

        private drawable() {
        }
    }

    public static final class id {
        public static final int View01 = 2131230720;
        public static final int View02 = 2131230721;
        public static final int action_bookmark = 2131230722;
        public static final int action_bookmark_folder = 2131230723;
        public static final int action_convert_to_fn = 2131230724;
        public static final int action_delete_note_nosync = 2131230725;
        public static final int action_delete_note_sync = 2131230726;
        public static final int action_deletesearch = 2131230727;
        public static final int action_edit = 2131230728;
        public static final int action_fontsize = 2131230729;
        public static final int action_logview = 2131230730;
        public static final int action_navigation_accept = 2131230731;
        public static final int action_new = 2131230732;
        public static final int action_open_in_float = 2131230733;
        public static final int action_remove = 2131230734;
        public static final int action_rename = 2131230735;
        public static final int action_settings = 2131230736;
        public static final int action_sync = 2131230737;
        public static final int action_websearch = 2131230738;
        public static final int background = 2131230739;
        public static final int bf = 2131230740;
        public static final int blue = 2131230741;
        public static final int body = 2131230742;
        public static final int book_now = 2131230743;
        public static final int bq = 2131230744;
        public static final int button = 2131230745;
        public static final int buttonClose = 2131230746;
        public static final int buttonFloat = 2131230747;
        public static final int buttonFloatSmall = 2131230748;
        public static final int buttonNudge = 2131230749;
        public static final int button_accept = 2131230750;
        public static final int button_cancel = 2131230751;
        public static final int buttonflat = 2131230752;
        public static final int buttons = 2131230753;
        public static final int buyButton = 2131230754;
        public static final int buy_now = 2131230755;
        public static final int buy_with_google = 2131230756;
        public static final int checkBox = 2131230757;
        public static final int classic = 2131230758;
        public static final int clear_first = 2131230759;
        public static final int clear_regids = 2131230760;
        public static final int clear_settings = 2131230761;
        public static final int close = 2131230762;
        public static final int coloredWrapper = 2131230763;
        public static final int content = 2131230764;
        public static final int contentDialog = 2131230765;
        public static final int contentScrollView = 2131230766;
        public static final int contentTextView = 2131230767;
        public static final int contentWebView = 2131230768;
        public static final int content_frame = 2131230769;
        public static final int corner = 2131230770;
        public static final int description = 2131230771;
        public static final int dialogButtonOK = 2131230772;
        public static final int dialogdButtonCancel = 2131230773;
        public static final int dialogdButtonOK = 2131230774;
        public static final int drawer_layout = 2131230775;
        public static final int edit = 2131230776;
        public static final int enablewifi = 2131230777;
        public static final int enablewifidirect = 2131230778;
        public static final int fname_txt = 2131230779;
        public static final int folders_spinner = 2131230780;
        public static final int fontSize_sb = 2131230781;
        public static final int fontdone = 2131230782;
        public static final int fontsave = 2131230783;
        public static final int fontsizepanel = 2131230784;
        public static final int full_sync = 2131230785;
        public static final int grayscale = 2131230786;
        public static final int green = 2131230787;
        public static final int hide = 2131230788;
        public static final int hidepanel = 2131230789;
        public static final int holo_dark = 2131230790;
        public static final int holo_light = 2131230791;
        public static final int httpd = 2131230792;
        public static final int httpserverovernetwork_button = 2131230793;
        public static final int httpserverusingwifidirect_button = 2131230794;
        public static final int hybrid = 2131230795;
        public static final int icon = 2131230796;
        public static final int id = 2131230797;
        public static final int imageView1 = 2131230798;
        public static final int ipaddr = 2131230799;
        public static final int layout = 2131230800;
        public static final int left_drawer = 2131230801;
        public static final int left_drawer_list_folder = 2131230802;
        public static final int left_drawer_list_vfolder = 2131230803;
        public static final int list = 2131230804;
        public static final int listView1 = 2131230805;
        public static final int login_form = 2131230806;
        public static final int match_parent = 2131230807;
        public static final int maximize = 2131230808;
        public static final int menu_clearlog = 2131230809;
        public static final int menu_log = 2131230810;
        public static final int menu_settings = 2131230811;
        public static final int message = 2131230812;
        public static final int monochrome = 2131230813;
        public static final int newfolder_btn = 2131230814;
        public static final int newtag = 2131230815;
        public static final int none = 2131230816;
        public static final int normal = 2131230817;
        public static final int notecontent = 2131230818;
        public static final int notesListInner = 2131230819;
        public static final int notes_in_folder_lv = 2131230820;
        public static final int number_indicator_spinner_content = 2131230821;
        public static final int open_notes_pager = 2131230822;
        public static final int pager_title_strip = 2131230823;
        public static final int peekCardInner = 2131230824;
        public static final int peekDescription = 2131230825;
        public static final int peekDescriptionE = 2131230826;
        public static final int peekTitle = 2131230827;
        public static final int peekTitleE = 2131230828;
        public static final int proceedtohttpserver_a = 2131230829;
        public static final int proceedtohttpserver_b = 2131230830;
        public static final int production = 2131230831;
        public static final int progressBarCircularIndetermininate = 2131230832;
        public static final int progressBarIndeterminate = 2131230833;
        public static final int progressBarIndeterminateDeterminate = 2131230834;
        public static final int progressDeterminate = 2131230835;
        public static final int red = 2131230836;
        public static final int sandbox = 2131230837;
        public static final int satellite = 2131230838;
        public static final int scroll = 2131230839;
        public static final int searchBtn = 2131230840;
        public static final int searchText = 2131230841;
        public static final int selectionDetails = 2131230842;
        public static final int shape_bacground = 2131230843;
        public static final int slider = 2131230844;
        public static final int snackbar = 2131230845;
        public static final int spb_interpolator_accelerate = 2131230846;
        public static final int spb_interpolator_acceleratedecelerate = 2131230847;
        public static final int spb_interpolator_decelerate = 2131230848;
        public static final int spb_interpolator_linear = 2131230849;
        public static final int strict_sandbox = 2131230850;
        public static final int switchView = 2131230851;
        public static final int sync_progressbar = 2131230852;
        public static final int syncing = 2131230853;
        public static final int tags_spinner = 2131230854;
        public static final int terrain = 2131230855;
        public static final int text = 2131230856;
        public static final int text1 = 2131230857;
        public static final int textView1 = 2131230858;
        public static final int title = 2131230859;
        public static final int titlebar = 2131230860;
        public static final int truncate = 2131230861;
        public static final int view1 = 2131230862;
        public static final int viewColor = 2131230863;
        public static final int webView1 = 2131230864;
        public static final int window_icon = 2131230865;
        public static final int wrap_content = 2131230866;

        private id() {
        }
    }

    public static final class integer {
        public static final int google_play_services_version = 2131296256;
        public static final int spb_default_interpolator = 2131296257;
        public static final int spb_default_sections_count = 2131296258;

        private integer() {
        }
    }

    public static final class layout {
        public static final int activity_collections = 2131361792;
        public static final int activity_float = 2131361793;
        public static final int activity_main = 2131361794;
        public static final int activity_newnote = 2131361795;
        public static final int activity_open_notes = 2131361796;
        public static final int activity_search = 2131361797;
        public static final int activity_webview_activity1 = 2131361798;
        public static final int color_selector = 2131361799;
        public static final int dialog = 2131361800;
        public static final int dialog_delfolder = 2131361801;
        public static final int dialog_newfolder = 2131361802;
        public static final int drawer_list_item = 2131361803;
        public static final int drop_down_list_item = 2131361804;
        public static final int fragment_notes_in_folder = 2131361805;
        public static final int fragment_view_imagenote = 2131361806;
        public static final int fragment_view_imagenote_webview = 2131361807;
        public static final int fragment_viewnote = 2131361808;
        public static final int httpserver = 2131361809;
        public static final int httpserver_main = 2131361810;
        public static final int httpserver_overnetwork = 2131361811;
        public static final int httpserver_wifidirect = 2131361812;
        public static final int loglist = 2131361813;
        public static final int number_indicator_spinner = 2131361814;
        public static final int peek_card = 2131361815;
        public static final int simple_list_item_1 = 2131361816;
        public static final int snackbar = 2131361817;
        public static final int standout_body = 2131361818;
        public static final int standout_widgets = 2131361819;
        public static final int system_window_decorators = 2131361820;
        public static final int text = 2131361821;

        private layout() {
        }
    }

    public static final class menu {
        public static final int collections = 2131427328;
        public static final int debug_items = 2131427329;
        public static final int floatm = 2131427330;
        public static final int launch = 2131427331;
        public static final int main = 2131427332;
        public static final int main_activity = 2131427333;
        public static final int new_floating_peek = 2131427334;
        public static final int opennotes_activity = 2131427335;
        public static final int webvieweditor_activity = 2131427336;

        private menu() {
        }
    }

    public static final class string {
        public static final int Ztitle_activity_settings = 2131492864;
        public static final int action_deletesearch = 2131492865;
        public static final int action_logview = 2131492866;
        public static final int action_settings = 2131492867;
        public static final int action_sign_in_register = 2131492868;
        public static final int action_sign_in_short = 2131492869;
        public static final int action_websearch = 2131492870;
        public static final int app_name = 2131492871;
        public static final int app_not_available = 2131492872;
        public static final int autosync_description = 2131492879;
        public static final int autosync_snack = 2131492880;
        public static final int autosync_title = 2131492881;
        public static final int cancel = 2131492882;
        public static final int close = 2131492883;
        public static final int common_google_play_services_enable_button = 2131492884;
        public static final int common_google_play_services_enable_text = 2131492885;
        public static final int common_google_play_services_enable_title = 2131492886;
        public static final int common_google_play_services_error_notification_requested_by_msg = 2131492887;
        public static final int common_google_play_services_install_button = 2131492888;
        public static final int common_google_play_services_install_text_phone = 2131492889;
        public static final int common_google_play_services_install_text_tablet = 2131492890;
        public static final int common_google_play_services_install_title = 2131492891;
        public static final int common_google_play_services_invalid_account_text = 2131492892;
        public static final int common_google_play_services_invalid_account_title = 2131492893;
        public static final int common_google_play_services_needs_enabling_title = 2131492894;
        public static final int common_google_play_services_network_error_text = 2131492895;
        public static final int common_google_play_services_network_error_title = 2131492896;
        public static final int common_google_play_services_notification_needs_installation_title = 2131492897;
        public static final int common_google_play_services_notification_needs_update_title = 2131492898;
        public static final int common_google_play_services_notification_ticker = 2131492899;
        public static final int common_google_play_services_unknown_issue = 2131492900;
        public static final int common_google_play_services_unsupported_date_text = 2131492901;
        public static final int common_google_play_services_unsupported_text = 2131492902;
        public static final int common_google_play_services_unsupported_title = 2131492903;
        public static final int common_google_play_services_update_button = 2131492904;
        public static final int common_google_play_services_update_text = 2131492905;
        public static final int common_google_play_services_update_title = 2131492906;
        public static final int common_signin_button_text = 2131492907;
        public static final int common_signin_button_text_long = 2131492908;
        public static final int converted = 2131492909;
        public static final int corner = 2131492910;
        public static final int defaultNoteTitle = 2131492911;
        public static final int define_smoothprogressbar = 2131492912;
        public static final int del_prompt = 2131492913;
        public static final int deletenote = 2131492914;
        public static final int deletenote_nosync = 2131492915;
        public static final int deletenote_sync = 2131492916;
        public static final int dragons = 2131492917;
        public static final int drawer_close = 2131492918;
        public static final int drawer_open = 2131492919;
        public static final int error_field_required = 2131492920;
        public static final int float_hint = 2131492921;
        public static final int folder_not_found = 2131492922;
        public static final int foldername = 2131492923;
        public static final int formatted = 2131492924;
        public static final int formatted2 = 2131492925;
        public static final int fullsync = 2131492926;
        public static final int fullsync_prompt = 2131492927;
        public static final int gmailtoast = 2131492928;
        public static final int go = 2131492929;
        public static final int hello_world = 2131492930;
        public static final int hide = 2131492931;
        public static final int httpwizard1 = 2131492932;
        public static final int httpwizard2 = 2131492933;
        public static final int ic_action_aa = 2131492934;
        public static final int ic_action_bookmark = 2131492935;
        public static final int ic_action_bookmark_folder = 2131492936;
        public static final int ic_action_content_edit = 2131492937;
        public static final int ic_action_content_new = 2131492938;
        public static final int ic_action_content_remove = 2131492939;
        public static final int ic_action_convert_to_fn = 2131492940;
        public static final int ic_action_fontsize = 2131492941;
        public static final int ic_action_navigation_accept = 2131492942;
        public static final int ic_action_navigation_refresh = 2131492943;
        public static final int ic_action_open_in_float = 2131492944;
        public static final int ic_action_rename = 2131492945;
        public static final int ic_action_renamemove = 2131492946;
        public static final int ic_action_settings = 2131492947;
        public static final int library_smoothprogressbar_author = 2131492948;
        public static final int library_smoothprogressbar_authorWebsite = 2131492949;
        public static final int library_smoothprogressbar_isOpenSource = 2131492950;
        public static final int library_smoothprogressbar_libraryDescription = 2131492951;
        public static final int library_smoothprogressbar_libraryName = 2131492952;
        public static final int library_smoothprogressbar_libraryVersion = 2131492953;
        public static final int library_smoothprogressbar_libraryWebsite = 2131492954;
        public static final int library_smoothprogressbar_licenseId = 2131492955;
        public static final int library_smoothprogressbar_repositoryLink = 2131492956;
        public static final int llist = 2131492957;
        public static final int login_progress_signing_in = 2131492958;
        public static final int maximize = 2131492959;
        public static final int menu_delfolder = 2131492960;
        public static final int menu_delfolderNosync = 2131492961;
        public static final int menu_delfolderSync = 2131492962;
        public static final int newfolder = 2131492963;
        public static final int no_folder = 2131492964;
        public static final int no_play = 2131492965;
        public static final int nohits = 2131492966;
        public static final int note_not_found = 2131492967;
        public static final int noteditable = 2131492968;
        public static final int notesaved = 2131492969;
        public static final int peeks = 2131492970;
        public static final int pref_contract = 2131492971;
        public static final int pref_country = 2131492972;
        public static final int pref_debug = 2131492973;
        public static final int pref_default_display_name = 2131492974;
        public static final int pref_description_sticky_balance = 2131492975;
        public static final int pref_expiry_time = 2131492976;
        public static final int pref_header_data_sync = 2131492977;
        public static final int pref_header_general = 2131492978;
        public static final int pref_header_prefs = 2131492979;
        public static final int pref_notification_launch = 2131492980;
        public static final int pref_notification_launch_s = 2131492981;
        public static final int pref_notifications = 2131492982;
        public static final int pref_prefs = 2131492983;
        public static final int pref_ringtone_silent = 2131492984;
        public static final int pref_sync = 2131492985;
        public static final int pref_sync_auto = 2131492986;
        public static final int pref_sync_auto_s = 2131492987;
        public static final int pref_sync_deletes = 2131492988;
        public static final int pref_sync_deletes_s = 2131492989;
        public static final int pref_sync_toasts = 2131492990;
        public static final int pref_sync_toasts_s = 2131492991;
        public static final int pref_title_balfreq = 2131492992;
        public static final int pref_title_display_gmail = 2131492993;
        public static final int pref_title_display_msisdn = 2131492994;
        public static final int pref_title_display_name = 2131492995;
        public static final int pref_title_hotspot_duration = 2131492996;
        public static final int pref_title_network = 2131492997;
        public static final int pref_title_new_message_notifications = 2131492998;
        public static final int pref_title_reminder = 2131492999;
        public static final int pref_title_ringtone = 2131493000;
        public static final int pref_title_sticky_balance = 2131493001;
        public static final int pref_title_system_sync_settings = 2131493002;
        public static final int pref_title_vibrate = 2131493003;
        public static final int prompt_autosync = 2131493004;
        public static final int prompt_email = 2131493005;
        public static final int prompt_folder = 2131493006;
        public static final int prompt_newtag = 2131493007;
        public static final int prompt_password = 2131493008;
        public static final int prompt_search = 2131493009;
        public static final int qn1_23_content = 2131493010;
        public static final int qn1_23_title = 2131493011;
        public static final int qn1_26_content = 2131493012;
        public static final int qn1_26_title = 2131493013;
        public static final int qn1_content = 2131493014;
        public static final int qn1_title = 2131493015;
        public static final int qn2_content = 2131493016;
        public static final int qn2_title = 2131493017;
        public static final int qn3_content = 2131493018;
        public static final int qn3_title = 2131493019;
        public static final int qn4_content = 2131493020;
        public static final int qn4_title = 2131493021;
        public static final int quick = 2131493022;
        public static final int quick_note = 2131493023;
        public static final int recent = 2131493024;
        public static final int renamefolder = 2131493025;
        public static final int save = 2131493026;
        public static final int savedefault = 2131493027;
        public static final int search = 2131493028;
        public static final int spb_default_speed = 2131493029;
        public static final int supportstuff = 2131493030;
        public static final int title = 2131493031;
        public static final int title_activity_collections = 2131493032;
        public static final int title_activity_float = 2131493033;
        public static final int title_activity_new_floating_peek = 2131493034;
        public static final int title_activity_newnote = 2131493035;
        public static final int title_activity_settings = 2131493036;
        public static final int title_activity_webview_activity1 = 2131493037;
        public static final int toast_notsaved = 2131493038;
        public static final int toast_saved = 2131493039;
        public static final int type = 2131493040;
        public static final int unfiled = 2131493041;
        public static final int updatenote = 2131493042;
        public static final int wallet_buy_button_place_holder = 2131493043;
        public static final int window_icon = 2131493044;
        public static final int zeroopen = 2131493045;

        private string() {
        }
    }

    public static final class style {
        public static final int AppBaseTheme = 2131558400;
        public static final int AppTheme = 2131558401;
        public static final int LoginFormContainer = 2131558402;
        public static final int MyFloatingWindow = 2131558403;
        public static final int SPB = 2131558404;
        public static final int SmoothProgressBar = 2131558405;
        public static final int Theme_SmoothProgressBarDefaults = 2131558406;
        public static final int Theme_Transparent = 2131558407;
        public static final int Theme_Transparent_Floating = 2131558408;
        public static final int WalletFragmentDefaultButtonTextAppearance = 2131558409;
        public static final int WalletFragmentDefaultDetailsHeaderTextAppearance = 2131558410;
        public static final int WalletFragmentDefaultDetailsTextAppearance = 2131558411;
        public static final int WalletFragmentDefaultStyle = 2131558412;

        private style() {
        }
    }

    public static final class styleable {
        public static final int[] AdsAttrs = {R.attr.adSize, R.attr.adSizes, R.attr.adUnitId};
        public static final int AdsAttrs_adSize = 0;
        public static final int AdsAttrs_adSizes = 1;
        public static final int AdsAttrs_adUnitId = 2;
        public static final int[] CustomAttributes = {R.attr.animate, R.attr.check, R.attr.icon, R.attr.max, R.attr.min, R.attr.progress, R.attr.showNumberIndicator, R.attr.value};
        public static final int CustomAttributes_animate = 0;
        public static final int CustomAttributes_check = 1;
        public static final int CustomAttributes_icon = 2;
        public static final int CustomAttributes_max = 3;
        public static final int CustomAttributes_min = 4;
        public static final int CustomAttributes_progress = 5;
        public static final int CustomAttributes_showNumberIndicator = 6;
        public static final int CustomAttributes_value = 7;
        public static final int[] MapAttrs = {R.attr.cameraBearing, R.attr.cameraTargetLat, R.attr.cameraTargetLng, R.attr.cameraTilt, R.attr.cameraZoom, R.attr.mapType, R.attr.uiCompass, R.attr.uiRotateGestures, R.attr.uiScrollGestures, R.attr.uiTiltGestures, R.attr.uiZoomControls, R.attr.uiZoomGestures, R.attr.useViewLifecycle, R.attr.zOrderOnTop};
        public static final int MapAttrs_cameraBearing = 0;
        public static final int MapAttrs_cameraTargetLat = 1;
        public static final int MapAttrs_cameraTargetLng = 2;
        public static final int MapAttrs_cameraTilt = 3;
        public static final int MapAttrs_cameraZoom = 4;
        public static final int MapAttrs_mapType = 5;
        public static final int MapAttrs_uiCompass = 6;
        public static final int MapAttrs_uiRotateGestures = 7;
        public static final int MapAttrs_uiScrollGestures = 8;
        public static final int MapAttrs_uiTiltGestures = 9;
        public static final int MapAttrs_uiZoomControls = 10;
        public static final int MapAttrs_uiZoomGestures = 11;
        public static final int MapAttrs_useViewLifecycle = 12;
        public static final int MapAttrs_zOrderOnTop = 13;
        public static final int[] MultiSpinner = {android.R.attr.entries};
        public static final int MultiSpinner_android_entries = 0;
        public static final int[] SmoothProgressBar = {R.attr.spbStyle, R.attr.spb_background, R.attr.spb_color, R.attr.spb_colors, R.attr.spb_generate_background_with_colors, R.attr.spb_gradients, R.attr.spb_interpolator, R.attr.spb_mirror_mode, R.attr.spb_progressiveStart_activated, R.attr.spb_progressiveStart_speed, R.attr.spb_progressiveStop_speed, R.attr.spb_reversed, R.attr.spb_sections_count, R.attr.spb_speed, R.attr.spb_stroke_separator_length, R.attr.spb_stroke_width};
        public static final int SmoothProgressBar_spbStyle = 0;
        public static final int SmoothProgressBar_spb_background = 1;
        public static final int SmoothProgressBar_spb_color = 2;
        public static final int SmoothProgressBar_spb_colors = 3;
        public static final int SmoothProgressBar_spb_generate_background_with_colors = 4;
        public static final int SmoothProgressBar_spb_gradients = 5;
        public static final int SmoothProgressBar_spb_interpolator = 6;
        public static final int SmoothProgressBar_spb_mirror_mode = 7;
        public static final int SmoothProgressBar_spb_progressiveStart_activated = 8;
        public static final int SmoothProgressBar_spb_progressiveStart_speed = 9;
        public static final int SmoothProgressBar_spb_progressiveStop_speed = 10;
        public static final int SmoothProgressBar_spb_reversed = 11;
        public static final int SmoothProgressBar_spb_sections_count = 12;
        public static final int SmoothProgressBar_spb_speed = 13;
        public static final int SmoothProgressBar_spb_stroke_separator_length = 14;
        public static final int SmoothProgressBar_spb_stroke_width = 15;
        public static final int[] WalletFragmentOptions = {R.attr.environment, R.attr.fragmentMode, R.attr.fragmentStyle, R.attr.theme};
        public static final int WalletFragmentOptions_environment = 0;
        public static final int WalletFragmentOptions_fragmentMode = 1;
        public static final int WalletFragmentOptions_fragmentStyle = 2;
        public static final int WalletFragmentOptions_theme = 3;
        public static final int[] WalletFragmentStyle = {R.attr.buyButtonAppearance, R.attr.buyButtonHeight, R.attr.buyButtonText, R.attr.buyButtonWidth, R.attr.maskedWalletDetailsBackground, R.attr.maskedWalletDetailsButtonBackground, R.attr.maskedWalletDetailsButtonTextAppearance, R.attr.maskedWalletDetailsHeaderTextAppearance, R.attr.maskedWalletDetailsLogoImageType, R.attr.maskedWalletDetailsLogoTextColor, R.attr.maskedWalletDetailsTextAppearance};
        public static final int WalletFragmentStyle_buyButtonAppearance = 0;
        public static final int WalletFragmentStyle_buyButtonHeight = 1;
        public static final int WalletFragmentStyle_buyButtonText = 2;
        public static final int WalletFragmentStyle_buyButtonWidth = 3;
        public static final int WalletFragmentStyle_maskedWalletDetailsBackground = 4;
        public static final int WalletFragmentStyle_maskedWalletDetailsButtonBackground = 5;
        public static final int WalletFragmentStyle_maskedWalletDetailsButtonTextAppearance = 6;
        public static final int WalletFragmentStyle_maskedWalletDetailsHeaderTextAppearance = 7;
        public static final int WalletFragmentStyle_maskedWalletDetailsLogoImageType = 8;
        public static final int WalletFragmentStyle_maskedWalletDetailsLogoTextColor = 9;
        public static final int WalletFragmentStyle_maskedWalletDetailsTextAppearance = 10;

        private styleable() {
        }
    }

    public static final class xml {
        public static final int authenticator = 2131689472;
        public static final int pref_general = 2131689473;
        public static final int pref_headers = 2131689474;
        public static final int syncadapter = 2131689475;

        private xml() {
        }
    }

    private R() {
    }
}
