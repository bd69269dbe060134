package renvavex.dogsbreedidentifier;

import android.app.Dialog;
import android.view.View;

/**
 * Retry in the photo dialog: closes it, back to the camera preview.
 */
public class RetryPhotoClickListener implements View.OnClickListener {

    private final Dialog dialog;

    public RetryPhotoClickListener(MainActivity activity, Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
