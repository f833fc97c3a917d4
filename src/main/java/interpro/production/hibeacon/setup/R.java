package interpro.production.hibeacon.setup;

public final class R {
    public static final class attr {
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f050000;
        public static final int activity_vertical_margin=0x7f050001;
    }
    public static final class drawable {
        public static final int btn_back=0x7f020000;
        public static final int btn_scan_off=0x7f020001;
        public static final int btn_scan_on=0x7f020002;
        public static final int btn_write=0x7f020003;
        public static final int btn_write_gray=0x7f020004;
        public static final int ic_launcher=0x7f020005;
        public static final int list_arrow=0x7f020006;
        public static final int title=0x7f020007;
    }
    public static final class id {
        public static final int action_settings=0x7f090011;
        public static final int adv_select=0x7f09000c;
        public static final int close_btn=0x7f09000d;
        public static final int send_btn=0x7f09000e;
        public static final int name_txt=0x7f09000f;
        public static final int date_txt=0x7f090010;
        public static final int button=0x7f090000;
        public static final int listView=0x7f090001;
        public static final int macaddress_txt=0x7f090002;
        public static final int farm_version_txt=0x7f090003;
        public static final int battery_txt=0x7f090004;
        public static final int uuid_layout=0x7f090005;
        public static final int uuid_txt=0x7f090006;
        public static final int major_txt=0x7f090007;
        public static final int minor_txt=0x7f090008;
        public static final int txpower_layout=0x7f090009;
        public static final int txpower_txt=0x7f09000a;
        public static final int adval_layout=0x7f09000b;
    }
    public static final class layout {
        public static final int activity_main=0x7f030000;
        public static final int device_info=0x7f030001;
        public static final int rowdata=0x7f030002;
        public static final int splash=0x7f030003;
    }
    public static final class menu {
        public static final int main=0x7f080000;
    }
    public static final class string {
        public static final int action_settings=0x7f070000;
        public static final int advetising_btn_txt=0x7f070001;
        public static final int advetising_warning_txt=0x7f070002;
        public static final int app_name=0x7f070003;
        public static final int hello_world=0x7f070004;
        public static final int major_btn_txt=0x7f070005;
        public static final int minor_btn_txt=0x7f070006;
        public static final int scan_btn_txt=0x7f070007;
        public static final int scan_txt=0x7f070008;
        public static final int send_btn_txt=0x7f070009;
        public static final int txpower_btn_txt=0x7f07000a;
        public static final int uuid_btn_txt=0x7f07000b;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f040000;
        public static final int ActionBarStyle=0x7f040001;
        public static final int ActionBarTitleStyle=0x7f040002;
        public static final int AppTheme=0x7f040003;
    }
    public static final class array {
        public static final int adv_list=0x7f060000;
    }
}
