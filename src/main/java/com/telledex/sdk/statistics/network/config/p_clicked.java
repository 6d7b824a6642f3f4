/*
 * Lists the click-event parameters as enum constants, each a key with a value slot shared by every
 * caller, so a setValue lasts until overwritten; getValues returns all twelve constants.
 */
package com.telledex.sdk.statistics.network.config;

/**
 * 点击事件接口请求的参数
 * 
 */
public enum p_clicked implements NetConfig.NetParam {
    /**
     * ID alone is preset, to "p_clicked"; the other values stay null until set.
     */
    ID("id", p_clicked.class.getSimpleName()),
    ccode("ccode", null),
    model("model", null),
    eid("eid", null),
    appkey("appkey", null),
    versionCode("versionCode", null),
    firstTime("firstTime", null),
    sessionID("sessionID", null),
    navigation("navigation", null),
    sourceID("sourceID", null),
    sourceName("sourceName",null),
    data("data",null);

    private String key;
    private String value;

    private p_clicked(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    @Override
    public NetConfig.NetParam[] getValues() {
        return p_clicked.values();
    }

}
