// The old support library's ContextCompat, as RatingDialog calls it, handed on to its AndroidX twin.
package android.support.v4.content;

import android.content.Context;

public class ContextCompat {

    public static int getColor(Context context, int id) {
        return androidx.core.content.ContextCompat.getColor(context, id);
    }
}
