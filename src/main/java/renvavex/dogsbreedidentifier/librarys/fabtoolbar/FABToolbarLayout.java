package renvavex.dogsbreedidentifier.librarys.fabtoolbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import renvavex.dogsbreedsidentifier.R;

/**
 * Holds a FAB (fabtoolbar_fab) and a toolbar (fabtoolbar_toolbar): show() turns the FAB into the
 * toolbar, hide() turns it back.
 */
public class FABToolbarLayout extends FrameLayout {

    public FABToolbarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void show() {
        showFab(false);
    }

    public void hide() {
        showFab(true);
    }

    public boolean isFab() {
        return findViewById(R.id.fabtoolbar_fab).getVisibility() == VISIBLE;
    }

    private void showFab(boolean fab) {
        findViewById(R.id.fabtoolbar_fab).setVisibility(fab ? VISIBLE : GONE);
        findViewById(R.id.fabtoolbar_toolbar).setVisibility(fab ? GONE : VISIBLE);
    }
}
