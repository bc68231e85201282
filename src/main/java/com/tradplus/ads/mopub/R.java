package com.tradplus.ads.mopub;

public final class R {
    private R() {
    }

    public static final class layout {
        private layout() {
        }

        public static final int mopub_native_ad_list_item = 2131296300;
        public static final int mopub_video_ad_list_item = 2131296301;
    }

    public static final class id {
        private id() {
        }

        public static final int layout_ad = 2131165317;
        public static final int mopub_native_main_image = 2131165330;
        public static final int native_cta = 2131165332;
        public static final int native_cta_btn = 2131165333;
        public static final int native_cta_text = 2131165334;
        public static final int native_icon_image = 2131165335;
        public static final int native_main_image = 2131165336;
        public static final int native_media_layout = 2131165337;
        public static final int native_outer_view = 2131165338;
        public static final int native_privacy_information_icon_image = 2131165339;
        public static final int native_text = 2131165340;
        public static final int native_title = 2131165341;
    }

    public static final class string {
        private string() {
        }

        public static final int app_name = 2131427369;
    }
}
