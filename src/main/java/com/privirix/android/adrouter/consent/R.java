package com.privirix.android.adrouter.consent;

public final class R {
    private R() {}

    public static final class dimen {
        private dimen () {}

        public static final int qcad_wrap_content        = 0x7f0600cb;
        public static final int qcad_match_parent        = 0x7f0600c0;
        public static final int qcad_welcome_width       = 0x7f0600c8;
        public static final int qcad_height_title        = 0x7f0600bf;
        public static final int qcad_height_back_btn     = 0x7f0600bb;
        public static final int qcad_text_size_title     = 0x7f0600c7;
        public static final int qcad_text_intend         = 0x7f0600c3;
        public static final int qcad_text_size_placeholder = 0x7f0600c6;
        public static final int qcad_height_input        = 0x7f0600be;
        public static final int qcad_height_big_btn      = 0x7f0600bc;
        public static final int qcad_width_big_btn       = 0x7f0600c9;
        public static final int qcad_width_user_center_btn = 0x7f0600ca;
        public static final int qcad_radius_big_btn      = 0x7f0600c2;
        public static final int qcad_height_dialog_btn   = 0x7f0600bd;
        public static final int qcad_text_size_dialog_msg = 0x7f0600c4;
        public static final int qcad_text_size_dialog_title = 0x7f0600c5;
        public static final int qcad_max_height_center_field = 0x7f0600c1;
    }

    public static final class id {
        private id() {}

        public static final int welcome_title             = 0x7f080174;
        public static final int welcome_clause            = 0x7f080172;
        public static final int clause_scroll             = 0x7f080074;
    }

    public static final class string {
        private string() {}

        public static final int qcad_title_privacy_consent = 0x7f0e0091;
        public static final int qcad_desc_privacy_consent = 0x7f0e0090;
        public static final int qcad_btn_agree           = 0x7f0e008e;
        public static final int qcad_btn_disagree        = 0x7f0e008f;
    }

    public static final class color {
        private color() {}

        public static final int qcad_raw_color_title     = 0x7f050094;
        public static final int qcad_raw_color_theme_gray = 0x7f050091;
        public static final int qcad_raw_color_theme_gray_pressed = 0x7f050092;
        public static final int qcad_raw_color_white_pressed = 0x7f050095;
        public static final int qcad_raw_color_theme_green = 0x7f050093;
        public static final int qcad_raw_color_bg_half_light_transparent = 0x7f05008a;
        public static final int qcad_raw_color_bg_half_dark_transparent = 0x7f050088;
        public static final int qcad_raw_color_text_hyperlink_blue = 0x7f05008f;
        public static final int qcad_raw_color_bg_half_warm_transparent = 0x7f05008b;
        public static final int qcad_raw_color_text_hyperlink_blue_pressed = 0x7f050090;

        public static final int qcad_raw_color_bg_half_light  = 0x7f050089;
        public static final int qcad_raw_color_msg_text       = 0x7f05008e;
        public static final int qcad_raw_color_description_text = 0x7f05008d;
        public static final int qcad_raw_color_description_light_text = 0x7f05008c;

        public static final int qcad_white               = 0x7f050097;
        public static final int qcad_text_hyperlink_btn  = 0x7f050096;
    }

    public static final class drawable {
        private drawable () {}

        public static final int qcad_drawable_middle_green_rbtn = 0x7f07014e;
        public static final int qcad_drawable_middle_gray_lbtn = 0x7f07014d;
        public static final int qcad_shape_msg_dialog_bg = 0x7f07014f;
    }

    public static final class layout {
        private layout () {}

        public static final int qc_activity_ad_consent = 0x7f0b00b9;
    }
}
