/* Stand-in for the JPush client (a push service, not rebuilt): the activity base it offers. */
package cn.jpush.android.api;

import android.app.Activity;

public class InstrumentedActivity extends Activity {
}
