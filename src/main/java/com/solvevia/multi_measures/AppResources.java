/*
 * Declares a fixed table of named int constants, kept in one public nested holder inside a final
 * outer class, so that other code can refer to each number by name instead of by its literal.
 * Every field is public static final with a literal initialiser, so each value is a compile-time
 * constant and nothing here is computed or changed at run time. Names are declared in sorted order
 * but the numbers are not: they come in separate runs. Together the 394 values cover 2131165184
 * through 2131165577, with each value used exactly once.
 */
package com.solvevia.multi_measures;

/**
 * The outer class is final and declares no fields or methods of its own, so it serves only as the
 * enclosing name for the nested holder and cannot be extended to add or override constants.
 */
public final class AppResources {
    /**
     * Reach members as AppResources.StringResources.name, since the holder is public and static
     * and needs no outer instance. Each field is a compile-time constant, so a class that reads
     * one copies the literal into its own bytecode when it is compiled. If a value here changes,
     * every class that uses it must be recompiled, or it keeps the old number. The same property
     * lets these names serve as switch case labels.
     */
    public static final class StringResources {
        /**
         * The first run holds ten consecutive values, 2131165184 to 2131165193, in the same order
         * as the declarations down to abc_capital_on. It is the lowest run in the table, so
         * 2131165184 is the smallest value anywhere in this class.
         */
        public static final int abc_action_bar_home_description = 2131165184;
        public static final int abc_action_bar_home_description_format = 2131165185;
        public static final int abc_action_bar_home_subtitle_description_format = 2131165186;
        public static final int abc_action_bar_up_description = 2131165187;
        public static final int abc_action_menu_overflow_description = 2131165188;
        public static final int abc_action_mode_done = 2131165189;
        public static final int abc_activity_chooser_view_see_all = 2131165190;
        public static final int abc_activitychooserview_choose_application = 2131165191;
        public static final int abc_capital_off = 2131165192;
        public static final int abc_capital_on = 2131165193;
        /**
         * These twelve abc_font_family constants are declared between abc_capital_on (2131165193)
         * and abc_search_hint (2131165194), yet take 2131165546 to 2131165557. Declaration order
         * therefore does not predict values, and a number must never be derived from a
         * neighbouring field plus an offset. Here abc_capital_on plus one gives 2131165194, which
         * belongs to abc_search_hint, not to the next declared field.
         */
        public static final int abc_font_family_body_1_material = 2131165546;
        public static final int abc_font_family_body_2_material = 2131165547;
        public static final int abc_font_family_button_material = 2131165548;
        public static final int abc_font_family_caption_material = 2131165549;
        public static final int abc_font_family_display_1_material = 2131165550;
        public static final int abc_font_family_display_2_material = 2131165551;
        public static final int abc_font_family_display_3_material = 2131165552;
        public static final int abc_font_family_display_4_material = 2131165553;
        public static final int abc_font_family_headline_material = 2131165554;
        public static final int abc_font_family_menu_material = 2131165555;
        public static final int abc_font_family_subhead_material = 2131165556;
        public static final int abc_font_family_title_material = 2131165557;
        /**
         * Numbering picks up at 2131165194, directly after abc_capital_on's 2131165193, and rises
         * by one per field through abc_toolbar_collapse_description at 2131165202. This closes the
         * gap left by the font-family run declared just above.
         */
        public static final int abc_search_hint = 2131165194;
        public static final int abc_searchview_description_clear = 2131165195;
        public static final int abc_searchview_description_query = 2131165196;
        public static final int abc_searchview_description_search = 2131165197;
        public static final int abc_searchview_description_submit = 2131165198;
        public static final int abc_searchview_description_voice = 2131165199;
        public static final int abc_shareactionprovider_share_with = 2131165200;
        public static final int abc_shareactionprovider_share_with_application = 2131165201;
        public static final int abc_toolbar_collapse_description = 2131165202;
        /**
         * These five fields take 2131165558 to 2131165562, continuing from the font-family run's
         * last value 2131165557. They do not continue from the 2131165202 declared just before
         * them.
         */
        public static final int appbar_scrolling_view_behavior = 2131165558;
        public static final int appirator_app_title = 2131165559;
        public static final int appirator_market_url = 2131165560;
        public static final int bottom_sheet_behavior = 2131165561;
        public static final int character_counter_pattern = 2131165562;
        /**
         * The seventeen fields from here through common_signin_button_text_long take 2131165203 to
         * 2131165219 in declaration order. That run starts right after
         * abc_toolbar_collapse_description's 2131165202, so the earlier low run carries on here
         * despite the five higher values declared in between.
         */
        public static final int common_google_play_services_enable_button = 2131165203;
        public static final int common_google_play_services_enable_text = 2131165204;
        public static final int common_google_play_services_enable_title = 2131165205;
        public static final int common_google_play_services_install_button = 2131165206;
        public static final int common_google_play_services_install_text = 2131165207;
        public static final int common_google_play_services_install_title = 2131165208;
        public static final int common_google_play_services_notification_ticker = 2131165209;
        public static final int common_google_play_services_unknown_issue = 2131165210;
        public static final int common_google_play_services_unsupported_text = 2131165211;
        public static final int common_google_play_services_update_button = 2131165212;
        public static final int common_google_play_services_update_text = 2131165213;
        public static final int common_google_play_services_update_title = 2131165214;
        public static final int common_google_play_services_updating_text = 2131165215;
        public static final int common_google_play_services_wear_update_text = 2131165216;
        public static final int common_open_on_phone = 2131165217;
        public static final int common_signin_button_text = 2131165218;
        public static final int common_signin_button_text_long = 2131165219;
        /**
         * These seven fields jump back up to 2131165563 to 2131165569, the next free numbers after
         * 2131165562 at character_counter_pattern. The high and low runs interleave again, which
         * is another reason not to infer values from position.
         */
        public static final int default_web_client_id = 2131165563;
        public static final int firebase_database_url = 2131165564;
        public static final int gcm_defaultSenderId = 2131165565;
        public static final int google_api_key = 2131165566;
        public static final int google_app_id = 2131165567;
        public static final int google_crash_reporting_api_key = 2131165568;
        public static final int google_storage_bucket = 2131165569;
        /**
         * The IDS_ block is the largest run: 313 fields, from 2131165233 here to 2131165545 at
         * IDS_Z_WEIGHTING_DESC, each exactly one more than the field above it. Inside this block a
         * value equals 2131165233 plus the count of IDS_ fields declared before it. For example,
         * IDS_CANCEL has 26 earlier IDS_ fields, so 2131165233 + 26 = 2131165259, which matches
         * its literal. Inserting or removing a name here shifts every later value in the block.
         */
        public static final int IDS_ABOUT = 2131165233;
        public static final int IDS_ABOUT_SUMMARY = 2131165234;
        public static final int IDS_ALERT_OPTIONS = 2131165235;
        public static final int IDS_ALERT_SENSITIVITY = 2131165236;
        public static final int IDS_ALERT_SOUND = 2131165237;
        public static final int IDS_ALERT_THRESHOLD = 2131165238;
        public static final int IDS_ASK_FOR_SUPPORT = 2131165239;
        public static final int IDS_AUTO_ROTATE = 2131165240;
        public static final int IDS_AVERAGE = 2131165241;
        public static final int IDS_AVERAGE_DESC = 2131165242;
        /**
         * IDS_A_WEIGHTING follows IDS_AVERAGE and IDS_AVERAGE_DESC because names are compared
         * character by character, and 'V' sorts before '_'. Its value 2131165243 therefore follows
         * IDS_AVERAGE_DESC's 2131165242, while IDS_B_WEIGHTING and IDS_C_WEIGHTING land elsewhere
         * in the block.
         */
        public static final int IDS_A_WEIGHTING = 2131165243;
        public static final int IDS_A_WEIGHTING_DESC = 2131165244;
        public static final int IDS_BLANK = 2131165245;
        public static final int IDS_B_WEIGHTING = 2131165246;
        public static final int IDS_B_WEIGHTING_DESC = 2131165247;
        public static final int IDS_CALIBRATION = 2131165248;
        public static final int IDS_CALIBRATION_CURRENT_PPI = 2131165249;
        public static final int IDS_CALIBRATION_INVALID_VALUE = 2131165250;
        /**
         * With single-digit suffixes, sorted order matches numeric order: messages 1 to 3 are
         * 2131165251, 2131165252 and 2131165253, one apart. The calibration types below behave the
         * same way (2131165256 to 2131165258). Contrast the two-digit groups further down.
         */
        public static final int IDS_CALIBRATION_MESSAGE_1 = 2131165251;
        public static final int IDS_CALIBRATION_MESSAGE_2 = 2131165252;
        public static final int IDS_CALIBRATION_MESSAGE_3 = 2131165253;
        public static final int IDS_CALIBRATION_SUMMARY = 2131165254;
        public static final int IDS_CALIBRATION_TRIMMING = 2131165255;
        public static final int IDS_CALIBRATION_TYPE_1 = 2131165256;
        public static final int IDS_CALIBRATION_TYPE_2 = 2131165257;
        public static final int IDS_CALIBRATION_TYPE_3 = 2131165258;
        public static final int IDS_CANCEL = 2131165259;
        public static final int IDS_CENTIMETER = 2131165260;
        public static final int IDS_CHECK_OUT_THIS_APP = 2131165261;
        public static final int IDS_CLEAR_ALL_HISTORY_ASKING = 2131165262;
        public static final int IDS_CLEAR_GRAPH = 2131165263;
        public static final int IDS_CLOSE = 2131165264;
        public static final int IDS_COMPASS_SETTINGS = 2131165265;
        public static final int IDS_CONFIGURE_FOR_TIMER = 2131165266;
        public static final int IDS_CONFIRMATION = 2131165267;
        public static final int IDS_COUNT_DOWN = 2131165268;
        public static final int IDS_COUNT_UP = 2131165269;
        public static final int IDS_C_WEIGHTING = 2131165270;
        public static final int IDS_C_WEIGHTING_DESC = 2131165271;
        /**
         * The eighteen decibel level names sort as text, so _1 is followed by _10 through _18 and
         * only then by _2 through _9. The value for suffix n is 2131165272 for n = 1, 2131165263 +
         * n for n from 10 to 18, and 2131165280 + n for n from 2 to 9. For example, n = 2 gives
         * 2131165282. Computing 2131165272 + n − 1 would give 2131165273 for n = 2, which is _10's
         * value.
         */
        public static final int IDS_DECIBEL_LEVEL_NAME_1 = 2131165272;
        public static final int IDS_DECIBEL_LEVEL_NAME_10 = 2131165273;
        public static final int IDS_DECIBEL_LEVEL_NAME_11 = 2131165274;
        public static final int IDS_DECIBEL_LEVEL_NAME_12 = 2131165275;
        public static final int IDS_DECIBEL_LEVEL_NAME_13 = 2131165276;
        public static final int IDS_DECIBEL_LEVEL_NAME_14 = 2131165277;
        public static final int IDS_DECIBEL_LEVEL_NAME_15 = 2131165278;
        public static final int IDS_DECIBEL_LEVEL_NAME_16 = 2131165279;
        public static final int IDS_DECIBEL_LEVEL_NAME_17 = 2131165280;
        public static final int IDS_DECIBEL_LEVEL_NAME_18 = 2131165281;
        /**
         * Suffix _2 resumes here at 2131165282, one past _18's 2131165281, and the group ends with
         * _9 at 2131165289. An array or loop that maps level numbers to these fields must list
         * them by name, not by stepping through values.
         */
        public static final int IDS_DECIBEL_LEVEL_NAME_2 = 2131165282;
        public static final int IDS_DECIBEL_LEVEL_NAME_3 = 2131165283;
        public static final int IDS_DECIBEL_LEVEL_NAME_4 = 2131165284;
        public static final int IDS_DECIBEL_LEVEL_NAME_5 = 2131165285;
        public static final int IDS_DECIBEL_LEVEL_NAME_6 = 2131165286;
        public static final int IDS_DECIBEL_LEVEL_NAME_7 = 2131165287;
        public static final int IDS_DECIBEL_LEVEL_NAME_8 = 2131165288;
        public static final int IDS_DECIBEL_LEVEL_NAME_9 = 2131165289;
        /**
         * The block continues one per field after the last decibel level name: 2131165289 for _9,
         * then 2131165290 here.
         */
        public static final int IDS_DECIBEL_SETTINGS = 2131165290;
        public static final int IDS_DECIBEL_UNLOCK_FILTERS_DIALOG_MESSAGE = 2131165291;
        public static final int IDS_DEFAULT_DURATION = 2131165292;
        public static final int IDS_DEGREE = 2131165293;
        public static final int IDS_DELETE = 2131165294;
        public static final int IDS_DELETE_SETLIST_ASKING = 2131165295;
        public static final int IDS_DEVICE_INFO = 2131165296;
        public static final int IDS_DONE = 2131165297;
        public static final int IDS_DO_YOU_WANT_TO_CONTINUE = 2131165298;
        public static final int IDS_DRAG_TO_CHANGE_DURATION_NUMBERS = 2131165299;
        public static final int IDS_DRAG_TO_CHANGE_SOUND_VOLUME = 2131165300;
        public static final int IDS_DRAG_TO_VIEW_MORE_RESULTS = 2131165301;
        public static final int IDS_EAST = 2131165302;
        public static final int IDS_ENABLE = 2131165303;
        public static final int IDS_ENABLE_ALERT = 2131165304;
        public static final int IDS_ENABLE_SNAPPING = 2131165305;
        public static final int IDS_ENABLE_SOUND_FX = 2131165306;
        public static final int IDS_ESTIMATE_ELEVATION_USING = 2131165307;
        public static final int IDS_EVERY_BEAT = 2131165308;
        public static final int IDS_EXPORT_DATA_ASKING = 2131165309;
        public static final int IDS_EXPORT_DURATION_FOR_PRO = 2131165310;
        public static final int IDS_FAST = 2131165311;
        public static final int IDS_FAST_RESPONSE_TIME = 2131165312;
        public static final int IDS_FAST_RESPONSE_TIME_DESC = 2131165313;
        public static final int IDS_FIRST_BEAT_SOUND = 2131165314;
        public static final int IDS_FLASHING = 2131165315;
        public static final int IDS_FLASHING_OPTIONS = 2131165316;
        public static final int IDS_FOOT_FT = 2131165317;
        public static final int IDS_FREQUENCY_WEIGHTINGS = 2131165318;
        public static final int IDS_FREQUENCY_WEIGHTINGS_DESC = 2131165319;
        public static final int IDS_FREQUENCY_WEIGHTING_FILTER = 2131165320;
        public static final int IDS_GALAXY = 2131165321;
        public static final int IDS_GENERAL = 2131165322;
        public static final int IDS_GENERAL_OPTIONS_SUMMARY = 2131165323;
        public static final int IDS_GENERAL_SETTINGS = 2131165324;
        public static final int IDS_GLOSSARY = 2131165325;
        public static final int IDS_GPS_AND_WIFI = 2131165326;
        public static final int IDS_GRADIAN = 2131165327;
        public static final int IDS_GRAPH = 2131165328;
        public static final int IDS_HAS_CALIBRATED_MESSAGE = 2131165329;
        public static final int IDS_HAS_NOT_CALIBRATED_MESSAGE = 2131165330;
        public static final int IDS_HEADING = 2131165331;
        public static final int IDS_HEXAGON = 2131165332;
        public static final int IDS_HIGH = 2131165333;
        public static final int IDS_HOUR = 2131165334;
        public static final int IDS_HOURS = 2131165335;
        public static final int IDS_INCH = 2131165336;
        public static final int IDS_INFORMATION = 2131165337;
        public static final int IDS_INVITATION_CTA = 2131165338;
        public static final int IDS_INVITATION_CUSTOM_IMAGE = 2131165339;
        public static final int IDS_INVITATION_DEEP_LINK = 2131165340;
        public static final int IDS_INVITATION_MESSAGE = 2131165341;
        public static final int IDS_INVITATION_TITLE = 2131165342;
        /**
         * IDS_IN_LOCK_MODE_DRAG_TO_VIEW_HISTORY comes after the IDS_INVITATION_ names because 'V'
         * sorts before '_'. Its value 2131165343 continues the block's count unchanged.
         */
        public static final int IDS_IN_LOCK_MODE_DRAG_TO_VIEW_HISTORY = 2131165343;
        public static final int IDS_KEEP_RUNNING = 2131165344;
        public static final int IDS_LANDSCAPE = 2131165345;
        public static final int IDS_LAP = 2131165346;
        public static final int IDS_LAP_MODE = 2131165347;
        public static final int IDS_LATITUDE = 2131165348;
        public static final int IDS_LEVEL_SENSITIVITY_SUMMARY = 2131165349;
        public static final int IDS_LINEAR = 2131165350;
        public static final int IDS_LOAD = 2131165351;
        public static final int IDS_LOADING = 2131165352;
        public static final int IDS_LOCATION_PRIVACY_ASKING = 2131165353;
        public static final int IDS_LOCATION_SERVICES_ASKING = 2131165354;
        public static final int IDS_LOCKED = 2131165355;
        public static final int IDS_LOGARITHMIC = 2131165356;
        public static final int IDS_LONGITUDE = 2131165357;
        public static final int IDS_LOOP = 2131165358;
        public static final int IDS_LOW = 2131165359;
        public static final int IDS_MAGNETIC_NORTH = 2131165360;
        public static final int IDS_MAIN_BEAT_SOUND = 2131165361;
        public static final int IDS_MAX = 2131165362;
        public static final int IDS_MAX_24_HOURS = 2131165363;
        public static final int IDS_MAX_5_MINUTES = 2131165364;
        public static final int IDS_MAX_DESC = 2131165365;
        public static final int IDS_MEDIUM = 2131165366;
        public static final int IDS_MESSAGE_NOTIFICATION = 2131165367;
        public static final int IDS_METER_M = 2131165368;
        public static final int IDS_METRONOME_SETTINGS = 2131165369;
        public static final int IDS_MICRO_TESLA = 2131165370;
        public static final int IDS_MILI_GAUSS = 2131165371;
        public static final int IDS_MIN = 2131165372;
        public static final int IDS_MINUTE = 2131165373;
        public static final int IDS_MINUTES = 2131165374;
        public static final int IDS_MIN_DESC = 2131165375;
        public static final int IDS_MORE_INFORMATION = 2131165376;
        public static final int IDS_MULTI_MEASURES = 2131165377;
        public static final int IDS_MY_SONG = 2131165378;
        public static final int IDS_NORTH = 2131165379;
        public static final int IDS_NORTH_EAST = 2131165380;
        public static final int IDS_NORTH_WEST = 2131165381;
        public static final int IDS_NO_SOUND_TEXT = 2131165382;
        public static final int IDS_NO_THANKS = 2131165383;
        public static final int IDS_OK_UNLOCK = 2131165384;
        public static final int IDS_OK_UPGRADE = 2131165385;
        public static final int IDS_ONLY_FIRST_BEATS = 2131165386;
        public static final int IDS_OPTIONS_SUMMARY = 2131165387;
        public static final int IDS_OTHER_OPTIONS = 2131165388;
        public static final int IDS_PEAK = 2131165389;
        public static final int IDS_PEAK_DESC = 2131165390;
        public static final int IDS_PICA = 2131165391;
        public static final int IDS_PIXEL = 2131165392;
        public static final int IDS_PLUMB_BOB_SETTINGS = 2131165393;
        public static final int IDS_PORTRAIT = 2131165394;
        public static final int IDS_PRESSURE_SENSOR = 2131165395;
        public static final int IDS_PRIMARY_UNIT = 2131165396;
        public static final int IDS_PRIVACY = 2131165397;
        public static final int IDS_PRIVACY_PROTECTION = 2131165398;
        public static final int IDS_PROTRACTOR_SETTINGS = 2131165399;
        public static final int IDS_RADIAN = 2131165400;
        public static final int IDS_RECORDING_OPTIONS = 2131165401;
        public static final int IDS_REMOVE_ADS_DIALOG_MESSAGE = 2131165402;
        public static final int IDS_REMOVE_ADS_DIALOG_TITLE = 2131165403;
        public static final int IDS_REPEAT_WHEN_DONE = 2131165404;
        public static final int IDS_RESET_ALL_ASKING = 2131165405;
        public static final int IDS_RESET_ALL_TIMERS_ASKING = 2131165406;
        public static final int IDS_RESET_CALIBRATION = 2131165407;
        public static final int IDS_RESET_CALIBRATION_ASKING = 2131165408;
        public static final int IDS_RESET_MAX_VALUE_ASKING = 2131165409;
        public static final int IDS_RESET_TO_DEFAULT = 2131165410;
        public static final int IDS_RESET_TO_ZERO = 2131165411;
        public static final int IDS_RESPONSE_TIME = 2131165412;
        public static final int IDS_REVIEW_ON_STORE = 2131165413;
        public static final int IDS_REVOLUTION = 2131165414;
        public static final int IDS_ROTATE_TO_CHANGE_TEMPO = 2131165415;
        public static final int IDS_RULER_SETTINGS = 2131165416;
        public static final int IDS_SAVE = 2131165417;
        public static final int IDS_SECOND = 2131165418;
        public static final int IDS_SECONDARY_UNIT = 2131165419;
        public static final int IDS_SECONDS = 2131165420;
        public static final int IDS_SEISMOMETER_SETTINGS = 2131165421;
        public static final int IDS_SEND = 2131165422;
        public static final int IDS_SEND_DATA_TO_EMAIL = 2131165423;
        public static final int IDS_SEND_US_YOUR_CALIBRATION = 2131165424;
        public static final int IDS_SEND_US_YOUR_CALIBRATION_MESSAGE = 2131165425;
        public static final int IDS_SENSITIVITY = 2131165426;
        public static final int IDS_SENSITIVITY_OPTIONS = 2131165427;
        public static final int IDS_SETLIST_NAME = 2131165428;
        public static final int IDS_SETTINGS = 2131165429;
        public static final int IDS_SHARE_WITH_YOUR_FRIENDS = 2131165430;
        public static final int IDS_SHOW_FLASHING = 2131165431;
        public static final int IDS_SHOW_PEAKS = 2131165432;
        public static final int IDS_SHOW_TOOLTIP = 2131165433;
        public static final int IDS_SLOPE = 2131165434;
        public static final int IDS_SLOW = 2131165435;
        public static final int IDS_SLOW_RESPONSE_TIME = 2131165436;
        public static final int IDS_SLOW_RESPONSE_TIME_DESC = 2131165437;
        public static final int IDS_SNAPPING_OPTIONS = 2131165438;
        public static final int IDS_SNAPPING_SENSITIVITY = 2131165439;
        public static final int IDS_SOUND = 2131165440;
        public static final int IDS_SOUND_LEVEL_METER = 2131165441;
        public static final int IDS_SOUND_LEVEL_METER_DESC = 2131165442;
        public static final int IDS_SOUND_NOTIFICATION = 2131165443;
        public static final int IDS_SOUND_OPTIONS = 2131165444;
        public static final int IDS_SOUTH = 2131165445;
        public static final int IDS_SOUTH_EAST = 2131165446;
        public static final int IDS_SOUTH_WEST = 2131165447;
        public static final int IDS_SPEED = 2131165448;
        public static final int IDS_SPIRIT_LEVEL_SETTINGS = 2131165449;
        public static final int IDS_SPLIT = 2131165450;
        public static final int IDS_SPLIT_MODE = 2131165451;
        public static final int IDS_START_PAUSE_THE_TOOL = 2131165452;
        public static final int IDS_START_PAUSE_THIS_TIMER = 2131165453;
        public static final int IDS_STOP = 2131165454;
        public static final int IDS_STOPWATCH_SETTINGS = 2131165455;
        public static final int IDS_STOP_UPDATING_LOCATION = 2131165456;
        public static final int IDS_SUBDIVISION = 2131165457;
        public static final int IDS_SUBJECT = 2131165458;
        public static final int IDS_SUB_BEAT_SOUND = 2131165459;
        public static final int IDS_SUMMARY_REPORT = 2131165460;
        public static final int IDS_SURFACE_LEVEL_SETTINGS = 2131165461;
        public static final int IDS_SWITCH_BTW_LAP_AND_SPLIT = 2131165462;
        public static final int IDS_TAP_FOR_INFO_AND_SETTINGS = 2131165463;
        public static final int IDS_TAP_HERE_TO_CHANGE_TIME_SIGNATURE = 2131165464;
        public static final int IDS_TAP_MULTIPLE_TIMES_FOR_TAP_TEMPO = 2131165465;
        public static final int IDS_TAP_TO_CALIBRATE = 2131165466;
        public static final int IDS_TAP_TO_CHANGE = 2131165467;
        public static final int IDS_TAP_TO_CHANGE_SUBDIVISION = 2131165468;
        public static final int IDS_TAP_TO_CHANGE_UNIT = 2131165469;
        public static final int IDS_TAP_TO_DISMISS = 2131165470;
        /**
         * IDS_TAP_TO_LOCK_UNLOCK (2131165471) and IDS_TAP_TO_LOCK_UNLOCK_2 (2131165472) are
         * distinct constants one apart. Code that chooses between them must name each field; the
         * suffix is not added to anything.
         */
        public static final int IDS_TAP_TO_LOCK_UNLOCK = 2131165471;
        public static final int IDS_TAP_TO_LOCK_UNLOCK_2 = 2131165472;
        public static final int IDS_TAP_TO_OPEN_SETLIST = 2131165473;
        public static final int IDS_TAP_TO_OPEN_UP_THE_PRESET_DURATIONS = 2131165474;
        public static final int IDS_TAP_TO_REPORT_A_LAP_OR_SPLIT = 2131165475;
        public static final int IDS_TAP_TO_RESET_ALL_TIMERS_TO_DEFAULT = 2131165476;
        public static final int IDS_TAP_TO_RESET_MAX_VALUE = 2131165477;
        public static final int IDS_TAP_TO_RESET_RULER = 2131165478;
        public static final int IDS_TAP_TO_ROTATE = 2131165479;
        public static final int IDS_TAP_TO_SAVE_SETLIST = 2131165480;
        public static final int IDS_TAP_TO_SEND_DATA_TO_EMAIL = 2131165481;
        public static final int IDS_TAP_TO_SHOW_HIDE_2ND_INDICATOR = 2131165482;
        public static final int IDS_TAP_TO_SHOW_HIDE_DASHED_LINE_ANGLE = 2131165483;
        public static final int IDS_TAP_TO_SHOW_HIDE_DASHED_LINE_LENGTH = 2131165484;
        public static final int IDS_TAP_TO_SHOW_KEYBOARD_METRONOME = 2131165485;
        public static final int IDS_TAP_TO_SHOW_KEYBOARD_PROTRACTOR_AND_RULER = 2131165486;
        public static final int IDS_TAP_TO_START_STOP_TOOL = 2131165487;
        public static final int IDS_TAP_TO_SWAP_UNIT = 2131165488;
        public static final int IDS_TAP_TO_SWITCH_BTW_COUNTDOWN_AND_COUNTUP = 2131165489;
        public static final int IDS_TAP_TO_TURN_ONOFF_ALARM = 2131165490;
        public static final int IDS_TAP_TO_TURN_ONOFF_XYZ = 2131165491;
        public static final int IDS_TAP_TO_VIEW_MAP = 2131165492;
        public static final int IDS_TEMPO = 2131165493;
        public static final int IDS_TESLAMETER_NOT_AVAIL_INFO = 2131165494;
        public static final int IDS_TESLAMETER_SETTINGS = 2131165495;
        public static final int IDS_THANKS_FOR_USING = 2131165496;
        public static final int IDS_THANK_YOU_FOR_UNLOCKING_ALTIMETER = 2131165497;
        public static final int IDS_THANK_YOU_FOR_UNLOCKING_BAROMETER = 2131165498;
        public static final int IDS_THANK_YOU_FOR_UNLOCKING_DEDIBEL_FILTERS = 2131165499;
        public static final int IDS_THANK_YOU_FOR_UPGRADING_TO_PREMIUM = 2131165500;
        public static final int IDS_THEME = 2131165501;
        public static final int IDS_TIMELINE = 2131165502;
        public static final int IDS_TIMER = 2131165503;
        public static final int IDS_TIMER_DONE = 2131165504;
        public static final int IDS_TIMER_NAME = 2131165505;
        public static final int IDS_TIMER_SETTINGS = 2131165506;
        public static final int IDS_TIME_SIGNATURE = 2131165507;
        public static final int IDS_TO = 2131165508;
        /**
         * The fourteen tool names also sort as text. Suffix n maps to 2131165509 for n = 1,
         * 2131165500 + n for n from 10 to 14, and 2131165513 + n for n from 2 to 9. For example,
         * _2 is 2131165515 and _9 is 2131165522. Adding n − 1 to _1's value breaks from n = 2
         * onward, since 2131165510 is _10.
         */
        public static final int IDS_TOOL_NAME_1 = 2131165509;
        public static final int IDS_TOOL_NAME_10 = 2131165510;
        public static final int IDS_TOOL_NAME_11 = 2131165511;
        public static final int IDS_TOOL_NAME_12 = 2131165512;
        public static final int IDS_TOOL_NAME_13 = 2131165513;
        public static final int IDS_TOOL_NAME_14 = 2131165514;
        public static final int IDS_TOOL_NAME_2 = 2131165515;
        public static final int IDS_TOOL_NAME_3 = 2131165516;
        public static final int IDS_TOOL_NAME_4 = 2131165517;
        public static final int IDS_TOOL_NAME_5 = 2131165518;
        public static final int IDS_TOOL_NAME_6 = 2131165519;
        public static final int IDS_TOOL_NAME_7 = 2131165520;
        public static final int IDS_TOOL_NAME_8 = 2131165521;
        public static final int IDS_TOOL_NAME_9 = 2131165522;
        /**
         * After _9's 2131165522, the block goes on with 2131165523 here and keeps its one-step
         * pattern to the end of the IDS_ names.
         */
        public static final int IDS_TOOL_SELECTION_WHEEL_ORIENTATION = 2131165523;
        public static final int IDS_TOOL_SETTINGS = 2131165524;
        public static final int IDS_TRIMMING = 2131165525;
        public static final int IDS_TRIMMING_DESC = 2131165526;
        public static final int IDS_TRUE_NORTH = 2131165527;
        public static final int IDS_TYPE = 2131165528;
        public static final int IDS_UNIT_DISPLAY = 2131165529;
        public static final int IDS_UNIT_OPTIONS = 2131165530;
        public static final int IDS_UNIT_TO_SNAP = 2131165531;
        public static final int IDS_UNLOCK = 2131165532;
        public static final int IDS_UNLOCK_ALTIMETER_DIALOG_MESSAGE = 2131165533;
        public static final int IDS_UNLOCK_BAROMETER_DIALOG_MESSAGE = 2131165534;
        public static final int IDS_UNLOCK_FILTERS_PACKAGE = 2131165535;
        public static final int IDS_UPDATE_FREQUENCY = 2131165536;
        public static final int IDS_UPDATE_LOCATION = 2131165537;
        public static final int IDS_UPGRADE_PRO_MESSAGE = 2131165538;
        public static final int IDS_UPGRADE_PRO_TITLE = 2131165539;
        public static final int IDS_VERSION = 2131165540;
        public static final int IDS_VERY_HIGH = 2131165541;
        public static final int IDS_WEST = 2131165542;
        public static final int IDS_YES = 2131165543;
        public static final int IDS_Z_WEIGHTING = 2131165544;
        /**
         * 2131165545 is the last IDS_ value. The next field declared,
         * password_toggle_content_description, is 2131165570, not 2131165546, because 2131165546
         * to 2131165569 were taken by the three lower-case runs declared earlier in the file.
         */
        public static final int IDS_Z_WEIGHTING_DESC = 2131165545;
        /**
         * These six fields take 2131165570 to 2131165575 in declaration order, following
         * default_web_client_id through google_storage_bucket, which ended at 2131165569.
         */
        public static final int password_toggle_content_description = 2131165570;
        public static final int path_password_eye = 2131165571;
        public static final int path_password_eye_mask_strike_through = 2131165572;
        public static final int path_password_eye_mask_visible = 2131165573;
        public static final int path_password_strike_through = 2131165574;
        public static final int project_id = 2131165575;
        /**
         * Although declared after project_id (2131165575), the five rate fields drop back to
         * 2131165228 through 2131165232. That fills the space between
         * status_bar_notification_info_overflow at 2131165227 and IDS_ABOUT at 2131165233. Here
         * the low run's value order does not follow name order, since rate sorts before
         * search_menu_title but comes after it numerically.
         */
        public static final int rate = 2131165228;
        public static final int rate_cancel = 2131165229;
        public static final int rate_later = 2131165230;
        public static final int rate_message = 2131165231;
        public static final int rate_title = 2131165232;
        /**
         * The six constants from here take the consecutive values 2131165220 to 2131165225. They
         * sit between the end of the common_ run at 2131165219 and search_menu_title at
         * 2131165226.
         */
        public static final int s1 = 2131165220;
        public static final int s2 = 2131165221;
        public static final int s3 = 2131165222;
        public static final int s4 = 2131165223;
        public static final int s5 = 2131165224;
        public static final int s6 = 2131165225;
        /**
         * These two fields hold 2131165226 and 2131165227. They complete the low run, which
         * reaches the IDS_ block only through the rate fields declared above.
         */
        public static final int search_menu_title = 2131165226;
        public static final int status_bar_notification_info_overflow = 2131165227;
        /**
         * The last two fields hold 2131165576 and 2131165577, the highest values in the table.
         * With the lowest at 2131165184, the span is 2131165577 − 2131165184 + 1 = 394, which
         * equals the number of fields, so no value repeats and none in the range is skipped. A new
         * constant that must keep this property has to take 2131165578 or reuse a value only after
         * its old field is removed.
         */
        public static final int v7_preference_off = 2131165576;
        public static final int v7_preference_on = 2131165577;
    }
}
