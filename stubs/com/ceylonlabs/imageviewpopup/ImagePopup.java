// Replacement for the ImagePopup library, which no registry here serves: a dialog that shows the
// drawable, full screen when asked, closed by a tap on the image when asked.
package com.ceylonlabs.imageviewpopup;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class ImagePopup {

    private final Context context;
    private Drawable drawable;
    private boolean imageOnClickClose;
    private boolean fullScreen;

    public ImagePopup(Context context) {
        this.context = context;
    }

    public void initiatePopup(Drawable drawable) {
        this.drawable = drawable;
    }

    public void setImageOnClickClose(boolean imageOnClickClose) {
        this.imageOnClickClose = imageOnClickClose;
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    public void viewPopup() {
        Dialog dialog = new Dialog(context, fullScreen
                ? android.R.style.Theme_Black_NoTitleBar_Fullscreen : android.R.style.Theme_Dialog);
        ImageView image = new ImageView(context);
        image.setImageDrawable(drawable);
        image.setOnClickListener(imageOnClickClose ? view -> dialog.dismiss() : null);
        dialog.setContentView(image);
        dialog.show();
    }
}
