package huawei.widget.hwbutton;

public final class R {
  private R() {
  }

  public static final class style {
    public static final int Widget_Emui_Dark_Emphasize_HwButton=0x7f100172;
    public static final int Widget_Emui_Dark_Emphasize_HwButton_Alert=0x7f100173;
    public static final int Widget_Emui_Dark_Emphasize_HwButton_Emphasize=0x7f100174;
    public static final int Widget_Emui_Dark_Emphasize_HwButton_Small=0x7f100175;
    public static final int Widget_Emui_Dark_Emphasize_HwButton_Small_Alert=0x7f100176;
    public static final int Widget_Emui_Dark_Emphasize_HwButton_Small_Emphasize=0x7f100177;
    public static final int Widget_Emui_Dark_HwButton=0x7f100178;
    public static final int Widget_Emui_Dark_HwButton_Alert=0x7f100179;
    public static final int Widget_Emui_Dark_HwButton_Small=0x7f10017a;
    public static final int Widget_Emui_Dark_HwButton_Small_Alert=0x7f10017b;
    public static final int Widget_Emui_Dialog_HwButton_Borderless=0x7f10017c;
    public static final int Widget_Emui_Dialog_HwButton_Borderless_Small=0x7f10017d;
    public static final int Widget_Emui_HwButton=0x7f10017e;
    public static final int Widget_Emui_HwButton_Alert=0x7f10017f;
    public static final int Widget_Emui_HwButton_Borderless=0x7f100180;
    public static final int Widget_Emui_HwButton_Emphasize=0x7f100181;
    public static final int Widget_Emui_HwButton_Small=0x7f100182;
    public static final int Widget_Emui_HwButton_Small_Alert=0x7f100183;
    public static final int Widget_Emui_HwButton_Small_Emphasize=0x7f100184;

    private style() {
    }
  }

  public static final class string {
    public static final int app_name=0x7f0f0031;

    private string() {
    }
  }


	public static final class drawable {
		public static final int hwbutton_big_bg_filled_disable=0x7f0700c0;
	    public static final int hwbutton_big_bg_filled_normal=0x7f0700c1;
	    public static final int hwbutton_big_bg_filled_pressed=0x7f0700c2;
	    public static final int hwbutton_big_bg_stroked=0x7f0700c3;
	    public static final int hwbutton_big_bg_stroked_dark=0x7f0700c4;
	    public static final int hwbutton_big_bg_stroked_disable=0x7f0700c5;
	    public static final int hwbutton_big_bg_stroked_disable_dark=0x7f0700c6;
	    public static final int hwbutton_big_bg_stroked_disable_translucent=0x7f0700c7;
	    public static final int hwbutton_big_bg_stroked_pressed=0x7f0700c8;
	    public static final int hwbutton_big_bg_stroked_pressed_dark=0x7f0700c9;
	    public static final int hwbutton_big_bg_stroked_pressed_translucent=0x7f0700ca;
	    public static final int hwbutton_big_bg_stroked_translucent=0x7f0700cb;
	    public static final int hwbutton_borderless_emui=0x7f0700cc;
	    public static final int hwbutton_default_disabled_emui=0x7f0700cd;
	    public static final int hwbutton_default_disabled_emui_dark=0x7f0700ce;
	    public static final int hwbutton_default_disabled_focused_emui=0x7f0700cf;
	    public static final int hwbutton_default_emui=0x7f0700d0;
	    public static final int hwbutton_default_emui_dark=0x7f0700d1;
	    public static final int hwbutton_default_emui_dark_emphasize=0x7f0700d2;
	    public static final int hwbutton_default_emui_translucent=0x7f0700d3;
	    public static final int hwbutton_default_emui_translucent_alert=0x7f0700d4;
	    public static final int hwbutton_default_normal_emui=0x7f0700d5;
	    public static final int hwbutton_default_normal_emui_dark=0x7f0700d6;
	    public static final int hwbutton_default_pressed_emui=0x7f0700d7;
	    public static final int hwbutton_default_pressed_emui_dark=0x7f0700d8;
	    public static final int hwbutton_emphasis_disable_bg=0x7f0700d9;
	    public static final int hwbutton_emphasis_disable_boundary=0x7f0700da;
	    public static final int hwbutton_emphasis_normal_bg=0x7f0700db;
	    public static final int hwbutton_emphasis_normal_boundary=0x7f0700dc;
	    public static final int hwbutton_emphasis_press=0x7f0700dd;
	    public static final int hwbutton_emphasis_press_translucent=0x7f0700de;
	    public static final int hwbutton_emphasize_emui=0x7f0700df;
	    public static final int hwbutton_emphasize_emui_translucent=0x7f0700e0;
	    public static final int hwbutton_small_bg_filled_disable=0x7f0700e1;
	    public static final int hwbutton_small_bg_filled_normal=0x7f0700e2;
	    public static final int hwbutton_small_bg_filled_pressed=0x7f0700e3;
	    public static final int hwbutton_small_bg_stroked=0x7f0700e4;
	    public static final int hwbutton_small_bg_stroked_dark=0x7f0700e5;
	    public static final int hwbutton_small_bg_stroked_disable=0x7f0700e6;
	    public static final int hwbutton_small_bg_stroked_disable_dark=0x7f0700e7;
	    public static final int hwbutton_small_bg_stroked_disable_translucent=0x7f0700e8;
	    public static final int hwbutton_small_bg_stroked_pressed=0x7f0700e9;
	    public static final int hwbutton_small_bg_stroked_pressed_dark=0x7f0700ea;
	    public static final int hwbutton_small_bg_stroked_pressed_translucent=0x7f0700eb;
	    public static final int hwbutton_small_bg_stroked_translucent=0x7f0700ec;
	    public static final int hwbutton_small_disable_emui=0x7f0700ed;
	    public static final int hwbutton_small_disable_emui_dark=0x7f0700ee;
	    public static final int hwbutton_small_emphasis_disable_bg=0x7f0700ef;
	    public static final int hwbutton_small_emphasis_disable_boundary=0x7f0700f0;
	    public static final int hwbutton_small_emphasis_normal_bg=0x7f0700f1;
	    public static final int hwbutton_small_emphasis_normal_boundary=0x7f0700f2;
	    public static final int hwbutton_small_emphasis_pressed=0x7f0700f3;
	    public static final int hwbutton_small_emphasis_pressed_translucent=0x7f0700f4;
	    public static final int hwbutton_small_emphasize_emui=0x7f0700f5;
	    public static final int hwbutton_small_emphasize_emui_translucent=0x7f0700f6;
	    public static final int hwbutton_small_emui=0x7f0700f7;
	    public static final int hwbutton_small_emui_dark_emphasize=0x7f0700f8;
	    public static final int hwbutton_small_emui_emphasize=0x7f0700f9;
	    public static final int hwbutton_small_emui_translucent=0x7f0700fa;
	    public static final int hwbutton_small_emui_translucent_alert=0x7f0700fb;
	    public static final int hwbutton_small_normal_emui=0x7f0700fc;
	    public static final int hwbutton_small_normal_emui_dark=0x7f0700fd;
	    public static final int hwbutton_small_pressed_emui=0x7f0700fe;
	    public static final int hwbutton_small_pressed_emui_dark=0x7f0700ff;
	    public static final int hwbutton_text_btn_pressed=0x7f070100;
	    
	    private drawable() {
	        }
	    }


	public static final class dimen {
	      public static final int hwbutton_autosize_min_textsize =0x7f0600f3 ;
	      public static final int hwbutton_disabled_alpha_emui =0x7f0600f4 ;
	      public static final int hwbutton_emui_borderless_button_min_height =0x7f0600f5 ;
	      public static final int hwbutton_emui_min_height =0x7f0600f6 ;
	      public static final int hwbutton_emui_small_button_min_height =0x7f0600f7 ;
	    private dimen() {
		}
	  }


	public static final class color {
		public static final int button_bg_color_disabled_emui_translucent =0X7f050027;
		public static final int emui_functioanl_blue_dark=0x7f050072;
		public static final int hwbutton_bg_color_disabled_emui_dark=0x7f050085;
		public static final int hwbutton_bg_color_emui_translucent=0x7f050086;
		public static final int hwbutton_bg_color_normal_emui_dark=0x7f050087;
		public static final int hwbutton_bg_color_normal_emui_translucent=0x7f050088;
		public static final int hwbutton_bg_color_pressed_emui_dark=0x7f050089;
		public static final int hwbutton_bg_color_pressed_emui_translucent=0x7f05008a;
		public static final int hwbutton_borderless_text_color_honor=0x7f05008b;
		public static final int hwbutton_borderless_text_emui=0x7f05008c;
		public static final int hwbutton_borderless_text_tint_emui=0x7f05008d;
		public static final int hwbutton_control_text_tint_emui=0x7f05008e;
		
		public static final int hwbutton_notification_accent_text_hightlight_honor=0x7f05008f;
		public static final int hwbutton_notification_accent_text_honor=0x7f050090;
		public static final int hwbutton_pressed=0x7f050091;
		public static final int hwbutton_text_alert_emui=0x7f050092;
		public static final int hwbutton_text_color=0x7f050093;
		public static final int hwbutton_text_color_disabled_alert_emui=0x7f050094;
		public static final int hwbutton_text_color_disabled_emphasize_emui_dark=0x7f050095;
		public static final int hwbutton_text_color_disabled_normal_emui_dark=0x7f050096;
		public static final int hwbutton_text_color_inverse=0x7f050097;
		public static final int hwbutton_text_color_normal_alert_emui=0x7f050098;
		public static final int hwbutton_text_color_normal_emphasize_emui_dark=0x7f050099;
		public static final int hwbutton_text_color_normal_emui_dark=0x7f05009a;
		public static final int hwbutton_text_disabled=0x7f05009b;
		public static final int hwbutton_text_disabled_inverse=0x7f05009c;
		public static final int hwbutton_text_emphasize_color=0x7f05009d;
		public static final int hwbutton_text_emphasize_disabled=0x7f05009e;
		public static final int hwbutton_text_emphasize_emui=0x7f05009f;
		public static final int hwbutton_text_emphasize_emui_dark=0x7f0500a0;
		public static final int hwbutton_text_emphasize_emui_translucent=0x7f0500a1;
		public static final int hwbutton_text_emui=0x7f0500a2;
		public static final int hwbutton_text_emui_dark=0x7f0500a3;
		public static final int hwbutton_text_normal_emui=0x7f0500a4;
		public static final int hwbutton_text_normal_emui_dark=0x7f0500a5;
		public static final int hwbutton_text_normal_emui_emphasize=0x7f0500a6;
		public static final int hwbutton_text_normal_emui_translucent=0x7f0500a7;
		public static final int hwbutton_text_pressed_inverse=0x7f0500a8;
		
		private color() {
	       }
	    }



}
