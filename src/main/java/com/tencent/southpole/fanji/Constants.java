package com.tencent.southpole.fanji;

public class Constants {

    public static final String TAG = "FanjiSdk";

    public static final String TARGET_HOST = "vendor.example";

    public static final String NFC_DATA_KEY = "data";

    public static final String NFC_URL_PARAMETER_DATA = "data";
    public static final String NFC_URL_PARAMETER_TYPE = "type";

    /**
     * Selects the backend. FanJiHttps maps only DEV to the dev server, so TEST and RELEASE both
     * reach the release server.
     */
    public enum FanJiEnv {
        DEV,            // 开发环境
        TEST,           // 测试环境
        RELEASE         // 正式环境
    }

    /**
     * Plain int constants; OK (0) is the success value the repository methods return.
     */
    public class ErrorCode {

        //通用错误码
        public static final int OK = 0;

        /**
         * Local codes run from 101 to 109, well clear of the codes from 1001 up, so the two ranges
         * never overlap.
         */
        private static final int LOCAL_ERROR_CODE_BASE = 100;
        // 传入 Context 为空
        public static final int CONTEXT_IS_NULL = LOCAL_ERROR_CODE_BASE + 1;

        // 设备不支持 nfc 功能
        public static final int NFC_IS_NOT_AVAILABLE = LOCAL_ERROR_CODE_BASE + 2;

        // 未打开 nfc 功能
        public static final int NFC_IS_DISABLED = LOCAL_ERROR_CODE_BASE + 3;

        // nfc 数据解析失败
        public static final int NFC_DATA_ANALYSE_FAILED = LOCAL_ERROR_CODE_BASE + 4;

        // nfc 未读取到任何数据
        public static final int NFC_DATA_EMPTY = LOCAL_ERROR_CODE_BASE + 5;

        // nfc 数据解释失败, nfc 数据被篡改
        public static final int NFC_VERIFY_PACKAGE_FAILED = LOCAL_ERROR_CODE_BASE + 6;

        // nfc 请求服务端校验失败
        public static final int NFC_VERIFY_REQUEST_FAILED = LOCAL_ERROR_CODE_BASE + 7;

        // nfc 校验结果解析失败
        public static final int NFC_VERIFY_PARSE_FAILED = LOCAL_ERROR_CODE_BASE + 8;

        // sdk init 失败, 当前使用的功能尚未初始化
        public static final int NFC_SDK_NOT_INIT = LOCAL_ERROR_CODE_BASE + 9;

        //登录校验失败
        public static final int CHECK_LOGIN_FAIL = 1001;
        //校验 nfc 数据失败
        public static final int CHECK_NFC_DATA_FAIL  = 1002;
        //获取 Figurine 信息失败
        public static final int GET_FIGURINE_INFO_FAIL  = 1003;
        //绑定 nfc 失败
        public static final int BIND_NFC_FAIL  = 1004;
        //请求参数错误
        public static final int PARAM_ERROR  = 1005;
        //无权限
        public static final int NO_PERMISSION  = 1006;
    }
}
