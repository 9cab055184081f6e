package simplecalc.calculator;

import android.app.Application;
import android.util.Log;

public class MyApplication extends Application {

    private boolean mTracking;

    // Usage tracking stays on the device: it starts once per process and is written to the log.
    public void startTracking() {

        // The flag stops later calls in the same process from logging the start again.
        if (!mTracking) {
            mTracking = true;
            Log.v("Tracking", "Usage tracking started");
        }
    }
}
