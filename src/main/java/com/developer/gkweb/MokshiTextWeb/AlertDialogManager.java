/*
 * Builds and shows a dialog with the given title and message. Only whether status is null matters,
 * not its value: a non-null status adds one "OK" button, which closes the dialog, and a null
 * status leaves the dialog with no button.
 */
package com.developer.gkweb.MokshiTextWeb;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class AlertDialogManager {

    public void showAlertDialog(Context context, String title, String message, Boolean status) {
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
 
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
         
        if(status != null)
             alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE,"OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
 
        alertDialog.show();
    }
}
