package com.google.firebase.firebase_common;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int font = 2130968806;
        public static final int fontProviderAuthority = 2130968808;
        public static final int fontProviderCerts = 2130968809;
        public static final int fontProviderFetchStrategy = 2130968810;
        public static final int fontProviderFetchTimeout = 2130968811;
        public static final int fontProviderPackage = 2130968812;
        public static final int fontProviderQuery = 2130968813;
        public static final int fontStyle = 2130968815;
        public static final int fontWeight = 2130968817;

        private attr() {
        }
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2131034112;

        private bool() {
        }
    }

    public static final class color {
        public static final int notification_action_color_filter = 2131099780;
        public static final int notification_icon_bg_color = 2131099781;
        public static final int notification_material_background_media_default_color = 2131099782;
        public static final int primary_text_default_material_dark = 2131099788;
        public static final int ripple_material_light = 2131099793;
        public static final int secondary_text_default_material_dark = 2131099794;
        public static final int secondary_text_default_material_light = 2131099795;

        private color() {
        }
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131165268;
        public static final int compat_button_inset_vertical_material = 2131165269;
        public static final int compat_button_padding_horizontal_material = 2131165270;
        public static final int compat_button_padding_vertical_material = 2131165271;
        public static final int compat_control_corner_material = 2131165272;
        public static final int notification_action_icon_size = 2131165405;
        public static final int notification_action_text_size = 2131165406;
        public static final int notification_big_circle_margin = 2131165407;
        public static final int notification_content_margin_start = 2131165408;
        public static final int notification_large_icon_height = 2131165409;
        public static final int notification_large_icon_width = 2131165410;
        public static final int notification_main_column_padding_top = 2131165411;
        public static final int notification_media_narrow_margin = 2131165412;
        public static final int notification_right_icon_size = 2131165413;
        public static final int notification_right_side_padding_top = 2131165414;
        public static final int notification_small_icon_background_padding = 2131165415;
        public static final int notification_small_icon_size_as_large = 2131165416;
        public static final int notification_subtext_size = 2131165417;
        public static final int notification_top_pad = 2131165418;
        public static final int notification_top_pad_large_text = 2131165419;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int notification_action_background = 2131231102;
        public static final int notification_bg = 2131231103;
        public static final int notification_bg_low = 2131231104;
        public static final int notification_bg_low_normal = 2131231105;
        public static final int notification_bg_low_pressed = 2131231106;
        public static final int notification_bg_normal = 2131231107;
        public static final int notification_bg_normal_pressed = 2131231108;
        public static final int notification_icon_background = 2131231109;
        public static final int notification_template_icon_bg = 2131231110;
        public static final int notification_template_icon_low_bg = 2131231111;
        public static final int notification_tile_bg = 2131231112;
        public static final int notify_panel_notification_icon_bg = 2131231114;

        private drawable() {
        }
    }

    public static final class id {
        public static final int action0 = 2131296301;
        public static final int action_container = 2131296309;
        public static final int action_divider = 2131296311;
        public static final int action_image = 2131296312;
        public static final int action_text = 2131296318;
        public static final int actions = 2131296319;
        public static final int async = 2131296332;
        public static final int blocking = 2131296337;
        public static final int cancel_action = 2131296349;
        public static final int chronometer = 2131296376;
        public static final int end_padder = 2131296426;
        public static final int forever = 2131296473;
        public static final int icon = 2131296484;
        public static final int icon_group = 2131296485;
        public static final int info = 2131296553;
        public static final int italic = 2131296580;
        public static final int line1 = 2131296596;
        public static final int line3 = 2131296597;
        public static final int media_actions = 2131296640;
        public static final int normal = 2131296699;
        public static final int notification_background = 2131296700;
        public static final int notification_main_column = 2131296701;
        public static final int notification_main_column_container = 2131296702;
        public static final int right_icon = 2131296723;
        public static final int right_side = 2131296724;
        public static final int status_bar_latest_event_content = 2131296859;
        public static final int text = 2131296877;
        public static final int text2 = 2131296878;
        public static final int time = 2131296891;
        public static final int title = 2131296892;

        private id() {
        }
    }

    public static final class integer {
        public static final int cancel_button_image_alpha = 2131361796;
        public static final int google_play_services_version = 2131361800;
        public static final int status_bar_notification_info_maxnum = 2131361811;

        private integer() {
        }
    }

    public static final class layout {
        public static final int notification_action = 2131492991;
        public static final int notification_action_tombstone = 2131492992;
        public static final int notification_media_action = 2131492993;
        public static final int notification_media_cancel_action = 2131492994;
        public static final int notification_template_big_media = 2131492995;
        public static final int notification_template_big_media_custom = 2131492996;
        public static final int notification_template_big_media_narrow = 2131492997;
        public static final int notification_template_big_media_narrow_custom = 2131492998;
        public static final int notification_template_custom_big = 2131492999;
        public static final int notification_template_icon_group = 2131493000;
        public static final int notification_template_lines_media = 2131493001;
        public static final int notification_template_media = 2131493002;
        public static final int notification_template_media_custom = 2131493003;
        public static final int notification_template_part_chronometer = 2131493004;
        public static final int notification_template_part_time = 2131493005;

        private layout() {
        }
    }

    public static final class string {
        public static final int common_google_play_services_unknown_issue = 2131689514;
        public static final int status_bar_notification_info_overflow = 2131689588;

        private string() {
        }
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131755297;
        public static final int TextAppearance_Compat_Notification_Info = 2131755298;
        public static final int TextAppearance_Compat_Notification_Info_Media = 2131755299;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131755300;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 2131755301;
        public static final int TextAppearance_Compat_Notification_Media = 2131755302;
        public static final int TextAppearance_Compat_Notification_Time = 2131755303;
        public static final int TextAppearance_Compat_Notification_Time_Media = 2131755304;
        public static final int TextAppearance_Compat_Notification_Title = 2131755305;
        public static final int TextAppearance_Compat_Notification_Title_Media = 2131755306;
        public static final int Widget_Compat_NotificationActionContainer = 2131755487;
        public static final int Widget_Compat_NotificationActionText = 2131755488;

        private style() {
        }
    }

    public static final class styleable {
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontVariationSettings = 4;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_android_ttcIndex = 3;
        public static final int FontFamilyFont_font = 5;
        public static final int FontFamilyFont_fontStyle = 6;
        public static final int FontFamilyFont_fontVariationSettings = 7;
        public static final int FontFamilyFont_fontWeight = 8;
        public static final int FontFamilyFont_ttcIndex = 9;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int FontFamily_fontProviderSystemFontFamily = 6;
        public static final int[] FontFamily = new int[]{2130968808, 2130968809, 2130968810, 2130968811, 2130968812, 2130968813, 2130968814};
        public static final int[] FontFamilyFont = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130968806, 2130968815, 2130968816, 2130968817, 2130969145};

        private styleable() {
        }
    }
}
