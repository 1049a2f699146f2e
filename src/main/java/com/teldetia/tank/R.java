package com.teldetia.tank;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int btn=0x7f020000;
        public static final int btnpress=0x7f020001;
        public static final int ic_launcher=0x7f020002;
        public static final int pad=0x7f020003;
        public static final int pad_down=0x7f020004;
        public static final int pad_left=0x7f020005;
        public static final int pad_right=0x7f020006;
        public static final int pad_up=0x7f020007;
        public static final int page_f=0x7f020008;
    }
    public static final class id {
        public static final int AdView=0x7f050000;
    }
    public static final class layout {
        public static final int adview=0x7f030000;
        public static final int main=0x7f030001;
    }
    public static final class string {
        public static final int app_name=0x7f040001;
        public static final int hello=0x7f040000;
    }
}
