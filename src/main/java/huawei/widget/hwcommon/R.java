package huawei.widget.hwcommon;

public final class R {
    private R() {
    }

	public static final class attr {

	        public static final int HwClickEffectStyle = 0x7f030000;
	
	        public static final int clickEffectAlpha = 0x7f03005b;
	
	        public static final int clickEffectColor = 0x7f03005c;
	
	        public static final int clickEffectCornerRadius = 0x7f03005d;
	
	        public static final int clickEffectForceDoScaleAnim = 0x7f03005e;
	
	        public static final int clickEffectMaxRecScale = 0x7f03005f;
	
	        public static final int clickEffectMinRecScale = 0x7f030060;
	
	        public static final int fromXDelta = 0x7f0300ab;
	
	        public static final int fromYDelta = 0x7f0300ac;
	
	        public static final int hwBlurEffectEnable = 0x7f0300b7;
	
	        public static final int toXDelta = 0x7f0301b0;
	
	        public static final int toYDelta = 0x7f0301b1;
	
	        private attr() {
	        }
	    }
	
	    public static final class color {
	
	        public static final int hwclickeffic_default_color_emui = 0x7f0500a9;
			public static final int hwclickeffic_default_color_emui_dark = 0x7f0500aa;
	    private color() {
	        }
	    }

		public static final class dimen {
			public static final int hwclickeffic_default_alpha_emui = 0x7f0600f8;
			public static final int hwclickeffic_default_cornerRadius_emui = 0x7f0600f9;
			public static final int hwclickeffic_default_maxRecScale_emui = 0x7f0600fa;
			public static final int hwclickeffic_default_minRecScale_emui = 0x7f0600fb;
			public static final int hwclickeffic_other_alpha_emui = 0x7f0600fc;
			private dimen() {
			}
		}


	 public static final class style {

	        public static final int HwClickEffectStyle_Dark = 0x7f1000a7;

	        public static final int HwClickEffectStyle_Light = 0x7f1000a8;

	        private style() {
	        }
	    }
	
	    public static final class styleable {

		public static final int[] HwClickEffect = {  0x7f03005b,  0x7f03005c,  0x7f03005d,  0x7f03005e,  0x7f03005f,  0x7f030060, 0x7f0300b7 };
												  
	        public static final int HwClickEffect_clickEffectAlpha = 0;
	
	        public static final int HwClickEffect_clickEffectColor = 1;
	
	        public static final int HwClickEffect_clickEffectCornerRadius = 2;
	
	        public static final int HwClickEffect_clickEffectForceDoScaleAnim = 3;
	
	        public static final int HwClickEffect_clickEffectMaxRecScale = 4;
	
	        public static final int HwClickEffect_clickEffectMinRecScale = 5;
	
	        public static final int HwClickEffect_hwBlurEffectEnable = 6;

		public static final int[] TranslateAnimation = {0x7f0300ab,  0x7f0300ac,  0x7f0301b0, 0x7f0301b1 };
		
	        public static final int TranslateAnimation_fromXDelta = 0; 
	
	        public static final int TranslateAnimation_fromYDelta = 1;
	
	        public static final int TranslateAnimation_toXDelta = 2;
	
	        public static final int TranslateAnimation_toYDelta = 3;
	
	        private styleable() {
	        }
	    }
    
	        


}
