package com.garretia.chutan;

public final class R {
    private R() {
    }

    public static final class color {
        public static int black = 0x7f050021;
        public static int bubble_ai = 0x7f050028;
        public static int bubble_user = 0x7f050029;
        public static int primary = 0x7f050046;
        public static int primary_dark = 0x7f050047;
        public static int surface = 0x7f050056;
        public static int text_primary = 0x7f05005d;
        public static int text_secondary = 0x7f05005e;
        public static int text_system = 0x7f05005f;
        public static int white = 0x7f050062;

        private color() {
        }
    }

    public static final class drawable {
        public static int ic_launcher_background = 0x7f07005d;
        public static int ic_launcher_foreground = 0x7f07005e;

        private drawable() {
        }
    }

    public static final class id {
        public static int controlBar = 0x7f08006f;
        public static int conversationText = 0x7f080070;
        public static int scrollView = 0x7f0800df;
        public static int spectrumView = 0x7f0800f6;
        public static int startButton = 0x7f080102;
        public static int stopButton = 0x7f080108;
        public static int titleText = 0x7f080121;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_main = 0x7f0b001c;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f0c0000;
        public static int ic_launcher_round = 0x7f0c0001;

        private mipmap() {
        }
    }

    public static final class string {
        public static int app_name = 0x7f0e001c;

        private string() {
        }
    }

    public static final class style {
        public static int Theme_ChuTan = 0x7f0f010a;

        private style() {
        }
    }
}
