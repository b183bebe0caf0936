/*
 * Holds, as static members of one final class and its nested classes, the preference keys, Intent
 * extra and action names, content-provider authorities and URIs, database names and versions,
 * request and status codes, date patterns, paths and message strings that other code refers to by
 * name. The class has no behavior. The only work happens at class initialization, when the Uri
 * objects are parsed, the SimpleDateFormat instances are built and two directory paths are joined.
 * Final fields that hold literals are compile-time constants that the compiler copies into every
 * class that reads them. The non-final static fields are process-wide state that any code may
 * reassign.
 */
package com.dortefen.loginsdk.login;

import android.net.Uri;

import java.text.SimpleDateFormat;

/**
 * Being final, the class cannot be subclassed, but it inherits the accessible static members of
 * LoginConfig, so code can also reach those through the LoginConstants name. No constructor is
 * declared, so the compiler adds a public no-argument one. Nothing prevents creating an instance,
 * but every member declared here is static. Because literal constants are copied into readers at
 * compile time, changing any final value in this class means recompiling every class that uses it.
 * Otherwise those classes keep the old text or number.
 */
public final class LoginConstants extends LoginConfig {
    /**
     * UserActivityKeys declares a field with this same name and value. Inside that nested class
     * the simple name VALUE_TWO resolves to its own field and shadows this one, so code there must
     * write LoginConstants.VALUE_TWO to mean this field.
     */
    public static final String VALUE_TWO = "2";

    public final static String DEVICE_UUID_KEY = "device_uuid";
    public static final String DEVICE_ID_KEY = "device_id";
    /**
     * The platform id is a String, not a number. Compare it with equals. The == operator tests
     * identity and only matches here because compile-time string constants are interned, which a
     * string built at run time is not.
     */
    public static final String PLATFORM_ID = "58";
    /**
     * Every key string in this class is case-sensitive text that names a stored or passed value.
     * Keep each one byte for byte, including spellings such as "versionIsChanage" below. Otherwise
     * anything saved or sent under the old text is no longer found under the new one. Keeping
     * OLD_VERSION_NAME_KEY separate from VERSION_NAME_KEY lets a caller hold the previous and the
     * current version names side by side.
     */
    public static final String OLD_VERSION_NAME_KEY = "oldversionName";

    public static final String VERSION_NAME_KEY = "versionName";

    public static final String VERSION_IS_UPDATE_KEY = "versionIsUpdate";

    public static final String VERSION_IS_CHANGE_KEY = "versionIsChanage";

    /**
     * The name of a preference store, not a key inside one. It is a separate string from
     * PreferenceNames.PREFERENCE_NAME, so values written to one store cannot be read from the
     * other.
     */
    public static final String CLIENT_VERSION_PREFERENCE = "client_version_preference";

    public static final String FIRST_START_PUSH_KEY = "first_start_push";

    public static final String VALUE_ONE = "1";

    public static final String TAB_INDEX_KEY = "tab_index";

    public static final String VERSION_1_0_5_1 = "1.0.5.1";

    public static final String VERSION_1_0_6_8 = "1.0.6.8";

    public static final String VERSION_0_9_9_9 = "0.9.9.9";

    public static final String APP_LAUNCHED_KEY = "app.launched";


    public static final String FROM_KEY = "from";

    public static final String FAST_SPEAK_LOADING_VERSION_KEY = "fast_speak_loading_version";

    public static final String PUBLISH_PIC_CACHE_KEY = "publish_pic_cache";

    public static final String WEATHER_ALERT_KEY = "weather_alart_key";

    public static final String SOURCE_ACTIVITY_KEY = "source_activity";

    public static final String SOURCE_JUMP_TO_KEY = "source_jump_to";

    public static final int INT_ONE = 1;

    public static final int INT_TWO = 2;

    public static final int INT_FORTY = 40;

    public static final String SHARE_WEATHER_ACTION = "share_weather_action";

    public static final String SHARE_COIN_SHOP_ACTION = "share_coin_shop_action";

    public static final String IS_FIRST_INSTALL_APP = "isfirstinstallapp";

    public static final String HOME_TAB_HISTORY_RED = "home_tab_history_red";

    public static final String HOME_TAB_CENTER_RED = "home_tab_center_red";

    public static final String HOME_TAB_HISTORY_TIP = "home_tab_history_tip";

    /**
     * A prefix meant for concatenation. For example, "home_" + "icon" gives the key "home_icon".
     * Two keys built from the same suffix with and without the prefix are distinct.
     */
    public static final String HOME_PREFIX = "home_";

    public static final String ABROAD_CITY_VERSION = "abroad_city_verison";

    public static final String DOWNLOAD_APK_BG_PATH = "down_load_apk_bg_path";

    public static final String INSTALL_APK_DIALOG_TITLE = "install_apk_dialog_title";

    public static final String INSTALL_APK_DIALOG_CONTENT = "install_apk_dialog_content";

    public static final String PUSH_DOWNLOAD_APK = "push_down_load_apk";

    public static final String HOME_ICON_URL = "home_icon_url";

    public static final String HOME_MSG_CATE_HISTORY = "home_msg_cate_histroy";

    // 当前的APK最后升级时间
    public static final String LAST_INSTALL_TIME = "last_install_time";

    /**
     * apk文件crc校验标记
     */
    public static final String APK_FILE_CRC = "apk_file_crc";

    /**
     * 是否从LaunchActivity中跳转到ChooseCityActivity
     */
    public static final String IS_FROM_LAUNCH_ACTIVITY = "is_from_launchactivity";


    /**
     * The "58" at the start of this literal is written out here. It is not built from PLATFORM_ID,
     * so changing PLATFORM_ID leaves this key unchanged.
     */
    public static final String CUSTOM_IMG_KEY = "58_customImgKey";

    /**
     * The Java text is a backslash, a caret and a space. As a regular expression, which is how
     * String.split reads it, the backslash escapes the caret so it matches a literal caret instead
     * of anchoring to the start of input. The space must follow the caret. Splitting "a^ b^ c"
     * gives "a", "b" and "c", while "a^b" is not split at all.
     */
    public static final String SPLIT_SEPARATOR = "\\^ ";

    public static final String CITY_VERSION = "city_ver";

    public static final String AREA_LIST = "arealist";

    public static final String HAS_CREATED_ICON_KEY = "has_created_icon_key";


    /**
     * The same value, "1", as VALUE_ONE and UserActivityKeys.STATE_ONE. The names differ only for
     * readability at the call site, so any of them matches the others under equals.
     */
    public static final String STATE_ONE = "1";

    /**
     * The key for the browse-mode setting, followed by the three user-visible labels: a smart mode
     * marked as recommended, a picture-and-text mode and a text-only mode. The labels are literal
     * Chinese strings, not resources, so they do not change with the device language.
     */
    public static final String SETTING_BROWSE_MODE = "setting_brow_model";

    public static final String SMART_MODE_LABEL = "智能模式(推荐)";

    public static final String PICTURE_TEXT_MODE_LABEL = "图文模式";

    public static final String TEXT_MODE_LABEL = "文字模式";


    /**
     * Each of the two groups below this key, publish sensor and news radio, has one key followed
     * by an open value and a close value. The two values in each pair are different strings, so
     * equals tells them apart. A missing value matches neither and needs its own default at the
     * reader.
     */
    public static final String PUBLISH_SENSOR_KEY = "publish_sensor_key";

    public static final String PUBLISH_SENSOR_OPEN = "publish_sensor_open";

    public static final String PUBLISH_SENSOR_CLOSE = "publish_sensor_close";


    public static final String NEWS_RADIO_KEY = "news_radio_key";

    public static final String NEWS_RADIO_OPEN = "news_radio_open";

    public static final String NEWS_RADIO_CLOSE = "news_radio_close";


    public static final String SCAN_SUCCESS_FLAG = "scan_success_flag";


    public static final String IS_FIRST_CHUICHUILE = "is_first_chuichuile";


    public static final String IS_FIRST_SHOW_SHARE_LEADING = "is_first_show_share_leading";

    /**
     * 天气详情页是否第一次打开，第一次打开进行按钮选中，第二次就不会选中了点击就会出详情页
     */
    public static final String IF_FIRST_SHOW_WEATHER_DETAIL = "if_first_show_weather_detail";

    public static final String NEWS_GUESS_FAVORITE_KEY = "news_guessfavorite_key";

    public static final String NEW_GUESS_FAVORITE_MSG = "new_guess_favorite_msg";

    public static final String GUESS_FAVORITE_DATE = "guess_favorite_date";

    public static final String HOT_RECOMMEND_KEY = "hot_recommend_key";

    public static final String KEY_SUBSCRIPTION_ON = "key_subscription_on";

    public static final String NEW_SUBSCRIPTION_MSG = "new_subscription_msg";

    public static final String KEY_WEB_PHONE = "key_web_phone";

    public static final String NEW_ADVERTISE_MSG = "new_advertise_msg";

    public static final String PERSONAL_NEWS_MSG = "personal_news_msg";

    public static final String PERSONAL_NEWS_MSG_SHOW = "personal_news_msg_show";

    /**
     * The pattern writes a two-digit year, month and day separated by slashes, then 24-hour hours
     * and minutes. Every field is zero-padded, so the output is always 14 characters. The instance
     * is built once at class initialization with the default locale and time zone. It is static
     * and not final, so every caller shares one object and any code may replace it.
     */
    public static SimpleDateFormat SHORT_DATE_FORMAT = new SimpleDateFormat("yy/MM/dd HH:mm");

    /**
     * A four-digit year with dashes, plus seconds, so a four-digit year gives 19 characters. Like
     * SHORT_DATE_FORMAT, one shared instance is created at class initialization and is
     * reassignable.
     */
    public static SimpleDateFormat FULL_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * A mutable process-wide switch that starts false when the class loads. It keeps any value
     * written to it until the process ends, and nothing in this class sets it.
     */
    public static boolean flagEnabled = false;

    /**
     * Like HOME_PREFIX, this is a prefix to join with a suffix. For example, "savepublish_" + "7"
     * gives "savepublish_7".
     */
    public static final String SAVE_PUBLISH_PREFIX = "savepublish_";

    public static final String NEWS_INTERVIEW_KEY = "news_interview_key";


    /**
     * Names for the stored user and login values. USER_ID holds "USERID", the same text as
     * ActionLogKeys.USER_ID_KEY. If both are used against one store, they address the same entry.
     */
    public static final class UserKeys {
        public static final String USER_ID = "USERID";

        public static final String USER_NAME = "USERNAME";

        public static final String MD5_PASSWORD = "MD5PWD";

        public static final String NICK_NAME = "NICKNAME";

        public static final String ENCODED_KEY = "Mm1oc2ktMXNzM0A9c21AI3NqPTQ4KnNqdzAyamg=";

        /**
         * IS_LOGIN and IS_AUTO_LOGIN are upper-case values, while most keys in this group are
         * lower case. Because key lookup is case-sensitive, "ISLOGIN" and "islogin" would be
         * different entries.
         */
        public static final String IS_LOGIN = "ISLOGIN";

        public static final String IS_AUTO_LOGIN = "ISAUTOLOGIN";

        public static final String CANCEL_LOGIN = "cancel_login";

        public static final String REMEMBER_USERNAME = "remember_username";

        public static final String REMEMBER_PASSWORD = "remember_userpassword";

        public static final String REMEMBER_PHONE = "remember_userphone";

        public static final String GET_BIND = "get_bind";

        /**
         * BIND_QQ, BIND_WX and BIND_TEL carry a "loginsdk_" prefix, while BIND_SINA and BIND_HEAD
         * do not. Each is a full literal, so no shared prefix constant ties them together.
         */
        public static final String BIND_QQ = "loginsdk_bind_qq";

        public static final String BIND_WX = "loginsdk_bind_wx";

        public static final String BIND_TEL = "loginsdk_bind_tel";

        public static final String BIND_SINA = "bind_sina";

        public static final String BIND_HEAD = "bind_head";

        public static final String USER_SAFE_TYPE = "user_safetype";

        public static final String IS_VIP = "is_vip";

        public static final String HAS_MONEY = "has_money";

        public static final String IS_QIANGUI = "is_qiangui";

        public static final String LOGIN_ONCE_FLAG = "login_once_flag";

        public static final String USER_PHONE = "user_phone";

        public static final String FINANCE_USER_PHONE = "finance_user_phone";

        public static final String IS_FIRST_THIRD_LOGIN = "is_first_third_login";

        /**
         * Three consecutive int statuses, 0, 1 and 2. The zero value is the same as the default of
         * an unset int field, so a field that was never assigned reads as STATUS_ZERO.
         */
        public static final int STATUS_ZERO = 0;

        public static final int STATUS_ONE = 1;

        public static final int STATUS_TWO = 2;
    }

    /**
     * Two int bounds, 1 and 10000. Whether a range ends are included is up to the caller. A check
     * written as value >= MIN_VALUE && value <= MAX_VALUE accepts exactly 10000 distinct integers.
     */
    public static final class IntLimits {
        public static final int MIN_VALUE = 1;

        public static final int MAX_VALUE = 10000;
    }

    /**
     * Four consecutive step numbers, 1 through 4, with no zero step.
     */
    public static final class StepCodes {
        public static final int STEP_1 = 1;

        public static final int STEP_2 = 2;

        public static final int STEP_3 = 3;

        public static final int STEP_4 = 4;
    }

    /**
     * The six int codes here are distinct but neither consecutive nor in order: 101, 103, 104,
     * 105, 122 and 123. BindKeys also declares CODE_101 = 101. A single switch that mixes case
     * labels from both classes would therefore contain a duplicate constant label, and the
     * compiler rejects that.
     */
    public static final class ProfileKeys {


        public static final String GOLD_COUNT = "gold_count";


        public static final String GOLD_TEXT = "gold_text";

        public static final String RECRUIT_FLAG = "recuit_flag";


        public static final String SHOW_POPU = "show_popu";

        public static final String SHOW_CUSTOMER = "show_customer";

        public static final String CUSTOMER_BAR_ACTION = "customer_bar_action";

        public static final String POPU_TITLE = "popu_title";

        public static final String POPU_PHONE = "popu_phone";

        public static final String ACTION_BIND_SUCCESS = "action_bind_success";

        public static final int CODE_101 = 101;

        public static final int CODE_103 = 103;

        public static final int CODE_122 = 122;

        public static final int CODE_104 = 104;

        public static final int CODE_105 = 105;

        public static final int CODE_123 = 123;

        public static final String SHOW_BIND_DIALOG = "show_bind_dialog";

        public static final String SHOW_BANGBANG_DIALOG = "show_bangbang_dialog";

        /**
         * Holds "defaultHeadId", the same text as UserActivityKeys.DEFAULT_HEAD_ID_KEY. The two
         * names refer to one Intent or preference entry wherever both are used.
         */
        public static final String DEFAULT_HEAD_ID = "defaultHeadId";

        public static final String HEAD_URI = "headUri";
    }

    public static final class LocationKeys {
        /**
         * The only mutable member of this nested class. It is a process-wide boolean that starts
         * false and is not reset by anything declared here.
         */
        public static boolean locationFlag = false;

        /**
         * Holds "ver". This is shorter than, and different from, the top-level CITY_VERSION
         * ("city_ver") and ABROAD_CITY_VERSION, so each names its own entry.
         */
        public static final String VERSION = "ver";

        /**
         * The location keys describe three levels, city, region and business area, and each level
         * has an id, a dir and a name key. Every literal spells out the "location_" prefix itself,
         * so renaming the prefix means editing all of them.
         */
        public static final String CITY_IS_ABROAD = "location_city_isabroad";

        public static final String CITY_ID = "location_city_id";

        public static final String CITY_DIR = "location_city_dir";

        public static final String CITY_NAME = "location_city_name";

        public static final String REGION_ID = "location_region_id";

        public static final String REGION_DIR = "location_region_dir";

        public static final String REGION_NAME = "location_region_name";

        public static final String BUSINESS_AREA_ID = "location_businessarea_id";

        public static final String BUSINESS_AREA_DIR = "location_businessarea_dir";

        public static final String BUSINESS_AREA_NAME = "location_businessarea_name";

        public static final String ERROR_TYPE = "error_type";

        public static final String HAS_USED_APP = "has_used_app";

        public static final String FROM_LAUNCH = "from_launch";

        /**
         * "lat" and "lon" are also the values of DumpKeys.LAT_KEY and DumpKeys.LON_KEY. Code that
         * reads one name can see values written under the other.
         */
        public static final String LAT = "lat";

        public static final String LON = "lon";

        public static final String OWNER = "owner";

        public static final String ADDRESS_SEND_TO_WEB = "address_send_to_web";
    }

    public static final class AreaDbConstants {
        /**
         * Each database in this class has its own independent version number: 73 for area, 75 for
         * data and 87 for user actions. Raising one does not affect the others.
         */
        public static final int DB_VERSION = 73;

        /**
         * The main database name and the temporary one are different strings, so both files can
         * exist at the same time under one directory.
         */
        public static final String DB_NAME = "areaDB.58";

        public static final String DB_TEMP_NAME = "areaDB_temp";

        public static final String AUTHORITY = "com.dortefen.android.provider.area";

        /**
         * The authority text is written twice, once in AUTHORITY and again inside this URI
         * literal. Changing one without the other makes CONTENT_URI point at a different provider.
         * Uri.parse runs once, at class initialization.
         */
        public static final Uri CONTENT_URI = Uri
                .parse("content://com.dortefen.android.provider.area/");

        public static final String SUBWAY = "subway";

        public static final String ID = "id";
    }

    public static final class DataDbConstants {
        /**
         * The data database is the second of the three versioned databases here.
         */
        public static final int DB_VERSION = 75;

        public static final String DB_NAME = "dataDB.58";

        public static final String AUTHORITY = "com.dortefen.android.provider.data";

        public static final Uri CONTENT_URI = Uri
                .parse("content://com.dortefen.android.provider.data/");

        public static final String TABLE_CITY = "city";

        /**
         * The seven int codes, 1 through 7, are distinct, and each sits next to a path string.
         * CITY_SINGLE_PATH and CITY_UPDATE_PATH end with a slash while the list, suggest, init and
         * IM paths do not. Joining another segment onto the first two therefore needs no extra
         * separator. For example, "city/single/" + "12" gives "city/single/12".
         */
        public static final int CITY_SINGLE_CODE = 1;

        public static final String CITY_SINGLE_PATH = "city/single/";

        public static final int CITY_LIST_CODE = 2;

        public static final String CITY_LIST_PATH = "city/citylist";

        public static final int SUGGEST_LIST_CODE = 3;

        public static final String SUGGEST_LIST_PATH = "suggest/suggestlist";

        public static final int CITY_UPDATE_CODE = 4;

        public static final String CITY_UPDATE_PATH = "city/update/";

        public static final int CITY_INIT_CODE = 5;

        public static final String CITY_INIT_PATH = "city/initdata";

        public static final int IM_LIST_CODE = 6;

        public static final String IM_LIST_PATH = "im/imlist";

        public static final int TABLE_CITY_CODE = 7;

        /**
         * Declared as TABLE_CITY, so both names are the same compile-time constant "city" and
         * cannot drift apart.
         */
        public static final String TABLE_CITY_NAME = TABLE_CITY;

        /**
         * "id" is also the value of AreaDbConstants.ID and UserActionDbConstants.COLUMN_ID. A
         * query that uses any of them names the same column text.
         */
        public static final String COLUMN_ID = "id";

        public static final String COLUMN_DIRNAME = "dirname";

        public static final String COLUMN_PID = "pid";

        public static final String COLUMN_NAME = "name";

        public static final String COLUMN_PRO_ID = "proid";

        public static final String COLUMN_HOT = "hot";

        public static final String COLUMN_SORT = "sort";

        public static final String COLUMN_VERSION_NAME = "versionname";

        public static final String COLUMN_VERSION_TIME = "versiontime";

        public static final String COLUMN_PINYIN = "pinyin";

        public static final String COLUMN_CAP_LETTER = "capletter";

        public static final String COLUMN_IM_KEY = "im_key";

        public static final String COLUMN_IM_CONTENT = "im_content";
    }

    public static final class UserActionDbConstants {
        /**
         * The user-action database has the highest of the three version numbers, 87.
         */
        public static final int DB_VERSION = 87;

        public static final String DB_NAME = "cc.58";

        public static final String AUTHORITY = "com.dortefen.android.provider.useraction";

        /**
         * Repeats the literal authority from AUTHORITY, with the same rule as the other content
         * URIs: edit both together.
         */
        public static final Uri CONTENT_URI = Uri
                .parse("content://com.dortefen.android.provider.useraction/");

        public static final String BROWSE_TABLE = "browse";

        public static final String DIAL_TABLE = "dial";

        /**
         * These two provider paths contain a slash, unlike the two plain table names above.
         * Joining them onto CONTENT_URI, which ends in a slash, gives a two-segment path such as
         * "recent/sift".
         */
        public static final String RECENT_SIFT_PATH = "recent/sift";

        public static final String PERSISTENT_KEY_PATH = "persistent/key";

        public static final String COLUMN_ID = "id";

        public static final String COLUMN_PERSISTENT_KEY = "persistent_key";

        public static final String COLUMN_PERSISTENT_VALUE = "persistent_value";
    }

    /**
     * Unlike most groups here, this class and ImageCropKeys, UserActivityKeys, BindKeys and the
     * others declared "public static class" are not final. A subclass would inherit these
     * constants. The status codes run 8 through 12, and the flag values run 0 through 4, both
     * without gaps.
     */
    public static class DownloadConstants {
        public static final int STATUS_8 = 8;

        public static final int STATUS_9 = 9;

        public static final int STATUS_10 = 10;

        public static final int STATUS_11 = 11;

        public static final int STATUS_12 = 12;

        public static final String DOWNLOAD_SUCCESS_ACTION = "DOWNLOAD_SUCCESS";

        public static final String DOWNLOAD_BACKGROUND_SUCCESS_ACTION = "DOWNLOAD_BACKGROUND_SUCCESS";

        public static final String WORK_STYLE = "work_style";

        /**
         * Holds "flag", the same text as BindKeys.FLAG_KEY, so the two names address one extra.
         */
        public static final String FLAG = "flag";

        public static final int FLAG_VALUE_0 = 0;

        public static final int FLAG_VALUE_1 = 1;

        public static final int FLAG_VALUE_2 = 2;

        public static final int FLAG_VALUE_3 = 3;

        public static final int FLAG_VALUE_4 = 4;

        public static final String APK_DOWN_PATH = "apk_down_path";

        public static final String MD5 = "md5";

        public static final String SHOW_TOAST = "show_toast";

        public static final String UPDATE_PROMPT_TEXT = "update_prompt_text";

        public static final String NEW_VERSION_NUMBER = "new_version_number";

        public static final String DETAIL_PAGER_TIP_IMAGE = "detail_pager_tip_image";

        public static final String HOS_CAL_TIP_IMAGE = "hos_cal_tip_image";

        public static final String HOUSE_BROKER_TIP_IMAGE = "house_broker_tip_image";
    }

    /**
     * The crop keys are camel-case literals. SOURCE_TYPE_KEY is stored as the text "soucceType",
     * and a reader must use that exact text.
     */
    public static class ImageCropKeys {
        public static final String URI_KEY = "uri";

        public static final String CIRCLE_CROP_KEY = "circleCrop";

        public static final String OUTPUT_KEY = "output";

        public static final String OUTPUT_FORMAT_KEY = "outputFormat";

        public static final String RETURN_DATA_KEY = "returnData";

        public static final String ASPECT_X_KEY = "aspectX";

        public static final String ASPECT_Y_KEY = "aspectY";

        public static final String SCALE_UP_IF_NEEDED_KEY = "scaleUpIfNeeded";

        public static final String SOURCE_TYPE_KEY = "soucceType";
    }

    /**
     * Several values here repeat ones from the outer class: VALUE_ONE, VALUE_TWO and STATE_ONE.
     * Inside this class the simple names resolve to these copies. CODE_9 and REQUEST_9 are both 9,
     * and CODE_11 and REQUEST_11 are both 11, so using a pair of them in one switch is a
     * duplicate-label compile error.
     */
    public static class UserActivityKeys {
        public static final int CODE_6 = 6;

        public static final int CODE_10 = 10;

        public static final int CODE_9 = 9;

        public static final int CODE_11 = 11;

        public static final String VALUE_TWO = "2";

        public static final String VALUE_ONE = "1";

        public static final String VALUE_ZERO = "0";

        public static final String STATE_ONE = "1";

        public static final String STATE_TWO = "2";

        public static final String STATE_THREE = "3";

        public static final String STATE_FOUR = "4";

        public static final String STATE_FIVE = "5";

        public static final String STATE_SIX = "6";

        /**
         * ACTION_BIND and ACTION_UNBIND are two distinct plain words. IS_BIND_KEY is a key name,
         * not one of these values.
         */
        public static final String TOKEN_KEY = "token";

        public static final String ACTION_BIND = "bind";

        public static final String ACTION_UNBIND = "unbind";

        public static final String IS_BIND_KEY = "isbind";

        public static final String TO_BIND_TEL_KEY = "to_bind_tel";

        public static final String TEL_BIND_ACTION = "TEL_BIND";

        public static final String FINANCE_BEAN_ACTION = "FINANCE_BEAN";

        public static final String FINANCE_STATUS_ACTION = "FINANCE_STATUS";

        public static final String FINANCE_BACK_ACTION = "FINANCE_BACK";

        public static final String FINANCE_LOGIN_ACTION = "FINANCE_LOGIN";

        public static final String PUBLISH_ACTION = "PUBLISH_ACTION";

        public static final String FINANCE_LOGIN_STATUS_ACTION = "FINANCE_LOGIN_STATUS";

        /**
         * Fully qualified class names held as plain text. The compiler does not check them, so
         * moving or renaming the named classes leaves these strings stale without any build error.
         * BIND_STATE_ACTIVITY and several others in this group hold only a simple name with no
         * package, so they match class names in a different form.
         */
        public static final String PUBLISH_ACTIVITY_CLASS = "com.dortefen.activity.publish.PublishActivity";

        public static final String SINGLE_LINKED_ACTIVITY_CLASS = "com.dortefen.activity.webactivity.SingleLinkedActivity";

        public static final String DEFAULT_HEAD_ID_KEY = "defaultHeadId";

        public static final String HOME_PUBLISH_FRAGMENT = "HomePublishFragment";

        public static final String COLLECT_ACTIVITY_CLASS = "com.dortefen.activity.personal.CollectActivity";

        public static final String USER_ACCOUNT_FRAGMENT_ACTIVITY = "UserAccountFragmentActivity";

        public static final String BIND_STATE_ACTIVITY = "BindStateActivity";

        public static final String PHONE_DYNAMIC_LOGIN_ACTIVITY = "PhoneDynamicLoginActivity";

        public static final String HOME_PUBLISH_FRAGMENT_CLASS = "com.dortefen.activity.publish.HomePublishFragment";

        public static final String BIND_WX_ACTIVITY = "BindWXActivity";

        public static final String PHONE_BIND_OR_UNBIND_ACTIVITY = "PhoneBindOrUnbindActivity";

        public static final String PUSH_SERVICE_CLASS = "com.dortefen.push.PushService";

        public static final String VALIDATE_PPU_SUCCESS = "VALIDATE_PPU_SUCCESS";

        public static final String USER_BASIC_INFO = "USER_BASIC_INFO";

        public static final String USER_BASICINFO_BEAN = "USER_BASICINFO_BEAN";

        public static final String THIRD_WEB_BIND = "third_web_bind";

        public static final String RESPONSE_CODE = "RESPONSE_CODE";

        public static final String RESPONSE_MSG = "RESPONSE_MSG";

        public static final String RESPONSE_EXCEPTION = "RESPONSE_EXCEPTION";

        /**
         * RESULT_ZERO and RESULT_ONE are ints 0 and 1. The request codes that follow are not
         * consecutive: 9, 11, 12, 15, 16, 31 to 34, 40, 998 and 999.
         */
        public static final int RESULT_ZERO = 0;

        public static final int RESULT_ONE = 1;

        public static final int REQUEST_11 = 11;

        public static final int REQUEST_12 = 12;

        public static final int REQUEST_15 = 15;

        public static final int REQUEST_16 = 16;

        public static final int REQUEST_31 = 31;

        public static final int REQUEST_32 = 32;

        public static final int REQUEST_33 = 33;

        public static final int REQUEST_34 = 34;

        public static final int REQUEST_40 = 40;

        public static final int REQUEST_998 = 998;

        public static final int REQUEST_999 = 999;

        public static final int REQUEST_9 = 9;

        public static final String IS_TIP_SHOWED_KEY = "isTipShowed";
    }

    public static class BindKeys {

        public static final int CODE_18 = 18;

        public static final int CODE_22 = 22;

        /**
         * VERICODE_KEY and LOGIN_VERICODE_KEY are different texts. LOGIN_PLAT_KEY and
         * LOGIN_PLAT_PARAM both hold "login_plat", so they are two names for one value.
         */
        public static final String VERICODE_KEY = "vericode";

        public static final String USERNAME_KEY = "username";

        public static final String QQ = "qq";

        public static final String SINA = "sina";

        public static final String WEIXIN = "weixin";

        public static final String TEL = "tel";

        public static final String LOGIN_PLAT_KEY = "login_plat";

        public static final String LEN_KEY = "len";

        public static final String LOGIN_VERICODE_KEY = "loginvericode";

        public static final String OAUTH_ID_KEY = "oauthid";

        public static final String REQ_WEIXIN_SUCCESS_KEY = "req_weixin_success";

        public static final String REQ_WEIXIN_CODE_KEY = "req_weixin_code";

        public static final String LOGIN_PLAT_PARAM = "login_plat";

        public static final String BIND_POINTS_KEY = "bind_points";

        public static final String BIND_PLAT_KEY = "bind_plat";

        public static final String FLAG_KEY = "flag";

        public static final String BIND_DATA_BEAN_KEY = "bind_data_bean";

        public static final String FINANCE_LOGIN_BEAN_KEY = "finance_login_bean";

        public static final String FROM_LOGIN_KEY = "from_login";

        /**
         * The int codes in this class are 18, 22, 50 to 53, 55, 56, 58, 59, 61 to 63 and 101. The
         * last one equals ProfileKeys.CODE_101.
         */
        public static final int CODE_50 = 50;

        public static final int CODE_51 = 51;

        public static final int CODE_52 = 52;

        public static final int CODE_53 = 53;

        public static final int CODE_55 = 55;

        public static final int CODE_56 = 56;

        public static final int CODE_58 = 58;

        public static final int CODE_59 = 59;

        public static final int CODE_61 = 61;

        public static final int CODE_62 = 62;

        public static final int CODE_63 = 63;

        public static final int CODE_101 = 101;

        /**
         * Two true and two false boolean constants. Being compile-time constants, a condition such
         * as if (DEFAULT_FALSE) is treated by the compiler as always false.
         */
        public static final boolean DEFAULT_TRUE = true;

        public static final boolean DEFAULT_FALSE = false;

        public static final boolean OPTION_TRUE = true;

        public static final boolean OPTION_FALSE = false;
    }

    /**
     * Intent数据传递所用的key常量。
     */
    public static class InfoDataKeys {
        // 详情页数据
        public static final String INFO_DATA_KEY = "infodata";
    }

    public static final class InfoDetailKeys {
        /**
         * IM_STATUS_CATEGORY and WHERE_CATEGORY are static but not final. They are not compiled
         * into readers: each read fetches the current value, and any code may reassign it for the
         * whole process.
         */
        public static String IM_STATUS_CATEGORY = "CATEGORY_INFODETAIL_IM_STATUS";

        public static String WHERE_CATEGORY = "CATEGORY_INFODETAIL_WHERE";

        public static final String PIC_BEAN = "picbean";

        /**
         * USER_ID and USER_NAME here are lower-case "userid" and "username". These differ from
         * UserKeys.USER_ID and UserKeys.USER_NAME, which are upper case.
         */
        public static final String USER_ID = "userid";

        public static final String USER_NAME = "username";

        public static final String USER_NICKNAME = "usernickname";

        public static final String TITLE = "title";

        public static final String INFO_ID = "infoid";

        public static final String INFO_URL = "infourl";

        public static final String INFO_TYPE = "infotype";

        public static final String ROOT_CATE_ID = "rootcateid";

        public static final String CATE_ID = "cateid";

        public static final String CATE_NAME = "catename";

        public static final String INFO_IMG = "infoimg";

        public static final String PRICE = "price";

        public static final String SID_DICT = "sidDict";

        public static final String RESULT_ATTRS = "resultAttrs";
    }

    public static final class PicVersionKeys {
        /**
         * The only constant in this group. Its value is mixed case, "Load_Pic_Ver".
         */
        public static final String LOAD_PIC_VERSION = "Load_Pic_Ver";
    }

    /**
     * 跳转2H KEY
     */
    public static class JumpKeys {
        /**
         * Bean
         */
        public static final String JUMP_BEAN_KEY = "jump_bean";

        /**
         * protocol
         */
        public static final String JUMP_PROTOCOL_KEY = "jump_protocol";

        /**
         * IntentData String
         */
        public static final String INTENT_DATA_TAG_STRING_KEY = "intent_data_tag_string";
    }

    /**
     * 列表跳转KEY
     */
    public static final class ListJumpKeys extends JumpKeys {
        /**
         * Besides these eight keys, the class inherits the three from JumpKeys.
         * ListJumpKeys.JUMP_BEAN_KEY therefore names the same constant as JumpKeys.JUMP_BEAN_KEY.
         * CATE_ID_KEY here is "cate_id", while SearchKeys.CATE_ID is "cateId", so the two are not
         * interchangeable.
         */
        public static final String LIST_NAME_KEY = "list_name";

        public static final String CATE_ID_KEY = "cate_id";

        public static final String TAG_NEED_RECORD_FOOT_KEY = "tag_need_record_foot";

        public static final String TAG_CATE_BEAN_KEY = "tag_cate_bean";

        public static final String TAG_LIST_OR_NEAR_SIFT_KEY = "tag_list_or_near_sift";

        public static final String TAG_LIST_URL_KEY = "tag_list_url_key";

        public static final String TAG_LIST_NEED_UPDATE_KEY = "tag_list_nedd_update";

        public static final String TAG_MAP_SPAN_DISTANCE_KEY = "tag_map_span_distance";
    }

    /**
     * 详情页跳转KEY
     */
    public static final class DetailJumpKeys extends JumpKeys {
        /**
         * Like ListJumpKeys, this class inherits the three JumpKeys keys alongside its own four.
         */
        public static final String DETAIL_INFO_IDS_KEY = "detail_info_ids";

        public static final String DETAIL_INFO_TITLES_KEY = "detail_info_titles";

        public static final String DETAIL_INFO_LIST_NAME_KEY = "detail_info_list_name";

        public static final String DETAIL_READED_IDS_KEY = "detail_readed_ids";
    }

    public static final class WhiteListKeys {
        public static final String WHITE_LIST_VERSION = "white_list_ver";

        public static final String WHITE_LIST_CONTENT = "white_list_content";

        /**
         * Host names joined by "|". The pieces are all literals joined with +, so the compiler
         * folds them into one constant string. To split it with String.split, the bar must be
         * escaped as "\\|". A bare "|" is a regular expression that matches the empty string and
         * splits between every character.
         */
        public static final String WHITE_LIST_DOMAINS = "kuaidi100.com|edaijia.cn|umiwi.com|"
                + "ddmap.com|ddmapimg.com|taobao.com|taobaocdn.com|tbcdn.cn|mmstat.com|alicdn.com|"
                + "etao.com|tmall.com|hitao.com |fanqie.com|apple.com|google.com|qq.com|renren.com|"
                + "sina.com|mainsite.example|kuche.com|mainsite-cn.example|jianli.com|zp.com|alipay.com|anjvke.com|"
                + "google.cn|sina.com.cn|google.com.hk|zuche.com|sina.cn|hezu.com|zushou.com|"
                + "localhost|127.0.0.1| tieyou.com|mainsite-v5.example|weibo.cn|weibo.com|weibo.com.cn|"
                + "tieyou.com|tenpay.com|ctrip.com|c-ctrip.com|alipay.com|opda.com|mall-site.example|"
                + "weiche.me|500.com|cdn-site.example|haijun120.cn|long120.com|88990304.com|bjtaebh.net|"
                + "81999999.com|466fuke.com|xabdnk120.com|jhdxyy.com|whujy.com|fuke120.cn|"
                + "whkle.com|wjyy91.com|hnay.net|yngf120.com|hzhfz.cn|dsmwb.com|kanbingzx.com|"
                + "0571gkb.com|xingbing16.com|jlzch.com|466gc.com|bjscsjt.com|elikeme.com|211hrb.com|"
                + "bjwj2y.com|sdhxfkyy.com|shxjgk.cn|tasmk.net|tjjmwc.com|0551pifu.com|wjyygck.com|"
                + "www.gsjk120.net|www.jn9lyy.com|bjjgyy.com|shabl120.net|021wjfk.com|zmhealth.com|"
                + "536mn.net|536nk.com|kmxxfk.com|skinjc.com|hljnkyy120.com|whabl.net|3339999.com|"
                + "hbtdmm.com|cdkjnk.com|cqsy120.com|163pifu.com|tianlun100.com|463sygk.com|syfk99.com|"
                + "tlbyby120.com|xkweichang.com|sh85yy.cn|shhkyy.com|sxyunyu.com|males120.com|cdfk120.com|"
                + "sgqlx.com.cn|307nanke.com|lywsdq.com|shhuamei.cn|hrb-yx.com|kmgfyy.com|163nanke.com|"
                + "sywjnk.com|ctc307.com|021smyy.com|022jmzy.com|zyxdyy.com|fazlyy.com|xjhx120.com|"
                + "13baobao.com|28196363.com|qhjiayuan.com|kyzay.com|shxk120.com|fswzz.com|zoosnet.net|"
                + "zoossoft.com|zoossoft.net|zoossoft.cn|talk99.cn|elikeme.net|027abl.com|"
                + "81988888.com|haomeit.com||buding.cn|lecai.com|mcdonalds.com.cn|baifubao.com|"
                + "lakala.com|sojump.com|xywy.com|coach.mainsite.example|www.coach-site.example|coach-site.example|"
                + "ama.adwo.com|lufax.com|doubleclick.net|adwo.com|adwo.com|faw-vw.com|ilinkkin.com|"
                + "adwo.com|bmw.com|adwo.com|bmw.com.cn|admaster.com.cn|bmw.cn|e.domob.cn|"
                + "Fnewbiaozhi.moxz.cn|Fdzbl.moxz.cn|newbiaozhi.moxz.cn|dzbl.moxz.cn|duomeng.cn|"
                + "service.moxz.cn|kdxyx.com|jxedt.com|wepiao.com|w.mainsite.example|m.mainsite.example|loan-partner.example|"
                + "anjuke.com|adsame.com|dk.mainsite.example|loan-partner.example|wecash.net|lnk8.cn|117go.com|"
                + "jumei.com|elong.com|ppdai.com|rong360.com|pingan.com.cn|t.cn|dwz.cn|url.cn|"
                + "51wnl.com|ccclub.cmbchina.com|lemall.com|letv.com|jd.com|gentags.net|"
                + "photo-site.example|xyqb.com|51yche.com|yintong.com.cn|daojia.com|ihomeclub.com|"
                + "yhd.com|to8to.com|segajoypolis.cn|xueche.com|duiba.com.cn|baidustatic.com|hgame.com|"
                + "rili.cn|audi.cn|chinahr.com|video-site.example|5teacher.com|ppdai.com|yirendai.com|"
                + "haodai.com|uber.com.cn|miaozhen.com|xgo.com.cn|dongfeng-citroen.com.cn|"
                + "miaozhen.com|admaster.com.cn|yintong.com.cn|zaijiadidi.com|gacmotor.com|"
                + "lehecai.com|baidu.com|doumi.com|ganji.com|qq.com|cnzz.com|sina.com.cn|"
                + "cheche365.com|ypiao.com|zhuanzhuan.com|peiyinxiu.com|37zone.com|dc.tt|"
                + "diditaxi.com.cn|udache.com|mychevy.com.cn|beequick.cn|"
                + "m.tieyou.com|1yt.me|cnmo.com|nipponpaint.com.cn|weshare.com.cn|vip.com|"
                + "lantouzi.com|jimu.com|kkcreadit.cn|car-site.example|xgo-img.com.cn|aolaigo.com|"
                + "paycallback.ofcard.com|mclient.alipay.com|mp.web.ofpay.com|web.yiqianlian.com "
                + "|woying.com |lecai.com";
    }

    /**
     * Every member is an int. The class has 28 codes from 10 to 767, none repeated within it,
     * declared out of numeric order.
     */
    public static class ActionLogKeysStrings {
        public static final int CODE_100 = 100;

        public static final int CODE_10 = 10;

        public static final int CODE_11 = 11;

        public static final int CODE_13 = 13;

        public static final int CODE_17 = 17;

        public static final int CODE_304 = 304;

        public static final int CODE_305 = 305;

        public static final int CODE_306 = 306;

        public static final int CODE_131 = 131;

        public static final int CODE_132 = 132;

        public static final int CODE_133 = 133;

        public static final int CODE_137 = 137;

        public static final int CODE_15 = 15;

        public static final int CODE_16 = 16;

        public static final int CODE_18 = 18;

        public static final int CODE_19 = 19;

        public static final int CODE_21 = 21;

        public static final int CODE_22 = 22;

        public static final int CODE_23 = 23;

        public static final int CODE_767 = 767;

        public static final int CODE_259 = 259;

        public static final int CODE_260 = 260;

        public static final int CODE_261 = 261;

        public static final int CODE_400 = 400;

        public static final int CODE_250 = 250;

        public static final int CODE_251 = 251;

        public static final int CODE_257 = 257;

        public static final int CODE_258 = 258;
    }

    public static final class MapKeys {
        /**
         * An int zoom level, 16. It is separate from the MAP_ZOOM string below, which is a key
         * name and not a level.
         */
        public static final int ZOOM_LEVEL = 16;

        public static final String MAP_ZOOM = "MAP_ZOOM";

        public static final String MAP_DISTANCE = "MAP_DISTANCE";

        public static final String MAP_ZOOM_VERSION = "MAP_ZOOM_VERSION";

        public static final String MAP_TYPE = "maptype";

        public static final String MAP_TYPE_TWO = "2";

        public static final String LOCAL_PATH = "/@local@/";

        public static final String SUB_KEY = "sub";

        /**
         * The value is spelled "LOCATION_UPDATA_FAIL", and comparisons must use that text. The
         * three REQUEST_ failure names that follow are all distinct.
         */
        public static final String LOCATION_UPDATE_FAIL = "LOCATION_UPDATA_FAIL";

        public static final String REQUEST_MARKER_TASK_FAIL = "REQUEST_MARKER_TASK_FAIL";

        public static final String REQUEST_CMCS_TASK_FAIL = "REQUEST_CMCS_TASK_FAIL";

        public static final String REQUEST_MARKER_AND_CMCS_TASK_FAIL = "REQUEST_MARKER_AND_CMCS_TASK_FAIL";
    }

    public static final class SearchKeys {
        /**
         * SEARCH_TYPE_0 to SEARCH_TYPE_2 are 0, 1 and 2, and CODE_13 to CODE_15 are 13 to 15.
         * SEARCHER_PROMPT_ITEM_TEXT holds the same text as CityKeys.SEARCHER_PROMPT_ITEM_TEXT.
         */
        public static final String SEARCH_MODE = "search_mode";

        public static final String JUMP_TO_SEARCH_RESULT = "JUMP_TO_SEARCH_RESULT";

        public static final String SEARCH_CLICK_JUMP = "SEARCH_CLICK_JUMP";

        public static final String FROM_SEARCH_RESULT = "FROM_SEARCH_RESULT";

        public static final String SEARCH_RESULT = "SEARCH_RESULT";

        public static final String SEARCH_REGEX_KEY = "SEARCH_REGEX_KEY";

        public static final String CATE_URL = "CATE_URL";

        public static final String SEARCHER_PROMPT_ITEM_TEXT = "searcherPromptItemText";

        public static final String SEARCHER_PROMPT_ITEM_COUNT = "searcherPromptItemCount";

        public static final int SEARCH_TYPE_0 = 0;

        public static final int SEARCH_TYPE_1 = 1;

        public static final int SEARCH_TYPE_2 = 2;

        public static final String LIST_NAME = "list_name";

        public static final String CATE_ID = "cateId";

        public static final String LAST_CATE_NAME = "last_catename";

        public static final String CATE_NAME = "cate_name";

        public static final String SEARCH_BY_TIP = "search_by_tip";

        public static final int CODE_13 = 13;

        public static final int CODE_14 = 14;

        public static final int CODE_15 = 15;
    }

    public static final class CityKeys {
        /**
         * The three city types are 1, 2 and 3, with no 0.
         */
        public static final int CITY_TYPE_1 = 1;

        public static final int CITY_TYPE_2 = 2;

        public static final int CITY_TYPE_3 = 3;

        public static final String SEARCHER_PROMPT_ITEM_TEXT = "searcherPromptItemText";

        public static final String CANCEL = "cancel";

        public static final String HYBRID_CITY_DIR = "hybrid_city_dir";

        public static final String HYBRID_CITY_IS_ABROAD = "hybrid_city_isabroad";

        public static final String SELECT_CITY_DIR = "select_city_dir";

        public static final String CURRENT_CITY_DIR = "current_city_dir";

        public static final String WEATHER_UPDATE_TIME = "weather_update_time";

        public static final String WEATHER_CITY_DIR = "weather_city_dir";

        public static final String THIRD_FOLDER_ID = "third_folder_id";

        public static final String THIRD_FOLDER_NAME = "third_folder_name";

        public static final String THIRD_FOLDER_DIR = "third_folder_dir";

        public static final String THIRD_FOLDER_WEATHER_CITY_DIR = "third_folder_weather_city_dir";

        public static final String THIRD_FOLDER_WEATHER_UPDATE_TIME = "third_folder_weather_update_time";

        public static final String PRE_KEY_THIRD_FOLDER_CITY_DIR = "pre_key_third_folder_city_dir";

        public static final String PRE_KEY_THIRD_FOLDER_CITY_ID = "pre_key_third_folder_city_id";

        public static final String PRE_KEY_THIRD_FOLDER_CITY_NAME = "pre_key_third_folder_city_name";
    }

    public static final class HomeKeys {
        public static final int CODE_5 = 5;

        public static final int CODE_6 = 6;

        public static final int CODE_10 = 10;

        /**
         * AD_PATH and ICON_PATH are relative paths with no leading slash. Joining them onto a base
         * path that ends with a slash gives a single separator.
         */
        public static final String AD_PATH = "home/ad";

        public static final String CARRIER_OPERATOR_KEY = "home_carrieroperator";

        public static final String ICON_PATH = "home/icon";

        public static final String CITY_DIR = "city_dir";

        public static final String CITY_ID = "city_id";

        public static final String CITY_CHANGE_NAME = "city_change_name";

        public static final String CITY_CHANGE_IS_ABROAD = "city_change_isabroad";

        public static final String FINANCE_LOGIN_KEY = "home_finance_login";

        public static final String FINANCE_REGISTER_KEY = "home_finance_registe";

        public static final String FINANCE_LOGIN_ACTION = "home_finance_login_action";

        public static final String FINANCE_REGISTER_ACTION = "home_finance_registe_action";
    }

    public static final class CookieKeys {
        /**
         * An Intent action string. It is paired with the int 10 below, which equals
         * HomeKeys.CODE_10, UserActivityKeys.CODE_10 and ActionLogKeysStrings.CODE_10.
         */
        public static final String COOKIE_EXPIRE_ACTION = "com.dortefen.android.intent.ACTION_COOKIE_EXPIRE";

        public static final int COOKIE_EXPIRE_CODE = 10;
    }

    public static final class ScreenModeKeys {
        /**
         * Three screen modes, 1 to 3.
         */
        public static final int MODE_1 = 1;

        public static final int MODE_2 = 2;

        public static final int MODE_3 = 3;
    }

    public static final class PublishKeys {
        /**
         * FROM_KEY below holds "from", like the outer FROM_KEY. Inside this class the simple name
         * refers to this copy. The codes are 1, 24 and 37 to 42.
         */
        public static final int CODE_1 = 1;

        public static final int CODE_37 = 37;

        public static final int CODE_38 = 38;

        public static final int CODE_39 = 39;

        public static final int CODE_40 = 40;

        public static final int CODE_41 = 41;

        public static final int CODE_42 = 42;

        public static final String EDITTED_PATH_KEY = "editted_path";

        public static final int CODE_24 = 24;

        public static final int SOURCE_ONE = 1;

        public static final String FROM_KEY = "from";

        public static final String CAPTURE_EXTRA_TAGS_KEY = "capture_extra_tags";

        public static final String LAST_SELECTED_KEY = "last_selected";

        public static final String TEMPLATE_CAPTURE_EXTRA_KEY = "template_capture_extra";

        public static final String TEMPLATE_CAPTURE_EXTRA_SHOWING_KEY = "template_capture_extra_isShowing";

        public static final String IS_ADD_IMG_TIP_SHOWED_KEY = "is_add_img_tig_showed";

        /**
         * Year through milliseconds with no separators, so the output is 17 digits. Two names
         * produced in the same millisecond come out equal. This is one shared, reassignable
         * instance built with the default locale.
         */
        public static SimpleDateFormat PHOTO_NAME_FORMAT = new SimpleDateFormat("yyyyMMddHHmmssSSS");
    }

    public static final class ImKeys {
        /**
         * The String fields in this group are static but not final. They are read at run time and
         * can be reassigned process-wide. The int and IM_TYPE fields further down are final
         * constants.
         */
        public static String IM_MSG_FROM_KEY = "IM_MSG_FROM";

        public static String IM_MSG_FROM_ONE = "1";

        public static String IM_MSG_FROM_ZERO = "0";

        public static String DATABASE_CHANGE_ACTION = "com.dortefen.database.change";

        public static String IM_SEND_TRY_KEY = "im_send_try";

        public static String OFFLINE_START_ID_KEY = "offline_start_id";

        public static String OFFLINE_START_TIME_KEY = "offline_start_time";

        public static String IM_FLAG_KEY = "im_flag";

        public static String VALUE_KEY = "value";

        public static String RECRUIT_KEY = "recuit";

        public static String RECRUIT_RE_KEY = "recuit_re";

        public static String IM_KICKOFF_ACTION = "com.dortefen.im.kickoff";

        public static final int IM_CODE_1 = 1;

        /**
         * 60000, which as milliseconds is one minute.
         */
        public static final int IM_TIMEOUT_MS = 60000;

        /**
         * The IM_TYPE strings run from "1" to "7" and then "9".
         */
        public static final String IM_TYPE_ONE = "1";

        public static final String IM_TYPE_TWO = "2";

        public static final String IM_TYPE_THREE = "3";

        public static final String IM_TYPE_FOUR = "4";

        public static final String IM_TYPE_FIVE = "5";

        public static final String IM_TYPE_SIX = "6";

        public static final String IM_TYPE_SEVEN = "7";

        public static final String IM_TYPE_NINE = "9";

        public static final String IM_ANONYMOUS_LOGIN_SESSION_KEY = "IM_ANOMY_LOGIN_SESSION";

        public static final String IM_ICON_PATH = "im/icon";

        public static final String IM_MSG_COME_ACTION = "com.dortefen.intent.im.MSG_COME";
    }

    public static final class ShortcutKeys {
        /**
         * The value "APPE_VERSION_NAME" differs from the top-level VERSION_NAME_KEY
         * ("versionName"), so each names its own entry.
         */
        public static final String APP_VERSION_NAME_KEY = "APPE_VERSION_NAME";

        public static final String THIRD_FOLDER_SHORTCUT_INTENT_KEY = "third_folder_shortcut_intent";

        public static final String THIRD_FOLDER_CLASS_NAME_KEY = "third_folder_class_name";

        public static final String WEATHER_SHORTCUT_INTENT_KEY = "weather_shortcut_intent";

        public static final String SHORTCUT_INTENT_KEY = "shortcut_intent";

        public static final String HAS_USED_SHORTCUT_LEADING_TIP_KEY = "has_used_shortcut_leading_tip";

        public static final String SHORTCUT_INTENT_CLASS_KEY = "shortcut_intent_class";

        public static final String SHORTCUT_TITLE_KEY = "shortcut_title";

        public static final String FROM_NOTIFY_KEY = "from_notify";

        public static final String ACTIONLOG_SINGLED_KEY = "actionlog_singled";

        public static final String SHORTCUT_PROTOCOL_KEY = "shortcut_protocol";
    }

    public static final class RecordKeys {
        public static final String MANDARIN_TIME_KEY = "mandarin_time";

        public static final String LOCALISM_TIME_KEY = "localism_time";

        public static final String RECORD_LANGUAGE_TYPE_KEY = "record_language_type";

        public static final String RECORD_TEL_NUMBER_KEY = "record_tel_number";

        public static final String RECORD_PERMISSION_KEY = "record_permission";
    }

    public static final class RequestCodesB {
        /**
         * 23, 24 and 25. The value 24 also equals PublishKeys.CODE_24 and the top-level INT_24.
         */
        public static final int REQUEST_23 = 23;

        public static final int REQUEST_24 = 24;

        public static final int REQUEST_25 = 25;
    }

    public static class AnimKeys {
        public static final String JUMP_ANIM_TYPE_KEY = "jump_anim_type";
    }

    public static class PublishSourceKeys {
        public static final String PUBLISH_PAGE_JUMP_SOURCE_KEY = "publish_page_jump_source";
    }

    public static final class PreferenceNames {
        /**
         * PREFERENCE_NAME names a store and PREFERENCE_PROVIDER_AUTHORITY names a content
         * provider. Each is independent of the authorities in the database groups.
         */
        public static final String PREFERENCE_NAME = "com.dortefen_new_v5";

        public static final String PREFERENCE_PROVIDER_AUTHORITY = "com.dortefen.android.provider.preference";
    }

    public static final class PreferenceKeys {
        public static final String THIRD_FOLDER_INITED_KEY = "third_folder_inited";

        /**
         * A prefix to join with a suffix. For example, "third_folder_home_version_" + "bj" gives
         * one key per suffix.
         */
        public static final String THIRD_FOLDER_HOME_VERSION_PREFIX = "third_folder_home_version_";

        public static final String LAST_NETWORK_CONNECT_TIME_KEY = "last_network_connect_time";

        public static final String NEAR_SEARCHER_HISTORY_KEY = "near_searcher_history";

        public static final String SEARCHER_HISTORY_KEY = "searcher_history";

        public static final String NOTIFY_RANDOM_NUM_KEY = "notify_random_num";

        public static final String HAS_SHOW_BROWSE_HISTORY_HINT_KEY = "has_show_browse_history_hint";

        public static final String HAS_SHOW_SIFT_RECENT_HINT_KEY = "has_show_sift_recent_hint";

        public static final String TOP_ACTIVITY_NAME_KEY = "top_activity_name";

        public static final String IS_BACK_BY_HOME_KEY = "is_back_by_home";

        public static final String CLICK_TO_BACK_TIME_KEY = "click_to_back_time";

        public static final String NOTIFY_BUS_STATE_KEY = "notify_bus_state";

        public static final String ADV_PUSH_TIME_KEY = "adv_push_time";

        public static final String PPU_KEY = "ppu";

        public static final String OPERATE_KEY = "opeate";

        public static final String SOURCE_KEY = "source";

        public static final String OPERATE_JSON_KEY = "operatejson";

        public static final String SCROLL_X_KEY = "Scroll_X";

        public static final String LIST_SEARCH_CATE_KEY = "list_search_cate";

        public static final String TEL_FEEDBACK_KEY = "tel_feedback_key";

        public static final String IS_COPY_SUCCESS_KEY = "is_copy_success";

        public static final String IS_EXCUTE_COPY_DATADB_KEY = "is_excute_copy_datadb";

        public static final String IS_EXCUTE_COPY_AREADB_KEY = "is_excute_copy_areadb";
    }

    public static final class HistoryKeys {
        public static final String DELETE_ALL_HISTORY_KEY = "delete_all_history";
    }

    public static final class LaunchKeys {
        public static final String LAUNCH_AD_CACHE_KEY = "launch_ad_cache";
    }

    public static final class DumpKeys {
        public static final String LAT_KEY = "lat";

        public static final String LON_KEY = "lon";

        public static final String DUMPCATCHER_CLIENT_KEY = "dumpcatcher_client";

        public static final String DEVICES_DID_KEY = "devices_did";
    }

    public static final class ActionLogKeys {
        /**
         * "USERID" is the same text as UserKeys.USER_ID.
         */
        public static final String USER_ID_KEY = "USERID";

        public static final String HYBRID_CITY_ID_KEY = "hybrid_city_id";

        public static final String HYBRID_CITY_NAME_KEY = "hybrid_city_name";

        public static final String LOCATION_TEXT_KEY = "location_text";

        public static final String ACTION_NAME_KEY = "action_name";

        /**
         * Year through seconds with no separators, so the output is 14 digits. Like the other
         * formats, it is a shared reassignable instance created at class initialization.
         */
        public static SimpleDateFormat ACTION_TIME_FORMAT = new SimpleDateFormat("yyyyMMddHHmmss");

        public static final String BUNDLE_CONTENT_KEY = "bundle_content";

        public static final String ACTIONLOG_WRITE_BUNDLE_KEY = "actionlog_write_bundle";

        public static final String ACTIONLOG_CATE_KEY = "actionlog_cate";

        public static final String ACTIONLOG_ADDRESS_KEY = "actionlog_address";

        public static final String ACTIONLOG_PAGETYPE_KEY = "actionlog_pagetype";

        public static final String ACTIONLOG_REQUEST_KEY = "actionlog_request";

        public static final String ACTIONLOG_TRACKURL_KEY = "actionlog_trackurl";

        public static final String ACTIONLOG_OPERATE_KEY = "actionlog_operate";

        public static final String ACTIONLOG_BACKUP_KEY = "actionlog_backup";

        public static final String ACTIONLOG_SEND_PROCESS_KEY = "actionlog_send_process";

        /**
         * An Intent action string, as opposed to the "actionlog_" extra keys above it.
         */
        public static final String ACTIONLOG_SEND_ACTION = "com.dortefen.intent.actionlog.SEND";
    }

    public static final String HOME_AD_SHOWED_ID = "home_ad_showed_id";

    public static final String LAUNCH_TOPICON_FLAG = "launch_topicon_flag";

    public static final String LAUNCH_COUNTDOWN_FLAG = "launch_countdown_flag";

    public static final String HOME_TOP_AD_INFOS = "home_top_ad_infos";

    public static final String RECRUIT_TOP_AD_INFOS = "recruit_top_ad_infos";

    public static final String HOME_JOB_REDCATE_FLAG = "home_job_redcate_flag";

    public static final String HOME_WEATHER_SUPPORT_CITY_VERSION = "home_weather_support_city_ver";

    public static final String HOME_WEATHER_SUPPORT_CITYS = "home_weather_support_citys";

    public static final String XINGZUO_NAME = "xingzuo_name";

    public static final String WEATHER_URL = "weather_url";

    /**
     * 版本更新loading升级动画所需属性
     */
    public static final String VERSION_NAME_TIMES = "versionname_times";

    /**
     * 首页分类红点信息
     */
    public static final String HOME_CATE_NEW_READED = "home_cate_new_readed";

    /**
     * 首页搜索提示输入文字
     */
    public static final String HOME_SEARCH_TEXT_HINT = "home_search_text_hint";

    public static final String HOME_CITY_BUILDING_URL = "home_city_building_url";

    public static final String HOME_CITY_REFRESHTEXT_URL = "home_city_refreshtext_url";

    public static final String HOME_BUILDING_CLICK_ACTION = "home_building_click_action";

    // 跳转到话题直播的广播
    public static final String ACTION_HOME_CENTER_NEWS = "com.dortefen.intent.action.HOME_CENTER_NEWS";

    // 后台下载apk
    public static final String ACTION_DOWNLOAD_APK = "con.wuba.intent.action.download.apk";

    // 消息提醒时间闹钟
    public static final String ACTION_REFRESH_ALARM = "com.dortefen.intent.action.REFRESH_ALARM";

    // 日记广播接收Action
    public static final String ACTION_LOG = "com.dortefen.intent.plugins.LOG_ACTION";

    // 消息提醒 存到SharePreferences中的key
    public static final String REFRESH_ALARM_KEY = "refresh_alarm_key";

    // 消息提醒 存储时间设置(分钟)
    public static final String REFRESH_ALARM_TIME_KEY = "refresh_alarm_time_key";

    //发送消息后的消息记录刷新时间间隔
    public static final String PUBLISH_HISTORY_REFRESH_TIME_KEY = "publish_history_refresh_time_key";

    // 详情滑动tip提示标记
    public static final String DETAIL_SLIDE_KEY = "detail_slide_key";

    // 房产经纪人关闭app提示，上次提醒时间
    public static final String LAST_LEAVE_TIME = "last_leave_time";

    // 房产经纪人关闭app提示，上次提醒剩余未回复通讯数量
    public static final String LAST_LEAVE_NUMBER = "last_leave_number";

    // 房产经纪人离开app推送消息，剩余推送时间段
    public static final String REMAINDER_PUSH_TIME = "remainder_push_time";

    // 用于判断房源是否有经纪人回复
    public static final String HAS_AGENT_RESPONSE = "has_agent_response";

    // 楼盘订单id
    public static final String HOUSE_ORDER_ID = "house_orderid";

    // 楼盘看号入口，true 显示，其他隐藏（key2：value2）
    public static final String INTERPHONE_ENTRANCE = "interphone_entrance";

    // 楼盘看号
    public static final String INTERPHONE_ORDER = "interphone_order";

    // 招聘首页活动
    public static final String IS_JOB_ACTIVITY = "is_job_activity";

    // 招聘首页活动广播
    public static final String ACTION_JOB_ACTIVITY = "com.dortefen.intent.job.ACTIVITY_ACTION";

    // 招聘首页活动
    public static final String JOB_ACTIVITY_INTENT = "JOB_ACTIVITY_INTENT";

    // 招聘首页活动，底导提示内容
    public static final String JOB_OFF_MSG = "jobOffMsg";

    // 招聘首页活动，底导提示时间
    public static final String JOB_OFF_MSG_TIME = "jobOffMsgTime";

    // 消息类型标识
    public static final String MSG_TYPE = "msgType";

    // 消息提醒设置 提示音(默认视频提示音)
    public static final String NEWS_REMIND_KEY = "news_remind_key";

    // 视频提示时间
    public static final String NEWS_REMIND_SOUND = "news_remind_sound";

    // 震 动
    public static final String NEWS_REMIND_SHOCK = "news_remind_shock";

    // 距离感应器
    public static final String SENSOR_RATE_KEY = "sensor_rate_key";

    // 通知栏显示
    public static final String NEWS_NOTIFY_KEY = "news_notify_key";

    // 显示简内容
    public static final String NEWS_NOTIFY_VALUE = "news_notify_value";

    // 是否进行更新

    public static final String UPDATE_NOTIFY = "update_notify";

    // 常用联系人
    public static final String OFTEN_KEY = "ofen";

    // 最后一次检测到的版本

    public static final String LAST_TIME_UPDATE_VERSION = "last_time_updata_version";

    // IM匿名登陆key
    public static final String IM_ANONYMOUS_LOGIN_KEY = "IM_ANOMY_LOGIN_KEY";

    /**
     * The anonymous user id and user name keys share the "IM_ANIMY" spelling. IM_LOGIN_USERID_KEY
     * has no such part, so the logged-in and anonymous ids are kept under different keys.
     */
    public static final String IM_ANONYMOUS_LOGIN_USERID_KEY = "IM_ANIMY_LOGIN_USERID_KEY";

    public static final String IM_ANONYMOUS_LOGIN_USERNAME_KEY = "IM_ANIMY_LOGIN_USERNAME_KEY";

    public static final String IM_LOGIN_USERID_KEY = "IM_LOGIN_USERID_KEY";

    public static final String SHARE_CALLBACK = "share_callback";

    public static final String SHARE_PLATFORM = "share_platfrom";

    public static final String LOGIN_REMEMBER_PASSWORD = "login_is_remember_password";

    /**
     * The code is a String "9224", not an int, so it matches a numeric response code only after
     * conversion, for example via String.valueOf.
     */
    public static final String CODE_9224 = "9224";

    /**
     * 记录用户是否已经同意的“接受使用协议”的字段名
     */
    public static final String DECLARATION_ACCEPTED = "declaration_accepted";

    /**
     * 是否是更新对话框打开的状态，true打开，false没有打开
     */
    public static final String UPDATE_DIALOG_SHOW = "UPDATE_DIALOG_SHOW";

    /**
     * 更新对话框提示的数据信息
     */
    public static final String UPDATE_DIALOG_SHOW_DATA = "UPDATE_DIALOG_SHOW_DATA";

    /**
     * 保存后台更新apk版本号
     */
    public static final String UPDATE_APK_VERSION_NUMBER = "UPDATE_APK_VERSION_NUMBER";

    /**
     * 保存之前后台更新的apk版本信息
     */
    public static final String PRE_UPDATE_APK_VERSION_NUMBER = "PRE_UPDATE_APK_VERSION_NUMBER";

    /**
     * 增量更新失败后zip地址保存
     */
    public static final String UPDATE_FAIL_ZIP_URL = "UPDATE_FAIL_ZIP_URL";

    /**
     * IS_CLIENT_NEW_VERSION is a key. WB_CACHE_DIR is a directory name with no slash.
     */
    public static final String IS_CLIENT_NEW_VERSION = "IS_CLIENT_NEW_VERSION";

    public static final String WB_CACHE_DIR = "wbcache";


    /**
     * INT_12 and INT_TWELVE_B are both 12, so they are equal under ==.
     */
    public static final int INT_28 = 28;

    public static final int INT_12 = 12;

    public static final int INT_24 = 24;

    public static final int INT_TWELVE_B = 12;

    /**
     * An exact device model text. An equals check is case-sensitive and matches only this
     * spelling.
     */
    public static final String DEVICE_MODEL_GT_I9300 = "GT-I9300";

    /**
     * 0.2 has no exact binary double form. Comparing a computed double to it with == can fail even
     * when the arithmetic "should" give 0.2, so a range test is the dependable form.
     */
    public static final double THRESHOLD_DOUBLE = 0.2;

    public static final String DB_FLAG_INQUIRE = "DB_FLAG_INQUIRE";

    public static final String DB_FLAG_UPDATE = "DB_FLAG_UPDATE";

    public static final String FLAG_SENSOR_TO_NEAR = "FLAG_SENSOR_TO_NEAR";

    public static final String FLAG_SENSOR_TO_LIST = "FLAG_SENSOR_TO_LIST";

    public static final String HIDDEN_THIRD_LOGIN = "HIDDEN_THIRD_LOGIN";

    public static final String LAUNCHER_SOURCE = "launcher";

    public static final String OTHER_SOURCE = "other";

    /**
     * FLAG_ON is "1" and FLAG_OFF is "-1". Any other text, including "0" or null, is neither on
     * nor off.
     */
    public static final String FLAG_ON = "1";

    public static final String FLAG_OFF = "-1";

    public static final String LOCATION_STATE_KEY = "locationstate";

    public static final int INT_23 = 23;

    public static final int INT_27 = 27;

    public static final String LEADING_FEEDBACK_COUNT = "LEADING_FEEDBACK_COUNT";

    public static final String CITY_RECENT_LIST = "city_recent_list";

    /**
     * Two million, well within int range. No unit is stated in the code.
     */
    public static final int MAX_FILE_SIZE = 2000000;

    public static final int INT_90 = 90;

    public static final int INT_70 = 70;

    public static final int INT_67 = 67;

    public static final int INT_100 = 100;

    /**
     * Both suffixes begin with a dot. Appending DOWNLOAD_SUFFIX to "a.apk" gives "a.apk.download",
     * and the file stays recognisable by its final extension.
     */
    public static final String DOWNLOAD_SUFFIX = ".download";

    public static final String NOMEDIA_FILE = ".nomedia";

    /**
     * APP_UTILS_DIR and APP_MP3_DIR are not final. APP_MP3_PATH is computed once, at class
     * initialization, as "apputils/appmp3". Reassigning either part later does not update the
     * joined path. These fields must stay declared before the path that uses them, or Java rejects
     * the forward reference.
     */
    public static String APP_UTILS_DIR = "apputils";

    public static String APP_MP3_DIR = "appmp3";

    public static String APP_MP3_PATH = APP_UTILS_DIR + "/" + APP_MP3_DIR;

    public static final int INT_9 = 9;

    public static final int INT_10 = 10;

    public static final int INT_11 = 11;

    public static final String LOADING_IMG_KEY = "loading_img";

    public static final String FAST_SPEAK_IMG_KEY = "fast_speak_img";

    public static final String LOADING_IMG_NAME = "loadingImg";

    /**
     * log日志路径以及key
     */

    public static String LOG_FILE_DIR = "logfile";

    /**
     * Built the same way as APP_MP3_PATH, giving "apputils/logfile" at class initialization. It
     * does not follow later changes to APP_UTILS_DIR or LOG_FILE_DIR.
     */
    public static String LOG_FILE_PATH = APP_UTILS_DIR + "/" + LOG_FILE_DIR;

    /**
     * User-visible Chinese error texts: a network problem with a request to retry, a system
     * problem being repaired, a data error with a request for feedback, and a failed network
     * connection with a request to retry.
     */
    public final static String MSG_NETWORK_ERROR = "网络有问题，请重试";
    public final static String MSG_SYSTEM_ERROR = "系统出问题了，正在抢修";
    public final static String MSG_DATA_ERROR = "数据错误，请反馈一下吧";
    public final static String MSG_CONNECT_FAILED = "网络连接失败，请重试。";

    /**
     * Static and not final, so it starts as "ANDROID" and any code may change it for the whole
     * process.
     */
    public static String PLATFORM_NAME = "ANDROID";

    /**
     * Holds null until some code assigns it. Readers must handle null before that first
     * assignment.
     */
    public static String cachedImei;

    /**
     * The key "imei", separate from cachedImei, which holds a value and not a key name.
     */
    public static final String IMEI_KEY = "imei";
}
