package com.quatavan;

public final class R {
    private R() {
    }

    public static final class array {
        public static int com_google_firebase_crashlytics_build_ids_arch = 2130903040;
        public static int com_google_firebase_crashlytics_build_ids_build_id = 2130903041;
        public static int com_google_firebase_crashlytics_build_ids_lib = 2130903042;

        private array() {
        }
    }

    public static final class color {
        public static int primary_dark = 2131100550;

        private color() {
        }
    }

    public static final class drawable {
        public static int favicon_v1_192px = 2131230902;
        public static int ic_launcher_background = 2131230915;
        public static int launch_screen = 2131230925;
        public static int mens_fitness = 2131230947;
        public static int node_modules_reactnative_libraries_newappscreen_components_logo = 2131231004;
        public static int node_modules_reactnativeratings_dist_images_airbnbstar = 2131231005;
        public static int node_modules_reactnativeratings_dist_images_airbnbstarselected = 2131231006;
        public static int node_modules_reactnativeratings_dist_images_bell = 2131231007;
        public static int node_modules_reactnativeratings_dist_images_heart = 2131231008;
        public static int node_modules_reactnativeratings_dist_images_rocket = 2131231009;
        public static int node_modules_reactnativeratings_dist_images_star = 2131231010;
        public static int node_modules_reactnavigation_elements_src_assets_backicon = 2131231011;
        public static int node_modules_reactnavigation_elements_src_assets_backiconmask = 2131231012;
        public static int rn_edit_text_material = 2131231028;
        public static int src_assets_images_backed_by_science = 2131231032;
        public static int src_assets_images_bestseller = 2131231033;
        public static int src_assets_images_carousel_banner_one = 2131231034;
        public static int src_assets_images_certificate_fssai_logo = 2131231035;
        public static int src_assets_images_certificate_fssc22000 = 2131231036;
        public static int src_assets_images_certificate_gmp_certificate_facility_logo = 2131231037;
        public static int src_assets_images_clppurityaward01 = 2131231038;
        public static int src_assets_images_discount_icon = 2131231039;
        public static int src_assets_images_hoempage_dp_image = 2131231040;
        public static int src_assets_images_homepage_in_the_news_business_today = 2131231041;
        public static int src_assets_images_homepage_in_the_news_femina = 2131231042;
        public static int src_assets_images_homepage_in_the_news_financial_express = 2131231043;
        public static int src_assets_images_homepage_in_the_news_hidustan_times = 2131231044;
        public static int src_assets_images_homepage_in_the_news_swirlster = 2131231045;
        public static int src_assets_images_homepage_in_the_news_the_indian_express = 2131231046;
        public static int src_assets_images_homepage_in_the_news_the_times_of_india = 2131231047;
        public static int src_assets_images_homepage_in_the_news_yourstory = 2131231048;
        public static int src_assets_images_icons_cart = 2131231049;
        public static int src_assets_images_icons_offeranimatedicon = 2131231050;
        public static int src_assets_images_oziva_logo = 2131231051;
        public static int src_assets_images_ozivaloader = 2131231052;
        public static int src_assets_images_web_homepage_clean_plant_based_icon = 2131231053;

        private drawable() {
        }
    }

    public static final class integer {
        public static int react_native_dev_server_port = 2131361859;

        private integer() {
        }
    }

    public static final class layout {
        public static int launch_screen = 2131492926;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131689472;
        public static int ic_launcher_foreground = 2131689473;
        public static int ic_launcher_round = 2131689474;

        private mipmap() {
        }
    }

    public static final class raw {
        public static int src_assets_images_icons_icon = 2131820548;

        private raw() {
        }
    }

    public static final class string {
        public static int CODE_PUSH_DEPLOYMENT_KEY = 2131886080;
        public static int ENVIRONMENT = 2131886081;
        public static int IOS_CODE_PUSH_DEPLOYMENT_KEY = 2131886082;
        public static int MOE_APP_ID = 2131886083;
        public static int app_name = 2131886113;
        public static int com_google_firebase_crashlytics_mapping_file_id = 2131886158;
        public static int default_web_client_id = 2131886201;
        public static int facebook_app_id = 2131886207;
        public static int facebook_client_token = 2131886208;
        public static int fb_login_protocol_scheme = 2131886209;
        public static int firebase_database_url = 2131886211;
        public static int gcm_defaultSenderId = 2131886212;
        public static int google_api_key = 2131886213;
        public static int google_app_id = 2131886214;
        public static int google_crash_reporting_api_key = 2131886215;
        public static int google_storage_bucket = 2131886216;
        public static int moe_api_base_url = 2131886361;
        public static int project_id = 2131886360;

        private string() {
        }
    }

    public static final class style {
        public static int AppTheme = 2131951629;

        private style() {
        }
    }
}
