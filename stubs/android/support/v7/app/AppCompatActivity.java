// Stand-in for the support library's AppCompatActivity, which no registry here serves: it hands on
// to the framework's Activity.
package android.support.v7.app;

import android.app.Activity;
import android.support.v7.widget.Toolbar;

public class AppCompatActivity extends Activity {

    public void setSupportActionBar(Toolbar toolbar) {
        // Sets the framework action bar rather than a support action bar as the library does.
        setActionBar(toolbar);
    }
}
