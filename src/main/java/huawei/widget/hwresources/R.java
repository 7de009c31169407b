package huawei.widget.hwresources;

/**
 * 资源引用类
 *
 */
public final class R {
    private R() {
    }

    /**
     * R.dimen
     *
     */
    public static final class dimen {
        public static final int download_bar_height = 0x7f0600b1;

        public static final int download_bar_item_icon_size = 0x7f0600b2;

        public static final int download_bar_item_min_text = 0x7f0600b3;

        public static final int download_bar_item_text = 0x7f0600b4;

        public static final int emui_master_body_1 = 0x7f0600bd;

        public static final int emui_master_body_2 = 0x7f0600be;

        public static final int emui_master_caption_1 = 0x7f0600bf;

        public static final int emui_master_caption_2 = 0x7f0600c0;

        public static final int emui_master_display_1 = 0x7f0600c1;

        public static final int emui_master_display_2 = 0x7f0600c2;

        public static final int emui_master_display_3 = 0x7f0600c3;

        public static final int emui_master_display_4 = 0x7f0600c4;

        public static final int emui_master_display_5 = 0x7f0600c5;

        public static final int emui_master_subtitle = 0x7f0600c6;

        public static final int emui_master_title_1 = 0x7f0600c7;

        public static final int emui_master_title_2 = 0x7f0600c8;

        public static final int linespacing_l = 0x7f06011d;

        public static final int linespacing_m = 0x7f06011e;

        public static final int linespacing_s = 0x7f06011f;

        public static final int margin_l = 0x7f060120;

        public static final int margin_m = 0x7f060121;

        public static final int margin_s = 0x7f060122;

        public static final int margin_xl = 0x7f060123;

        public static final int margin_xs = 0x7f060124;

        public static final int padding_l = 0x7f06014e;

        public static final int padding_m = 0x7f06014f;

        public static final int padding_s = 0x7f060150;

        public static final int padding_xl = 0x7f060151;

        public static final int padding_xs = 0x7f060152;

        public static final int radius_l = 0x7f06017c;

        public static final int radius_m = 0x7f06017d;

        public static final int radius_s = 0x7f06017e;

        private dimen() {
        }
    }

    /**
     * R.color
     *
     */
    public static final class color {
        public static final int emui_accent = 0x7f050053;

        public static final int emui_black = 0x7f050054;

        public static final int emui_color_1 = 0x7f05005c;

        public static final int emui_color_10 = 0x7f05005d;

        public static final int emui_color_11 = 0x7f05005e;

        public static final int emui_color_2 = 0x7f05005f;

        public static final int emui_color_3 = 0x7f050060;

        public static final int emui_color_4 = 0x7f050061;

        public static final int emui_color_5 = 0x7f050062;

        public static final int emui_color_6 = 0x7f050063;

        public static final int emui_color_7 = 0x7f050064;

        public static final int emui_color_8 = 0x7f050065;

        public static final int emui_color_9 = 0x7f050066;

        public static final int emui_color_gray_1 = 0x7f050068;

        public static final int emui_color_gray_10 = 0x7f050069;

        public static final int emui_color_gray_2 = 0x7f05006a;

        public static final int emui_color_gray_3 = 0x7f05006b;

        public static final int emui_color_gray_4 = 0x7f05006c;

        public static final int emui_color_gray_5 = 0x7f05006d;

        public static final int emui_color_gray_6 = 0x7f05006e;

        public static final int emui_color_gray_7 = 0x7f05006f;

        public static final int emui_color_gray_8 = 0x7f050070;

        public static final int emui_color_gray_9 = 0x7f050071;

        public static final int emui_functional_blue = 0x7f050073;

        public static final int emui_functional_green = 0x7f050074;

        public static final int emui_functional_red = 0x7f050075;

        public static final int emui_primary = 0x7f050076;

        public static final int emui_white = 0x7f050078;

        private color() {
        }
    }
}
