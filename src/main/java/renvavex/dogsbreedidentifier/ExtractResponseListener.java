package renvavex.dogsbreedidentifier;

import static renvavex.dogsbreedidentifier.WikipediaActivity.*;

import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The extract from the device language's wiki; when it has no such page, asks the languageCode
 * wiki for the title's link to that language.
 */
public class ExtractResponseListener implements Response.Listener<JSONObject> {

    private final WikipediaActivity activity;
    private final String lang;
    private final String wikiTitle;

    public ExtractResponseListener(WikipediaActivity activity, String lang, String wikiTitle) {
        this.activity = activity;
        this.lang = lang;
        this.wikiTitle = wikiTitle;
    }

    @Override
    public void onResponse(JSONObject response) {
        try {
            if (WikiResponseListener.firstPage(response).has("missing")) {
                requestWiki(activity, getWikiBaseUrl(activity).replace("####", getLanguageCode(activity))
                        + getLangLinksQueryPath(activity) + wikiTitle + getLangLinksQuerySuffix(activity) + lang);
            } else {
                new WikiResponseListener(activity).onResponse(response);
            }
        } catch (JSONException e) {
            activity.onResponseError(e.toString());
        }
    }
}
