package berlin.volders.indicators;

public final class R {
    private R() {}

    public static final class attr {
        public static final int indicator = 0x7f03022f;
        public static final int indicatorFormatLocalized = 0x7f030233;
        public static final int indicatorHeight = 0x7f030235;
        public static final int indicatorSpacing = 0x7f03023b;
        public static final int indicatorTemplate = 0x7f03023c;
        public static final int indicatorWidth = 0x7f03023e;

        private attr() {}
    }

    public static final class id {
        public static final int dataBinding = 0x7f09013f;
        public static final int indicators_page_observer = 0x7f0901f5;
        public static final int intrinsic = 0x7f090204;
        public static final int onAttachStateChangeListener = 0x7f0902cc;
        public static final int onDateChanged = 0x7f0902cd;
        public static final int textWatcher = 0x7f0903a5;

        private id() {}
    }

    public static final class styleable {
        public static final int[] PageIndicatorView = {0x0101017a
                , 0x7f03022f, 0x7f030235, 0x7f03023b, 0x7f03023e, 0x7f030378, 0x7f030379, 0x7f03037a, 0x7f03037b
                , 0x7f03037c, 0x7f03037d, 0x7f03037e, 0x7f03037f, 0x7f030380, 0x7f030381, 0x7f030382, 0x7f030383
                , 0x7f030384, 0x7f030385, 0x7f030386, 0x7f030387, 0x7f030388, 0x7f030389};
        public static final int PageIndicatorView_android_fillViewport = 0x00000000;
        public static final int PageIndicatorView_indicator = 0x00000001;
        public static final int PageIndicatorView_indicatorHeight = 0x00000002;
        public static final int PageIndicatorView_indicatorSpacing = 0x00000003;
        public static final int PageIndicatorView_indicatorWidth = 0x00000004;
        public static final int PageIndicatorView_piv_animationDuration = 0x00000005;
        public static final int PageIndicatorView_piv_animationType = 0x00000006;
        public static final int PageIndicatorView_piv_autoVisibility = 0x00000007;
        public static final int PageIndicatorView_piv_count = 0x00000008;
        public static final int PageIndicatorView_piv_dynamicCount = 0x00000009;
        public static final int PageIndicatorView_piv_fadeOnIdle = 0x0000000A;
        public static final int PageIndicatorView_piv_idleDuration = 0x0000000B;
        public static final int PageIndicatorView_piv_interactiveAnimation = 0x0000000C;
        public static final int PageIndicatorView_piv_orientation = 0x0000000D;
        public static final int PageIndicatorView_piv_padding = 0x0000000E;
        public static final int PageIndicatorView_piv_radius = 0x0000000F;
        public static final int PageIndicatorView_piv_rtl_mode = 0x00000010;
        public static final int PageIndicatorView_piv_scaleFactor = 0x00000011;
        public static final int PageIndicatorView_piv_select = 0x00000012;
        public static final int PageIndicatorView_piv_selectedColor = 0x00000013;
        public static final int PageIndicatorView_piv_strokeWidth = 0x00000014;
        public static final int PageIndicatorView_piv_unselectedColor = 0x00000015;
        public static final int PageIndicatorView_piv_viewPager = 0x00000016;
        public static final int[] PageNumberView = {0x7f030233, 0x7f03023c};
        public static final int PageNumberView_indicatorFormatLocalized = 0x00000000;
        public static final int PageNumberView_indicatorTemplate = 0x00000001;

        private styleable() {}
    }
}
