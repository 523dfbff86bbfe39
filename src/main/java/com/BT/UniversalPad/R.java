package com.BT.UniversalPad;

public final class R {
    public static final class array {
        public static final int mailbox=0x7f040000;
    }
    public static final class attr {
    }
    public static final class color {
        public static final int black=0x7f050003;
        public static final int blue=0x7f050002;
        public static final int green=0x7f050001;
        public static final int red=0x7f050000;
        public static final int white=0x7f050004;
    }
    public static final class drawable {
        public static final int start=0x7f020000;
    }
    public static final class id {
        public static final int bg=0x7f080007;
        public static final int button1=0x7f08000a;
        public static final int button_scan=0x7f080006;
        public static final int checkBox1=0x7f08000b;
        public static final int lg=0x7f080008;
        public static final int linearLayout1=0x7f080009;
        public static final int new_devices=0x7f080005;
        public static final int paired_devices=0x7f080003;
        public static final int quit=0x7f08000d;
        public static final int scan=0x7f08000c;
        public static final int title_left_text=0x7f080000;
        public static final int title_new_devices=0x7f080004;
        public static final int title_paired_devices=0x7f080002;
        public static final int title_right_text=0x7f080001;
    }
    public static final class layout {
        public static final int custom_title=0x7f030000;
        public static final int device_list=0x7f030001;
        public static final int device_name=0x7f030002;
        public static final int main=0x7f030003;
        public static final int message=0x7f030004;
    }
    public static final class menu {
        public static final int option_menu=0x7f070000;
    }
    public static final class string {
        public static final int app_name=0x7f060001;
        public static final int author=0x7f060012;
        public static final int bt_not_enabled_leaving=0x7f060004;
        public static final int button_scan=0x7f06000d;
        public static final int connect=0x7f06000e;
        public static final int hello=0x7f060000;
        public static final int none_found=0x7f06000a;
        public static final int none_paired=0x7f060009;
        public static final int not_connected=0x7f060003;
        public static final int quit=0x7f06000f;
        public static final int reverse=0x7f060011;
        public static final int scanning=0x7f060007;
        public static final int select_device=0x7f060008;
        public static final int send=0x7f060002;
        public static final int title_connected_to=0x7f060005;
        public static final int title_connecting=0x7f060010;
        public static final int title_not_connected=0x7f060006;
        public static final int title_other_devices=0x7f06000c;
        public static final int title_paired_devices=0x7f06000b;
    }
}
