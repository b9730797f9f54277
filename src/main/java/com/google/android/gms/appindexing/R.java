package com.google.android.gms.appindexing;

public final class R {

    public static final class string {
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
    }

    public static final class integer {
        public static final int google_play_services_version = 2131165184;
    }

    public static final class id {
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

    public static final class styleable {
        public static final int LoadingImageView_circleCrop = 0;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 2;
        public static final int[] LoadingImageView = {R.attr.circleCrop, R.attr.imageAspectRatio, R.attr.imageAspectRatioAdjust};
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
        public static final int[] SignInButton = {R.attr.buttonSize, R.attr.colorScheme, R.attr.scopeUris};
    }
}
