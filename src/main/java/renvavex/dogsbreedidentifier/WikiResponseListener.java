package renvavex.dogsbreedidentifier;

import static renvavex.dogsbreedidentifier.WikipediaActivity.*;

import android.net.Uri;

import com.android.volley.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An extract becomes the breed tree; a langlinks answer leads to the extract in the linked
 * language, or to the languageCode wiki's extract when there is no link.
 */
public class WikiResponseListener implements Response.Listener<JSONObject> {

    private final WikipediaActivity activity;

    public WikiResponseListener(WikipediaActivity activity) {
        this.activity = activity;
    }

    public static JSONObject firstPage(JSONObject response) throws JSONException {
        JSONObject pages = response.getJSONObject("query").getJSONObject("pages");
        return pages.getJSONObject(pages.keys().next());
    }

    @Override
    public void onResponse(JSONObject response) {
        try {
            JSONObject page = firstPage(response);
            if (page.has("extract")) {
                activity.breedsJson = buildSectionTreeFor(activity, page.getString("extract"),
                        getSectionRegex(activity), "\n== ", " ==\n");
                showBreedTree(activity);
                activity.hideLoading();
            } else if (page.has("missing")) {
                activity.onResponseError("No Wikipedia page " + page.optString("title"));
            } else {
                JSONArray links = page.optJSONArray("langlinks");
                JSONObject link = links == null ? null : links.getJSONObject(0);
                String lang = link == null ? getLanguageCode(activity) : link.getString("lang");
                String title = link == null ? activity.breed.wikiTitle : Uri.encode(link.getString("*"));
                requestWiki(activity, getWikiBaseUrl(activity).replace("####", lang)
                        + getExtractQueryPath(activity) + title + getExtractQuerySuffix(activity));
            }
        } catch (JSONException e) {
            activity.onResponseError(e.toString());
        }
    }
}
