/*
 * Keeps one process-wide test mode and maps a mode to a request parameter string. The setters
 * change the mode, and getParam reads it and passes it to getParamForMode. In that method,
 * needEncode only decides whether the value 1 is wrapped in quotes.
 */
package com.dortefen.loginsdk.login.network.factory;

/**
 * 测试环境参数的切换与获取
 */
public class TestEnvironment {
    public static final int MODE_OFF = 0;                   // 关闭

    public static final int MODE_TEST = 1;                  // 云端测试环境
    public static final int MODE_TEST_LOCAL = 2;            // 本地测试环境
    public static final int MODE_SANDBOX = 3;               // 沙箱环境

    /**
     * Starts as MODE_TEST, so getParam returns a test parameter until a setter changes the mode.
     */
    private static int mode = MODE_TEST;

    public synchronized static String getParam(boolean needEncode) {
        return getParamForMode(needEncode, mode);
    }

    /**
     * @return 对应模式的参数，关闭或未知模式时为null
     */
    public synchronized static String getParamForMode(boolean needEncode, int mode) {
        // The mode argument shadows the field, so any mode can be looked up without changing the
        // current one. For example, MODE_SANDBOX gives sandbox="1" with needEncode true and
        // sandbox=1 with it false.
        switch (mode) {
            case MODE_TEST: return needEncode ?
                "test-104202=\"1\"" :
                "test-104202=1";

            case MODE_TEST_LOCAL:
                return needEncode
                 ? "test-19216812032=\"1\"" :
                "test-19216812032=1";

            case MODE_SANDBOX:
                return needEncode ? "sandbox=\"1\"" : "sandbox=1";

            case MODE_OFF:
            default:
                return null;
        }
    }

    public static void setModeOff() {
        mode = MODE_OFF;
    }

    public static void setModeTest() {
        mode = MODE_TEST;
    }

    public static void setModeTestLocal() {
        mode = MODE_TEST_LOCAL;
    }

    public static void setModeSandbox() {
        mode = MODE_SANDBOX;
    }

    public static int getMode() {
        return mode;
    }
}
