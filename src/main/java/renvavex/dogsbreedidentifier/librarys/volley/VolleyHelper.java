package renvavex.dogsbreedidentifier.librarys.volley;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Holds the one Volley request queue that the activities share.
 */
public class VolleyHelper {

    public static VolleyHelper instance;

    public RequestQueue requestQueue;

    public VolleyHelper(Context context) {
        requestQueue = Volley.newRequestQueue(context);
    }
}
