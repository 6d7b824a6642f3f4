/*
 * Builds request strings for a NetAction, taking key/value pairs from getNetParam and skipping any
 * key named "id". GET actions get a URL with a query string, and other actions get a JSON object
 * body. getParams picks a per-action string builder for the three actions it handles.
 */
package com.telledex.sdk.statistics.network;

import com.telledex.sdk.statistics.network.config.NetConfig.NetAction;
import com.telledex.sdk.statistics.network.config.NetConfig.NetParam;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestParser {

    public static String getUrlOrParams(NetAction action) {
        String urlOrParams = action.getUrl();

        urlOrParams += "?";

        if (action.isGet()) {
            for (NetParam value: getNetParam(action).getValues()) {
                if (!"id".equals(value.getKey())) {
                    urlOrParams += value.getKey() + "=" + value.getValue() + "&";
                }
            }
            // Drops the final character: the trailing "&" after the last pair, or the "?" itself
            // when no pair was added, which leaves the bare URL.
            urlOrParams = urlOrParams.substring(0, urlOrParams.length()-1);
        } else {
            JSONObject post = new JSONObject();
            try {
                for (NetParam value: getNetParam(action).getValues()) {
                    if (!"id".equals(value.getKey())) {
                        post.put(value.getKey(), value.getValue());
                    }
                }
            } catch (JSONException e) {
                // A failed put is only printed, and the partly filled object is still serialized
                // below.
                e.printStackTrace();
            }
            urlOrParams = post.toString();
        }
        return urlOrParams;
    }


    /**
     * Any action outside the three listed cases returns null.
     */
    public static String getParams(NetAction action) {
        String params = null;

        switch (action) {
            case appLaunched:
                params = getLaunchString();
                break;
            case crashReport:
                params = getCrashString();
                break;
            case clicked:
                params = getClickString();
                break;
        }

        return params;

    }

    public static NetParam getNetParam(NetAction action) {
        switch (action) {
        }

        return null;

    }

    private static String getCrashString() {
        return null;
    }

    private static String getClickString() {
        return null;
    }

    private static String getLaunchString() {
        return null;
    }



}
