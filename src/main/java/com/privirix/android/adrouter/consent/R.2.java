package com.privirix.android.adrouter.consent;

public final class R {
    private R() {
    }

    public static final class string {
        private string(){}
        public static final int qcad_btn_agree = 0x7f0e00ba;
        public static final int qcad_btn_disagree = 0x7f0e00bb;
        public static final int qcad_desc_privacy_consent = 0x7f0e00bc;
        public static final int qcad_title_privacy_consent = 0x7f0e00bd;
    }

    public static final class id {
        private id(){}
        public static final int welcome_title = 0x7f080195;
        public static final int welcome_clause = 0x7f080193;
        public static final int clause_scroll = 0x7f080077;
    }

    public static final class layout {
        private layout(){}
        public static final int qc_activity_ad_consent = 0x7f0b00d0;
    }

    public static final class dimen {
        private dimen(){}
        public static final int qcad_width_big_btn = 0x7f0600d5;
        public static final int qcad_match_parent = 0x7f0600cc;
        public static final int qcad_welcome_width = 0x7f0600d4;
        public static final int qcad_height_big_btn = 0x7f0600c8;
        public static final int qcad_text_intend = 0x7f0600cf;
        public static final int qcad_width_user_center_btn = 0x7f0600d6;
        public static final int qcad_text_size_title = 0x7f0600d3;
        public static final int qcad_height_title = 0x7f0600cb;
        public static final int qcad_radius_big_btn = 0x7f0600ce;
        public static final int qcad_height_dialog_btn = 0x7f0600c9;
        public static final int qcad_text_size_dialog_msg = 0x7f0600d0;
        public static final int qcad_text_size_dialog_title = 0x7f0600d1;
        public static final int qcad_text_size_placeholder = 0x7f0600d2;
        public static final int qcad_height_back_btn = 0x7f0600c7;
        public static final int qcad_height_input = 0x7f0600ca;
        public static final int qcad_max_height_center_field = 0x7f0600cd;
        public static final int qcad_wrap_content = 0x7f0600d7;
    }

    public static final class color {
        private color(){}
        public static final int qcad_raw_color_bg_half_light_transparent = 0x7f05009c;
        public static final int qcad_raw_color_bg_half_dark_transparent = 0x7f05009a;
        public static final int qcad_raw_color_bg_half_warm_transparent = 0x7f05009d;
        public static final int qcad_raw_color_msg_text = 0x7f0500a0;
        public static final int qcad_white = 0x7f0500a9;
        public static final int qcad_text_hyperlink_btn = 0x7f0500a8;
        public static final int qcad_raw_color_white_pressed = 0x7f0500a7;
        public static final int qcad_raw_color_description_light_text = 0x7f05009e;
        public static final int qcad_raw_color_description_text = 0x7f05009f;
        public static final int qcad_raw_color_theme_green = 0x7f0500a5;
        public static final int qcad_raw_color_text_hyperlink_blue = 0x7f0500a1;
        public static final int qcad_raw_color_text_hyperlink_blue_pressed = 0x7f0500a2;
        public static final int qcad_raw_color_theme_gray_pressed = 0x7f0500a4;
        public static final int qcad_raw_color_bg_half_light = 0x7f05009b;
        public static final int qcad_raw_color_theme_gray = 0x7f0500a3;
        public static final int qcad_raw_color_title = 0x7f0500a6;
    }

    public static final class drawable {
        private drawable(){}
        public static final int qcad_drawable_middle_green_rbtn = 0x7f07016c;
        public static final int qcad_shape_msg_dialog_bg = 0x7f07016d;
        public static final int qcad_drawable_middle_gray_lbtn = 0x7f07016b;
    }
}
