package com.cocos.tjutil;

public final class R {
    public static final class drawable {
        public static final int greenprogress = 0x7f060001;
    }
    public static final class id {
        public static final int ProgressBar = 0x7f070000;
    }
    public static final class layout {
        public static final int webview_progressbar = 0x7f09004e;
    }
    public static final class string {
        public static final int app_name = 0x7f0c0000;
    }
}
