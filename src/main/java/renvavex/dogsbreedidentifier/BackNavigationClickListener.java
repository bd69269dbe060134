package renvavex.dogsbreedidentifier;

import android.app.Activity;
import android.view.View;

/**
 * The toolbar's up arrow: leaves the screen.
 */
public class BackNavigationClickListener implements View.OnClickListener {

    private final Activity activity;

    public BackNavigationClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
