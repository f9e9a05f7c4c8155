/*
 * Builds and shows a one-button alert dialog with the given title, body, button label and
 * listeners. The context must be able to host a dialog; MainActivity passes itself.
 */
package com.brabezo.VOD.utilities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class Util {
    public  static void  showAlert(Context context,String alertTitle,String alertbody,String okTitle, DialogInterface.OnClickListener alertListener, DialogInterface.OnKeyListener keylistener){

        AlertDialog.Builder ad = new AlertDialog.Builder(context);
        ad.setTitle(alertTitle);
        ad.setMessage(alertbody);
        // Back presses and taps outside cannot dismiss the dialog. It closes only through the
        // positive button, or through whatever keylistener does.
        ad.setCancelable(false);
        ad.setOnKeyListener(keylistener);
        ad.setPositiveButton(
                okTitle,
                alertListener
        );
        // The builder is consumed here, and show() displays the dialog at once. It must run on the
        // UI thread.
        AlertDialog alertDialog = ad.create();
        alertDialog.show();
    }


}
