package ru.vellenor.messenger;

public final class R {
    private R() {}

    public static final class drawable {
        public static int ic_fg_mono = 2131165298;
        public static int ic_fg_none = 2131165299;
        public static int ic_notification = 2131165300;

        private drawable() {}
    }

    public static final class mipmap {
        public static int ic_art_amber = 2131492864;
        public static int ic_art_carbon = 2131492865;
        public static int ic_art_flame = 2131492866;
        public static int ic_art_glass = 2131492867;
        public static int ic_art_graphite = 2131492868;
        public static int ic_art_neon = 2131492869;
        public static int ic_art_outline = 2131492870;
        public static int ic_art_steel = 2131492871;
        public static int ic_art_white = 2131492872;
        public static int ic_launcher = 2131492873;
        public static int ic_launcher_amber = 2131492874;
        public static int ic_launcher_carbon = 2131492875;
        public static int ic_launcher_glass = 2131492876;
        public static int ic_launcher_graphite = 2131492877;
        public static int ic_launcher_neon = 2131492878;
        public static int ic_launcher_outline = 2131492879;
        public static int ic_launcher_steel = 2131492880;
        public static int ic_launcher_white = 2131492881;

        private mipmap() {}
    }

    public static final class xml {
        public static int file_paths = 2131820544;
        public static int network_security_config = 2131820545;

        private xml() {}
    }

    public static final class color {
        public static int accent = 2131034137;
        public static int accent2 = 2131034138;
        public static int bg = 2131034147;
        public static int icon_bg = 2131034179;

        private color() {}
    }

    public static final class style {
        public static int Theme_Phantom = 2131689739;

        private style() {}
    }

    public static final class string {
        public static int app_name = 2131623966;
        public static int channel_calls = 2131623975;
        public static int channel_messages = 2131623976;
        public static int channel_service = 2131623977;

        private string() {}
    }
}
