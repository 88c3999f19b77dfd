/*
 * Shared string keys and settings used across the app: names for stored values such as login
 * state, user id, version and paths, the local broadcast action for a finished payment, payment
 * account fields, and the read timeout in seconds for OkHttp clients.
 */
package com.milevia.tyt.utils;

public interface Constant {
    String ALI_CONTENT = "alipay.trade.app.pay";
    String APP_NEW_VERSION = "appNewVersion";
    String DIR_PATH = "dir_path";
    String ZIP_PATH = "zip_path";//本地存储zip包的路径
    String ZIP_FILE = "zip_name";//本地存储zip包的文件名
    /**
     * Relative folder for the HTML pages, kept apart from the key names above it, which are
     * identifiers rather than paths.
     */
    String HTML_PATH = "page/html/";

    String IS_LOGIN = "is_login";
    String USER_ID = "user_id";
    String PASS_WORD = "pass_word";
    String USER_SERVER_HEAD = "user_server_head";
    String VERSION = "version";
    String USER_HEAD = "user_head";

    //支付广播刷新
    String PAY_RESULT_FINISH_NOTIFY = "com.milevia.tyt.PAY_RESULT_FINISH_NOTIFY";


    String WE_APPID = "YOUR_WE_APPID";
    String WE_SECRET = "YOUR_WE_SECRET";
    String ALI_APPID = "YOUR_ALI_APPID";

    String API_KEY = "YOUR_API_KEY";
    String M_CHID = "YOUR_MCH_ID";

    String WE_SUB_APPID = "YOUR_WE_SUB_APPID";
    String SUB_CHID = "YOUR_SUB_MCH_ID";
    String SUB_API_KEY = "YOUR_SUB_API_KEY";


    /**
     * Read timeout in seconds, passed together with TimeUnit.SECONDS.
     */
    long TIME_OUT = 10;//OKhttp的请求时长

    String API_PRIVATE = "YOUR_API_PRIVATE_KEY";

}
