// Stand-in for Capacitor's BridgeActivity, which is served as no Maven artifact. It hosts no web
// bridge: MainActivity only uses the Activity lifecycle (onCreate, onResume, onSaveInstanceState).
package com.getcapacitor;

import android.app.Activity;

public class BridgeActivity extends Activity {
}
