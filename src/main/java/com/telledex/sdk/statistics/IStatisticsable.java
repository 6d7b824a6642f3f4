/*
 * Lifecycle and event callbacks that Agent's shared statistics instance implements and its static
 * methods forward to.
 */
package com.telledex.sdk.statistics;

import android.content.Context;

interface IStatisticsable {
    void onStart(Context context);

    void onStop(Context context);

    void onError(Context context);
    
    void onEvent(Context context, int sourceID, String navigation, String sourName,String data);
}
