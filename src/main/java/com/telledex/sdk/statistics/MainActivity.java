/*
 * Activity wired to the statistics Agent: it installs the crash handler, reports start and stop
 * with the application context, and raises an exception during creation.
 */
package com.telledex.sdk.statistics;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;

public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Placed before error(3,0) so that the handler is installed when the integer division by
        // zero in error throws ArithmeticException.
        Agent.onError(this);
        setContentView(R.layout.activity_main);
        error(3,0);
    }
    
    void error(int a ,int b){
        int c = a /b ;
    }

    
    @Override
    protected void onStart() {
        Agent.onStart(getApplicationContext());
        super.onStart();
    }
    
    @Override
    protected void onStop() {
        Agent.onStop(getApplicationContext());
        super.onStop();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_main, menu);
        return true;
    }
}
