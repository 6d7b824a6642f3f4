/*
 * Holds the network settings of the statistics SDK: the NetAction endpoints, the ErrorInfo codes
 * and the interfaces that describe a request. Each endpoint pairs a full URL with an isGet flag.
 * Request parameters are supplied through NetParam implementations such as the p_ enums, whose
 * getValues hands over every key of one request. ErrorInfo implements NetStatus, so a failure is
 * reported as a numeric code plus a readable description.
 */
package com.telledex.sdk.statistics.network.config;

/**
 * 网络配置定义
 */
public class NetConfig {

    private static final String URL_HTTPS = "https://api.statsvc.example/tvos/api/tvservice/";
    private static final String URL_HTTP = "http://sdk-report.statsvc.example:9080/sdk/";

    /**
     * 网络操作接口
     */
    public interface Action {
        /**
         * 获取操作Url
         */
        public String getUrl();

        /**
         * 是否为Get 方法
         */
        public boolean isGet();
    }

    /**
     * 网络枚举配置
     */
    public enum NetAction implements Action {
        /**
         * Every action here is built on URL_HTTP and passes false for isGet, so all three report
         * as non-GET requests; appLaunched, for example, resolves to URL_HTTP followed by
         * "appLaunched".
         */
        appLaunched(false, URL_HTTP + "appLaunched"), 
        clicked(false, URL_HTTP + "clicked"),
        crashReport(false, URL_HTTP + "crashReport");

        private String url;
        private boolean isGet;

        /**
         * 网络操作枚举
         * 
         * @param isGet 是否为get 方法
         * @param url 操作的url
         */
        private NetAction(boolean isGet, String url) {
            this.url = url;
            this.isGet = isGet;
        }

        @Override
        public String getUrl() {
            return url;
        }

        @Override
        public boolean isGet() {
            return isGet;
        }

    }

    /**
     * Each constant fixes one code and one description when the enum is created; getErrorCode and
     * getErrorDesc only return them.
     */
    public enum ErrorInfo implements NetStatus {
        NETWORK(-1, "网络错误"),
        PARSE_EPT(-2, "解析异常"),
        UNKNOWN(-3, "未知错误"),
        TIMEOUT(-4, "请求超时"),
        ACCOUNT_EXIST(1402, "用户名已经存在"),
        INAVAID_NAME_OR_PASS(2401, "无效的用户名或者密码");

        private int code;
        private String description;

        private ErrorInfo(int errorCode, String description) {
            this.code = errorCode;
            this.description = description;
        }

        @Override
        public int getErrorCode() {
            return code;
        }

        @Override
        public String getErrorDesc() {
            return description;
        }
    }

    /**
     * 网络请求返回的状态码
     */
    public interface NetStatus {

        /**
         * 获取错误码
         */
        public int getErrorCode();

        /**
         * 获取错误描述内容
         */
        public String getErrorDesc();
    }

    /**
     * 网络请求参数接口
     *
     */
    public interface NetParam {

        /**
         * 获取参数key
         */
        public String getKey();

        /**
         * 获取参数值
         */
        public String getValue();

        /**
         * 设置参数值
         */
        public void setValue(String value);

        /**
         * 获取该网络参数定义的所有参数值
         */
        public NetParam[] getValues();
    }
}
