package com.valdanix.qrcontrol;

public final class R {
    private R() {}

    public static final class color {
        public static final int black = 0x7f050021;
        public static final int purple_200 = 0x7f050242;
        public static final int purple_500 = 0x7f050243;
        public static final int purple_700 = 0x7f050244;
        public static final int red = 0x7f050246;
        public static final int teal_200 = 0x7f050253;
        public static final int teal_700 = 0x7f050254;
        public static final int textBG = 0x7f050258;
        public static final int white = 0x7f05025b;

        private color() {}
    }

    public static final class drawable {
        public static final int ic_launcher_background = 0x7f07006b;
        public static final int ic_launcher_foreground = 0x7f07006c;

        private drawable() {}
    }

    public static final class id {
        public static final int codeScanner = 0x7f08007f;
        public static final int firstData = 0x7f0800c3;
        public static final int fiveData = 0x7f0800c9;
        public static final int fourData = 0x7f0800ce;
        public static final int newScanButton = 0x7f080141;
        public static final int secondData = 0x7f08017e;
        public static final int thirdData = 0x7f0801ca;

        private id() {}
    }

    public static final class layout {
        public static final int activity_main = 0x7f0b001c;

        private layout() {}
    }

    public static final class mipmap {
        public static final int ic_launcher = 0x7f0d0000;
        public static final int ic_launcher_round = 0x7f0d0001;

        private mipmap() {}
    }

    public static final class raw {
        public static final int corret = 0x7f0f0000;
        public static final int error = 0x7f0f0001;

        private raw() {}
    }

    public static final class string {
        public static final int app_name = 0x7f10001c;

        private string() {}
    }

    public static final class style {
        public static final int Theme_QRControl = 0x7f11025d;

        private style() {}
    }
}
