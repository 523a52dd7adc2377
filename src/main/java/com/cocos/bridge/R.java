package com.cocos.bridge;

public final class R {
    public static final class array {

        public static final int register_class = 0x7f020000;

        public array() {
        }
    }


    public R() {
    }
}
