/*
 * Holds the parsed reply of the version check. The fields have getters but no setters, so a JSON
 * mapper fills them directly, and every value, code and status included, arrives as a string.
 */
package com.milevia.tyt.setting.bean;

/**
 * 版本检查的返回：{"code":"200","data":{"status":"1","url":"...","version":"...","app_version":"..."}}
 */
public class VersionResultBean {

    /**
     * Kept as a string because the reply sends it quoted, as in "200", so compare it with equals
     * and not as a number.
     */
    private String code;
    private DataBean data;

    public String getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        // 1为有新的H5包，需要下载
        private String status;
        // H5包的下载地址
        private String url;
        // H5包的版本
        private String version;
        // 应用的最新版本
        private String app_version;

        public String getStatus() {
            return status;
        }

        public String getUrl() {
            return url;
        }

        public String getVersion() {
            return version;
        }

        public String getApp_version() {
            return app_version;
        }

        @Override
        public String toString() {
            return "DataBean{status=" + status + ", url=" + url + ", version=" + version
                    + ", app_version=" + app_version + "}";
        }
    }
}
