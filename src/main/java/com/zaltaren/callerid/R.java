package com.zaltaren.callerid;

public final class R {
    private R() {}

    public static final class id {
        public static int headerLayout = 2131230988;
        public static int callerImage = 2131230856;
        public static int callerName = 2131230858;
        public static int numberText = 2131231124;
        public static int countryText = 2131230905;
        public static int statusText = 2131231249;
        public static int reportText = 2131231178;
        public static int blockAction = 2131230838;
        public static int whatsappAction = 2131231327;
        public static int smsAction = 2131231223;
        public static int callAction = 2131230854;
        public static int closeBtn = 2131230877;
        public static int avatarFrame = 2131230829;
        public static int callerInitial = 2131230857;
        public static int compactHeader = 2131230887;
        public static int bannerAdContainer = 2131230831;
        public static int native_ad_view = 2131231101;
        public static int ad_app_icon = 2131230791;
        public static int ad_body = 2131230792;
        public static int ad_call_to_action = 2131230793;
        public static int ad_choices = 2131230794;
        public static int ad_headline = 2131230795;
        public static int ad_icon = 2131230796;
        public static int ad_label = 2131230797;
        public static int ad_media = 2131230798;
        public static int btnViewProfile = 2131230851;
        public static int compactAvatarFrame = 2131230881;
        public static int compactCallerImage = 2131230882;
        public static int compactCallerInitial = 2131230883;
        public static int compactCallerName = 2131230884;
        public static int compactCard = 2131230885;
        public static int compactCloseBtn = 2131230886;
        public static int compactNumber = 2131230888;
        public static int compactOverlayRoot = 2131230889;
        public static int lastCallText = 2131231023;
        public static int nativeAdContainer = 2131231100;
        public static int overlayRoot = 2131231152;

        private id() {}
    }

    public static final class layout {
        public static int overlay_caller = 2131427445;
        public static int overlay_native_ad = 2131427447;
        public static int lk = 2131427379;
        public static int native_ad_layout = 2131427437;
        public static int overlay_caller_compact = 2131427446;

        private layout() {}
    }

    public static final class drawable {
        public static int header_gradient_red = 2131165367;
        public static int header_gradient_blue = 2131165365;
        public static int action_green_background = 2131165305;
        public static int action_blue_background = 2131165304;
        public static int action_red_background = 2131165306;

        public static int overlay_background = 2131165541;
        public static int overlay_header_background = 2131165542;
        public static int native_ad_background = 2131165523;
        public static int native_ad_layout = 2131165524;
        public static int caller_initial_background = 2131165333;
        public static int circle_background = 2131165335;
        public static int circle_white_background = 2131165336;

        public static int status_background = 2131165547;
        public static int status_badge_green = 2131165549;
        public static int status_badge_blue = 2131165548;
        public static int status_badge_red = 2131165550;
        public static int close_button_background = 2131165337;

        public static int block_24px = 2131165323;
        public static int call_24px = 2131165332;
        public static int person_24px = 2131165543;
        public static int info_background_spam = 2131165402;
        public static int info_background_safe = 2131165401;

        public static int info_background_unknown = 2131165403;

        public static int ad_cta_background = 2131165307;
        public static int ad_icon_background = 2131165308;
        public static int avatar_background = 2131165312;
        public static int bg_avatar_blue = 2131165315;
        public static int bg_avatar_red = 2131165316;
        public static int bg_header_blue = 2131165317;
        public static int bg_header_red = 2131165318;
        public static int bg_light_blue_btn = 2131165319;
        public static int bg_light_red_btn = 2131165320;
        public static int bg_rounded_outlined = 2131165321;
        public static int bg_whatsapp_btn = 2131165322;
        public static int chat_bubble_24px = 2131165334;
        public static int eyeonsapplogo = 2131165362;
        public static int header_gradient_green = 2131165366;
        public static int ic_ad_choices = 2131165368;
        public static int ic_block = 2131165370;
        public static int ic_call = 2131165371;
        public static int ic_close = 2131165380;
        public static int ic_launcher_background = 2131165384;
        public static int ic_launcher_foreground = 2131165385;
        public static int ic_launcher_transparent_background = 2131165386;
        public static int ic_message = 2131165390;
        public static int ic_phone = 2131165396;
        public static int ic_sms = 2131165398;
        public static int ic_star = 2131165399;
        public static int ic_whatsapp = 2131165400;
        public static int person_outline_blue = 2131165544;
        public static int person_outline_red = 2131165545;
        public static int profile_button_background = 2131165546;
        public static int whatsapp = 2131165554;

        private drawable() {}
    }

    public static final class color {
        public static int white = 2131035104;
        public static int black = 2131034147;
        public static int blue_500 = 2131034148;
        public static int gray_100 = 2131034226;
        public static int gray_200 = 2131034227;
        public static int gray_500 = 2131034228;
        public static int gray_600 = 2131034229;
        public static int gray_700 = 2131034230;
        public static int purple_200 = 2131035083;
        public static int purple_500 = 2131035084;
        public static int purple_700 = 2131035085;
        public static int teal_200 = 2131035098;
        public static int teal_700 = 2131035099;

        private color() {}
    }

    public static final class string {
        public static int unknown_caller = 2131689811;

        public static int caller_avatar = 2131689532;
        public static int block = 2131689512;
        public static int call = 2131689524;
        public static int sms = 2131689799;
        public static int whatsapp = 2131689814;

        public static int ad_body_placeholder = 2131689499;
        public static int ad_choices_description = 2131689500;
        public static int ad_headline_placeholder = 2131689501;
        public static int ad_icon_description = 2131689502;
        public static int ad_install = 2131689503;
        public static int ad_price_placeholder = 2131689504;
        public static int ad_sponsored = 2131689505;
        public static int ad_store_placeholder = 2131689506;
        public static int app_name = 2131689510;
        public static int close_button = 2131689537;
        public static int star_description = 2131689801;
        public static int view_profile = 2131689812;

        private string() {}
    }

    public static final class style {
        public static int Theme_ZaltaRen = 2131755698;
        public static int CircularImageViewStyle = 2131755310;

        private style() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 2131558400;
        public static int ic_launcher_foreground = 2131558401;
        public static int ic_launcher_round = 2131558402;

        private mipmap() {}
    }

    public static final class xml {
        public static int backup_rules = 2131886080;
        public static int data_extraction_rules = 2131886081;

        private xml() {}
    }
}
