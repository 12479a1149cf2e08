package com.pelrilix.sakura.ggp.tw.resources;

public final class R {
    private R() {
    }

    public static final class color {
        public static int ic_launcher_background = 2131034174;

        private color() {
        }
    }

    public static final class id {
        public static int unitySurfaceView = 2131231081;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_main = 2131427357;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131492866;
        public static int ic_launcher_foreground = 2131492867;
        public static int ic_launcher_round = 2131492868;

        private mipmap() {
        }
    }

    public static final class string {
        public static int app_name = 2131623983;
        public static int game_view_content_description = 2131623989;

        private string() {
        }
    }

    public static final class style {
        public static int AppBaseTheme = 2131689478;
        public static int BaseUnityTheme = 2131689636;
        public static int UnityThemeSelector = 2131689763;
        public static int UnityThemeSelector_Translucent = 2131689764;

        private style() {
        }
    }
}
