package velnevia.automotive.powerwatcher;

public final class R {

    public static final class xml {
        public static final int accessory_filter = 2131558400;
        public static final int device_filter = 2131558401;
    }

    public static final class styleable {
        public static final int LoadingImageView_circleCrop = 0;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 2;
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
        public static final int[] LoadingImageView = {2130837505, 2130837507, 2130837508};
        public static final int[] SignInButton = {2130837504, 2130837506, 2130837509};
    }

    public static final class style {
        public static final int AppBaseTheme = 2131427328;
        public static final int AppTheme = 2131427329;
    }

    public static final class string {
        public static final int A = 2131361792;
        public static final int AH = 2131361793;
        public static final int AHcharge = 2131361794;
        public static final int AHrecup = 2131361795;
        public static final int AHspent = 2131361796;
        public static final int AHtotal = 2131361797;
        public static final int Amax = 2131361798;
        public static final int AmperHour = 2131361799;
        public static final int AmperHourCharging = 2131361800;
        public static final int AmperHourRecuperation = 2131361801;
        public static final int AmperHourSpent = 2131361802;
        public static final int AvgerageSpeed = 2131361803;
        public static final int Battery = 2131361804;
        public static final int BatteryCapacity = 2131361805;
        public static final int CalibrateVoltage = 2131361806;
        public static final int ChargeLevel = 2131361807;
        public static final int ChargedVoltage = 2131361808;
        public static final int Clock = 2131361809;
        public static final int ConsumptionStyle = 2131361810;
        public static final int Current = 2131361811;
        public static final int CurrentGaugeMax = 2131361812;
        public static final int CurrentGaugeMin = 2131361813;
        public static final int CurrentSource = 2131361814;
        public static final int CurrentZeroTemperatureCorrection = 2131361815;
        public static final int Currentsensorsensitivity = 2131361816;
        public static final int CycleCount = 2131361817;
        public static final int DataChannel = 2131361818;
        public static final int DisplaypowerinKW = 2131361819;
        public static final int Distance = 2131361820;
        public static final int DistanceRest = 2131361821;
        public static final int EmptyField = 2131361822;
        public static final int Firmwareversion = 2131361823;
        public static final int HM = 2131361824;
        public static final int Hardwareversion = 2131361825;
        public static final int KWattHour = 2131361826;
        public static final int KilometerKWattHour = 2131361827;
        public static final int Km = 2131361828;
        public static final int KmH = 2131361829;
        public static final int KmHavg = 2131361830;
        public static final int KmHmax = 2131361831;
        public static final int Kmtotal = 2131361832;
        public static final int Kw = 2131361833;
        public static final int KwH = 2131361834;
        public static final int LeftStatus = 2131361835;
        public static final int M = 2131361836;
        public static final int MH = 2131361837;
        public static final int MHavg = 2131361838;
        public static final int MHmax = 2131361839;
        public static final int MWH = 2131361840;
        public static final int MaxCurrent = 2131361841;
        public static final int MaxSpeed = 2131361842;
        public static final int MaxTemperature = 2131361843;
        public static final int MaxTemperature2 = 2131361844;
        public static final int MaxVoltage = 2131361845;
        public static final int MeasurementSystem = 2131361846;
        public static final int MiddleStatus = 2131361847;
        public static final int MileKWattHour = 2131361848;
        public static final int Miles = 2131361849;
        public static final int MinFixedCurrentRatio = 2131361850;
        public static final int MinVoltage = 2131361851;
        public static final int Mtotal = 2131361852;
        public static final int NumberofSpeedSensorRotationPoles = 2131361853;
        public static final int Power = 2131361854;
        public static final int PowerGaugeMax = 2131361855;
        public static final int PowerGaugeMin = 2131361856;
        public static final int Recuperation = 2131361857;
        public static final int Resetallstoreddata = 2131361858;
        public static final int Resetcurrentoffsettozero = 2131361859;
        public static final int RightStatus = 2131361860;
        public static final int ScreenCenter = 2131361861;
        public static final int ScreenOrientation = 2131361862;
        public static final int Sensor2Type = 2131361863;
        public static final int SetNewCycle = 2131361864;
        public static final int Speed = 2131361865;
        public static final int TempSensorType = 2131361866;
        public static final int Temperature = 2131361867;
        public static final int Temperature2 = 2131361868;
        public static final int TemperatureCurSens = 2131361869;
        public static final int TimeonRoad = 2131361870;
        public static final int TopLeft = 2131361871;
        public static final int TopRight = 2131361872;
        public static final int TotalAmperHours = 2131361873;
        public static final int TotalDistance = 2131361874;
        public static final int TurnOverStyle = 2131361875;
        public static final int V = 2131361876;
        public static final int VelocityGaugeMax = 2131361877;
        public static final int VelocityGaugeMaxImperial = 2131361878;
        public static final int Vmax = 2131361879;
        public static final int Vmin = 2131361880;
        public static final int Voltage = 2131361881;
        public static final int VoltageSource = 2131361882;
        public static final int WH = 2131361883;
        public static final int WHKm = 2131361884;
        public static final int WHM = 2131361885;
        public static final int Watt = 2131361886;
        public static final int WattHour = 2131361887;
        public static final int WattHourKilometer = 2131361888;
        public static final int WattHourMile = 2131361889;
        public static final int WheelLength = 2131361890;
        public static final int WheelLengthImperial = 2131361891;
        public static final int action_settings = 2131361892;
        public static final int app_name = 2131361893;
        public static final int auth_google_play_services_client_facebook_display_name = 2131361894;
        public static final int auth_google_play_services_client_google_display_name = 2131361895;
        public static final int common_google_play_services_api_unavailable_text = 2131361896;
        public static final int common_google_play_services_enable_button = 2131361897;
        public static final int common_google_play_services_enable_text = 2131361898;
        public static final int common_google_play_services_enable_title = 2131361899;
        public static final int common_google_play_services_install_button = 2131361900;
        public static final int common_google_play_services_install_text_phone = 2131361901;
        public static final int common_google_play_services_install_text_tablet = 2131361902;
        public static final int common_google_play_services_install_title = 2131361903;
        public static final int common_google_play_services_invalid_account_text = 2131361904;
        public static final int common_google_play_services_invalid_account_title = 2131361905;
        public static final int common_google_play_services_network_error_text = 2131361906;
        public static final int common_google_play_services_network_error_title = 2131361907;
        public static final int common_google_play_services_notification_ticker = 2131361908;
        public static final int common_google_play_services_restricted_profile_text = 2131361909;
        public static final int common_google_play_services_restricted_profile_title = 2131361910;
        public static final int common_google_play_services_sign_in_failed_text = 2131361911;
        public static final int common_google_play_services_sign_in_failed_title = 2131361912;
        public static final int common_google_play_services_unknown_issue = 2131361913;
        public static final int common_google_play_services_unsupported_text = 2131361914;
        public static final int common_google_play_services_unsupported_title = 2131361915;
        public static final int common_google_play_services_update_button = 2131361916;
        public static final int common_google_play_services_update_text = 2131361917;
        public static final int common_google_play_services_update_title = 2131361918;
        public static final int common_google_play_services_updating_text = 2131361919;
        public static final int common_google_play_services_updating_title = 2131361920;
        public static final int common_google_play_services_wear_update_text = 2131361921;
        public static final int common_open_on_phone = 2131361922;
        public static final int common_signin_button_text = 2131361923;
        public static final int common_signin_button_text_long = 2131361924;
        public static final int hello_world = 2131361925;
        public static final int title_activity_field_selection = 2131361926;
    }

    public static final class menu {
        public static final int main = 2131296256;
    }

    public static final class layout {
        public static final int activity_field_selection = 2131230720;
        public static final int activity_main = 2131230721;
        public static final int field_selection_cursor = 2131230722;
    }

    public static final class integer {
        public static final int google_play_services_version = 2131165184;
    }

    public static final class id {
        public static final int action_settings = 2131099648;
        public static final int activity_fields_selections = 2131099649;
        public static final int activity_main = 2131099650;
        public static final int adjust_height = 2131099651;
        public static final int adjust_width = 2131099652;
        public static final int auto = 2131099653;
        public static final int dark = 2131099654;
        public static final int icon_only = 2131099655;
        public static final int light = 2131099656;
        public static final int none = 2131099657;
        public static final int standard = 2131099658;
        public static final int wide = 2131099659;
    }

    public static final class drawable {
        public static final int battery_levels = 2131034112;
        public static final int brushed_aluminum_dark = 2131034113;
        public static final int brushed_aluminum_dark_original = 2131034114;
        public static final int common_full_open_on_phone = 2131034115;
        public static final int common_google_signin_btn_icon_dark = 2131034116;
        public static final int common_google_signin_btn_icon_dark_disabled = 2131034117;
        public static final int common_google_signin_btn_icon_dark_focused = 2131034118;
        public static final int common_google_signin_btn_icon_dark_normal = 2131034119;
        public static final int common_google_signin_btn_icon_dark_pressed = 2131034120;
        public static final int common_google_signin_btn_icon_light = 2131034121;
        public static final int common_google_signin_btn_icon_light_disabled = 2131034122;
        public static final int common_google_signin_btn_icon_light_focused = 2131034123;
        public static final int common_google_signin_btn_icon_light_normal = 2131034124;
        public static final int common_google_signin_btn_icon_light_pressed = 2131034125;
        public static final int common_google_signin_btn_text_dark = 2131034126;
        public static final int common_google_signin_btn_text_dark_disabled = 2131034127;
        public static final int common_google_signin_btn_text_dark_focused = 2131034128;
        public static final int common_google_signin_btn_text_dark_normal = 2131034129;
        public static final int common_google_signin_btn_text_dark_pressed = 2131034130;
        public static final int common_google_signin_btn_text_light = 2131034131;
        public static final int common_google_signin_btn_text_light_disabled = 2131034132;
        public static final int common_google_signin_btn_text_light_focused = 2131034133;
        public static final int common_google_signin_btn_text_light_normal = 2131034134;
        public static final int common_google_signin_btn_text_light_pressed = 2131034135;
        public static final int common_ic_googleplayservices = 2131034136;
        public static final int common_plus_signin_btn_icon_dark = 2131034137;
        public static final int common_plus_signin_btn_icon_dark_disabled = 2131034138;
        public static final int common_plus_signin_btn_icon_dark_focused = 2131034139;
        public static final int common_plus_signin_btn_icon_dark_normal = 2131034140;
        public static final int common_plus_signin_btn_icon_dark_pressed = 2131034141;
        public static final int common_plus_signin_btn_icon_light = 2131034142;
        public static final int common_plus_signin_btn_icon_light_disabled = 2131034143;
        public static final int common_plus_signin_btn_icon_light_focused = 2131034144;
        public static final int common_plus_signin_btn_icon_light_normal = 2131034145;
        public static final int common_plus_signin_btn_icon_light_pressed = 2131034146;
        public static final int common_plus_signin_btn_text_dark = 2131034147;
        public static final int common_plus_signin_btn_text_dark_disabled = 2131034148;
        public static final int common_plus_signin_btn_text_dark_focused = 2131034149;
        public static final int common_plus_signin_btn_text_dark_normal = 2131034150;
        public static final int common_plus_signin_btn_text_dark_pressed = 2131034151;
        public static final int common_plus_signin_btn_text_light = 2131034152;
        public static final int common_plus_signin_btn_text_light_disabled = 2131034153;
        public static final int common_plus_signin_btn_text_light_focused = 2131034154;
        public static final int common_plus_signin_btn_text_light_normal = 2131034155;
        public static final int common_plus_signin_btn_text_light_pressed = 2131034156;
        public static final int ic_launcher = 2131034157;
        public static final int powerwatchericon = 2131034158;
        public static final int powerwatchericon_big = 2131034159;
        public static final int radial_white_background = 2131034160;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2130968576;
        public static final int activity_vertical_margin = 2130968577;
    }

    public static final class color {
        public static final int common_action_bar_splitter = 2130903040;
        public static final int common_google_signin_btn_text_dark = 2130903041;
        public static final int common_google_signin_btn_text_dark_default = 2130903042;
        public static final int common_google_signin_btn_text_dark_disabled = 2130903043;
        public static final int common_google_signin_btn_text_dark_focused = 2130903044;
        public static final int common_google_signin_btn_text_dark_pressed = 2130903045;
        public static final int common_google_signin_btn_text_light = 2130903046;
        public static final int common_google_signin_btn_text_light_default = 2130903047;
        public static final int common_google_signin_btn_text_light_disabled = 2130903048;
        public static final int common_google_signin_btn_text_light_focused = 2130903049;
        public static final int common_google_signin_btn_text_light_pressed = 2130903050;
        public static final int common_plus_signin_btn_text_dark = 2130903051;
        public static final int common_plus_signin_btn_text_dark_default = 2130903052;
        public static final int common_plus_signin_btn_text_dark_disabled = 2130903053;
        public static final int common_plus_signin_btn_text_dark_focused = 2130903054;
        public static final int common_plus_signin_btn_text_dark_pressed = 2130903055;
        public static final int common_plus_signin_btn_text_light = 2130903056;
        public static final int common_plus_signin_btn_text_light_default = 2130903057;
        public static final int common_plus_signin_btn_text_light_disabled = 2130903058;
        public static final int common_plus_signin_btn_text_light_focused = 2130903059;
        public static final int common_plus_signin_btn_text_light_pressed = 2130903060;
    }

    public static final class attr {
        public static final int buttonSize = 2130837504;
        public static final int circleCrop = 2130837505;
        public static final int colorScheme = 2130837506;
        public static final int imageAspectRatio = 2130837507;
        public static final int imageAspectRatioAdjust = 2130837508;
        public static final int scopeUris = 2130837509;
    }

    public static final class array {
        public static final int BooleanValues = 2130771968;
        public static final int ConsumptionStyles = 2130771969;
        public static final int CurrentSources = 2130771970;
        public static final int DataChannels = 2130771971;
        public static final int MeasurementSystems = 2130771972;
        public static final int OrientationTypes = 2130771973;
        public static final int Sensor2Types = 2130771974;
        public static final int TempSensorTypes = 2130771975;
        public static final int TurnOverStyles = 2130771976;
        public static final int VoltageSources = 2130771977;
    }
}
