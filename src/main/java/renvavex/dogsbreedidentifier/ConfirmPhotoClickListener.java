package renvavex.dogsbreedidentifier;

import android.app.Dialog;
import android.view.View;

/**
 * Confirm in the photo dialog: closes it and sends the photo to be analysed.
 */
public class ConfirmPhotoClickListener implements View.OnClickListener {

    private final MainActivity activity;
    private final Dialog dialog;
    private final String picturePath;

    public ConfirmPhotoClickListener(MainActivity activity, Dialog dialog, String picturePath) {
        this.activity = activity;
        this.dialog = dialog;
        this.picturePath = picturePath;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        MainActivity.openLoadingActivity(activity, picturePath);
    }
}
