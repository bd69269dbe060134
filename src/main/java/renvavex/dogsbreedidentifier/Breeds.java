package renvavex.dogsbreedidentifier;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import renvavex.dogsbreedsidentifier.R;

/**
 * Helpers over the breed list (ids are positions in breed_names).
 */
public class Breeds {

    /** The breed's picture, drawable breed_<id>. */
    public static Bitmap getImage(Context context, int id) {
        Resources resources = context.getResources();
        return BitmapFactory.decodeResource(resources,
                resources.getIdentifier("breed_" + id, "drawable", context.getPackageName()));
    }

    /** The breed's Wikipedia title. */
    public static String getWikiTitle(Context context, int id) {
        return context.getResources().getStringArray(R.array.breed_names)[id].replace(' ', '_');
    }

    /** The breed's name shown for its Wikipedia title. */
    public static String getName(Context context, String wikiTitle) {
        return wikiTitle.replace('_', ' ');
    }
}
