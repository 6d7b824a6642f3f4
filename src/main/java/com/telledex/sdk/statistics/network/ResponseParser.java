/*
 * Turns a response body into a result object chosen by NetAction. Each of the three handled
 * actions parses the body as a JSON object and returns its "statusCode" field as a string.
 */
package com.telledex.sdk.statistics.network;

import com.telledex.sdk.statistics.network.config.NetConfig.NetAction;
import com.telledex.sdk.statistics.utils.LogCat;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseParser {

    /**
     * Unlisted actions leave ret null, which ApiTask reports as a NETWORK error. A body that is
     * not a JSON object throws JSONException, which the callers map to PARSE_EPT.
     */
    public static Object parse(NetAction netAction, String result) throws JSONException {

        LogCat.d("ResponseParse", result);
        
        Object ret = null;
        switch (netAction) {
            case appLaunched:
            	ret = parseAppLaunched(result);
                break;
            case clicked:
            	ret = parseClicked(result);
                break;
            case crashReport:
                ret = parseCrashReport(result);
                break;
        }
        return ret;
    }

    /**
     * optString returns "" when statusCode is absent, so such a reply still reaches onSuccess with
     * an empty string. A numeric value comes back as its text, so 200 becomes "200".
     */
    private static Object parseAppLaunched(String result) throws JSONException{
    	JSONObject object = new JSONObject(result);
    	return object.optString("statusCode");
    }
    
    private static Object parseClicked(String result) throws JSONException{
    	JSONObject object = new JSONObject(result);
    	return object.optString("statusCode");
    }
    
    private static Object parseCrashReport(String result) throws JSONException{
    	JSONObject object = new JSONObject(result);
    	return object.optString("statusCode");
    }
    

}
