/*
 * Lists the launch-report parameters as enum constants, each a key with a value slot. Enum
 * constants are single shared instances, so a value set with setValue stays visible to every later
 * caller until overwritten. getValues returns all fifteen constants, ID included.
 */
package com.telledex.sdk.statistics.network.config;

public enum p_appLaunched implements NetConfig.NetParam {
    /**
     * Only ID starts with a value, the simple name "p_appLaunched"; every other value stays null
     * until set.
     */
    ID("id", p_appLaunched.class.getSimpleName()),
    ccode("ccode", null),
    model("model", null),
    eid("eid", null),
    appkey("appkey", null),
    versionCode("versionCode", null),
    firstTime("firstTime", null),
    sessionID("sessionID", null),
    startTime("startTime", null),
    resolution("resolution", null),
    osVersion("osVersion", null),
    memo("memo", null),
    lastTimeSessionID("lastTimeSessionID", null),
    lastStartTime("lastStartTime", null),
    lastEndTime("lastEndTime", null);

    private String key;
    private String value;

    private p_appLaunched(String key, String value) {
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
        return p_appLaunched.values();
    }

}
