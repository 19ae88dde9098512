/*
 * Named constants shared across the app: lookup keys, action names prefixed with the app package,
 * charset names, endpoint strings and small int values, referenced by name instead of repeated
 * literals. As interface fields they are all implicitly public static final, so the type holds no
 * state or behaviour.
 */
package cn.wandersnail.bleutility;

public interface AppConstants {
    /**
     * Where the ...Key strings serve as lookup keys they are matched by value, so each one needs a
     * value distinct from every other key here; reusing a value would make two names reach the
     * same entry.
     */
    String qqOpenIdKey = "qq_open_id";
    String qqAccessTokenKey = "qq_access_token";
    String qqExpiresKey = "qq_expires";
    //是否vip用户
    String isVipKey = "is_vip";
    //不再提示开通会员
    String notPromptOpenVipKey = "not_prompt_open_vip";
    /**
     * Primitive and String fields set from literals are compile-time constants, so javac copies
     * their values into every class that reads them. After changing one, every class that uses it
     * must be recompiled to pick up the new value.
     */
    int modeZero = 0;
    int modeOne = 1;
    int modeTwo = 2;
    int modeThree = 3;
    int codeZero = 0;
    int codeOne = 1;
    int codeTwo = 2;
    int codeThree = 3;
    String deviceKey = "device";
    String addressKey = "address";
    String aliasKey = "alias";
    String writeServiceKey = "writeService";
    String writeCharacteristicKey = "writeCharacteristic";
    String writeTypeKey = "wirteType";
    String urlKey = "url";
    String titleKey = "title";
    String valueKey = "value";
    String encodingKey = "encoding";
    /**
     * Each action string starts with the application package name, which keeps it apart from
     * action names defined by other apps or by the platform.
     */
    String actionRescan = "cn.wandersnail.bleutility.ACTION_RESCAN";
    String actionRecreateActivity = "cn.wandersnail.bleutility.ACTION_RECREATE_ACTIVITY";
    String actionCloseLeftMenu = "cn.wandersnail.bleutility.ACTION_CLOSE_LEFT_MENU";
    String autoReconnectKey = "auto_reconnect";
    String actionWriteCharacSelected = "cn.wandersnail.bleutility.ACTION_WRITE_CHARAC_SELECTED";
    String lastUpdatePromptTimeKey = "last_update_prompt_time";
    /**
     * 获取到推广文字时发送该广播
     */
    String actionTextBannerGot = "cn.wandersnail.bleutility.ACTION_TEXT_BANNER_GOT";
    String lastShowScorePromptTimeKey = "last_show_score_prompt_time";
    /**
     * 获取到推广App时发送该广播
     */
    String actionRecommendAppGot = "cn.wandersnail.bleutility.ACTION_RECOMMEND_APP_GOT";
    String scanFilterKey = "scan_filter";
    String actionSwitchAppToLiteEdition = "cn.wandersnail.bleutility.ACTION_SWITCH_APP_TO_LITE_EDITION";
    String appThemeKey = "app_theme";
    /**
     * 将app切换为标准版
     */
    String actionSwitchAppToStandardEdition = "cn.wandersnail.bleutility.ACTION_SWITCH_APP_TO_STANDARD_EDITION";
    /**
     * 精简版最后写入和打印的设置
     */
    String liteWriteAndLogPrintSettingsKey = "lite_write_and_log_print_settings";
    String actionFillDataToWriteBox = "cn.wandersnail.bleutility.ACTION_FILL_DATA_TO_WRITE_BOX";
    String scanPeriodKey = "scan_period";
    /**
     * 当onActivityResult触发时发送该广播
     */
    String actionOnActivityResult = "cn.wandersnail.bleutility.ACTION_ON_ACTIVITY_RESULT";
    /**
     * 循环扫描
     */
    String cyclicScanKey = "cyclic_scan";
    /**
     * vip卡激活成功之后发送该广播
     */
    String actionOnVipCardActivationSuccess = "cn.wandersnail.bleutility.ACTION_ON_VIP_CARD_ACTIVATION_SUCCESS";
    String firstTimeRunKey = "first_time_run";
    int maxItemCount = 12;
    String notShowScoreAgainKey = "not_show_score_again";
    String hexKey = "hex";
    String languageKey = "language";
    /**
     * Charset names are written in lowercase, and Java charset lookup ignores case. The first
     * three are among the charsets every Java platform must support. The GB names depend on the
     * runtime providing them.
     */
    String usAsciiEncoding = "us-ascii";
    String iso88591Encoding = "iso-8859-1";
    String utf8Encoding = "utf-8";
    String gbkEncoding = "gbk";
    String gb2312Encoding = "gb2312";
    String gb18030Encoding = "gb18030";
    int defaultZero = 0;
    int defaultOne = 1;
    int defaultTwo = 2;
    String bleUtilityTag = "ble_utility";
    String qqAppId = "YOUR_QQ_APP_ID";
    String privacyPolicyUrl = "http://app-site.example/privatepolicy/naww/app-policy.html";
    String webUrl = "https://app-site.example/web";
    String configUrl = "https://config-host.example/app-config/raw/master/nvvble/config.json";
    String scannerTypeKey = "scanner_type";
    //是否显示过隐私政策
    String privacyPolicyShownKey = "privacy_policy_shown";
    //客户端Token信息
    String clientTokenInfoKey = "client_token_info";
    //用户Token信息
    String userTokenInfoKey = "user_token_info";
    //最后连接设备
    String lastConnectedDevKey = "last_connected_dev";
    //最后的一条公告
    String lastNoticeKey = "last_notice";
    //当前是否为精简版
    String isCurrentLiteKey = "is_current_lite";
    //设备页面设置
    String devPageSettingsKey = "dev_page_settings";
    //上次退出Dialog广告显示的时间
    String lastExitDialogAdShowingMillisKey = "last_exit_dialog_ad_showing_millis";
    //是否拒绝读取手机状态
    String denyReadPhoneStatePermissionKey = "deny_read_phone_state_permission";
    //从机模式设置
    String slaveModeSettingsKey = "slave_mode_settings";
    //是否提示过进入日志选择
    String toEnterLogSelectionTipShownKey = "to_enter_log_selection_tip_shown";
    //上次显示公告的时间
    String lastNoticeShowTimeKey = "last_notice_show_time";
    //换行设置
    String lineBreakKey = "line_break";
    //日志启用计数
    String logEnableCountKey = "log_enable_count";
}
