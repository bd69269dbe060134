package renvavex.dogsbreedidentifier;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * A failed request for a breed's extract goes to onResponseError.
 */
public class ExtractErrorListener implements Response.ErrorListener {

    private final WikipediaActivity activity;

    public ExtractErrorListener(WikipediaActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        activity.onResponseError(String.valueOf(error));
    }
}
