/*
 * Launches the app's main activity under Robolectric where no Play Store is installed, and checks
 * that a blocking error dialog appears. It waits for the dialog, checks its title and message,
 * shows that Back leaves it open, and shows that OK closes it.
 */
package com.brabezo.VOD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startWithoutPlayStoreShowsBlockingIntegrityError() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.brabezo.VOD");
        Robolectric.buildActivity(MainActivity.class, launch).setup();

        // Polls up to 100 rounds. Each round moves the paused main looper's clock forward 100 ms
        // and sleeps 10 ms of real time, so delayed work can post the dialog. The loop stops once
        // a dialog exists.
        for (int i = 0; i < 100 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        ShadowAlertDialog shadow = shadowOf(dialog);
        assertEquals("error", shadow.getTitle().toString());
        assertEquals("No Play Store app is found on device or not official version is installed."
                + "\n\nThis app can't work without Play Store.", shadow.getMessage().toString());

        // Sends a full Back press, down then up. The dialog must stay open afterwards, so it is
        // expected not to be cancelable.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(dialog.isShowing());

        Button ok = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(View.VISIBLE, ok.getVisibility());
        assertEquals("OK", ok.getText().toString());
        ok.performClick();
        // Runs the dismissal that the click posts to the main looper before checking that the
        // dialog closed.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }
}
