package huawei.widget.hwdownload;

/**
 * 资源引用类
 *
 */
public final class R {
    private R() {
    }

    /**
     * R.layout
     *
     */
    public static final class layout {
        public static final int hwdownloadbar_layout = 0x7f0b005e;

        public static final int hwdownload_progress = 0x7f0b005d;

        private layout() {
        }
    }

    /**
     * R.id
     *
     */
    public static final class id {
        public static final int hwdownlaodbar_button_layout = 0x7f0900e5;
        public static final int hwdownloadbar_end_view = 0x7f0900ea;
        public static final int hwdownloadbar_start_view = 0x7f0900ec;

        public static final int hwDownloadProgress = 0x7f0900e4;

        public static final int hwdownload_percentage = 0x7f0900e6;

        public static final int hwdownloadbar_apply_button = 0x7f0900e7;

        public static final int hwdownloadbar_download_widget = 0x7f0900e8;

        public static final int hwdownloadbar_end_item = 0x7f0900e9;

        public static final int hwdownloadbar_start_item = 0x7f0900eb;

        public static final int hwdownloadbar_update_button = 0x7f0900ed;

        private id() {
        }
    }

    /**
     * R.dimen
     *
     */
    public static final class dimen {
        public static final int hwdownload_bar_height = 0x7f0600fe;
        public static final int hwdownload_bar_item_icon_size = 0x7f0600ff;
        public static final int hwdownload_bar_item_min_text = 0x7f060100;
        public static final int hwdownload_bar_item_text = 0x7f060101;
        public static final int hwdownload_bar_padding = 0x7f060102;
        public static final int hwdownload_small_button_min_height = 0x7f060108;
        public static final int hwdownload_autosize_min_textsize = 0x7f0600fd;

        public static final int hwdownload_progress_height = 0x7f060105;

        public static final int hwdownload_progress_text_min_size = 0x7f060106;

        public static final int hwdownload_progress_text_size = 0x7f060107;

        public static final int hwdownload_disabled_alpha_emui = 0x7f060103;

        public static final int hwdownload_menu_disable_alpha = 0x7f060104;

        private dimen() {
        }
    }

    /**
     * R.string
     *
     */
    public static final class string {
        public static final int app_name = 0x7f0f0031;

        private string() {
        }
    }

    /**
     * R.drawable
     *
     */
    public static final class drawable {
        public static final int hwdownload_btn_normal_bg_tint = 0x7f070104;

        public static final int hwdownload_btn_normal_bg = 0x7f070103;

        public static final int hwdownload_btn_disable_bg_tint = 0x7f070102;

        public static final int hwdownload_btn_disable_bg = 0x7f070101;

        public static final int hwdownload_btn_pressed = 0x7f070105;

        public static final int hwdownload_widget = 0x7f070106;

        public static final int hwdownload_widget_normal_bg = 0x7f070107;

        public static final int hwdownload_widget_pressed_bg = 0x7f070108;

        public static final int hwdownload_widget_progress = 0x7f070109;

        public static final int hwdownload_widget_progress_bg = 0x7f07010a;

        public static final int hwdownload_widget_progress_layer = 0x7f07010b;

        public static final int hwdownload_widget_selector = 0x7f07010c;

        private drawable() {
        }
    }

    /**
     * R.color
     *
     */
    public static final class color {
        public static final int hwdownload_button_text_emphasize_color = 0x7f0500ab;

        public static final int hwdownload_button_text_emphasize_disabled = 0x7f0500ac;

        public static final int hwdownload_button_text_emphasize_emui = 0x7f0500ad;

        public static final int hwdownload_button_text_normal_emui = 0x7f0500ae;

        public static final int hwdownload_color = 0x7f0500af;

        public static final int hwdownload_menu_emui = 0x7f0500b0;

        private color() {
        }
    }

    /**
     * R.style
     *
     */
    public static final class style {
        public static final int Widget_Emui_HwDownLoadWidget = 0x7f100185;
        public static final int Widget_Emui_Button_Small_HwDownload = 0x7f100171;

        public static final int Widget_Emui_HwDownLoadWidget_Normal = 0x7f100186;

        public static final int Widget_Emui_Button_Small = 0x7f100170;

        private style() {
        }
    }

    /**
     * R.attr
     *
     */
    public static final class attr {
        public static final int hwDownLoadButtonColor = 0x7f0300b8;
        public static final int hwDownLoadIsHighlight = 0x7f0300b9;
        public static final int hwDownLoadMenuIconColor = 0x7f0300ba;
        public static final int hwDownLoadMenuStyle = 0x7f0300bb;
        public static final int hwDownLoadMenuTextColor = 0x7f0300bc;
        public static final int hwDownLoadWidgetBg = 0x7f0300bd;
        public static final int hwDownLoadWidgetDowningTextColor = 0x7f0300be;
        public static final int hwDownLoadWidgetStyle = 0x7f0300bf;
        public static final int hwDownLoadWidgetTextColor = 0x7f0300c0;

        private attr() {
        }
    }

    /**
     * R.styleable
     *
     */
    public static final class styleable {
        public static final int HwDownLoad_hwDownLoadButtonColor = 0;

        public static final int HwDownLoad_hwDownLoadIsHighlight = 1;

        public static final int HwDownLoad_hwDownLoadMenuIconColor = 2;

        public static final int HwDownLoad_hwDownLoadMenuStyle = 3;

        public static final int HwDownLoad_hwDownLoadMenuTextColor = 4;

        public static final int HwDownLoad_hwDownLoadWidgetBg = 5;

        public static final int HwDownLoad_hwDownLoadWidgetDowningTextColor = 6;

        public static final int HwDownLoad_hwDownLoadWidgetStyle = 7;

        public static final int HwDownLoad_hwDownLoadWidgetTextColor = 8;
        public static final int[] HwDownLoad = {
                0x7f0300b8, 0x7f0300b9, 0x7f0300ba, 0x7f0300bb,
                0x7f0300bc, 0x7f0300bd, 0x7f0300be, 0x7f0300bf,
                0x7f0300c0
        };

        private styleable() {
        }
    }
}
