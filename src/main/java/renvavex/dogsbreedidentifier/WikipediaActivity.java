package renvavex.dogsbreedidentifier;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.MobileAds;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ceylonlabs.imageviewpopup.ImagePopup;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import renvavex.dogsbreedidentifier.librarys.treeview.TreeElement;
import renvavex.dogsbreedidentifier.librarys.treeview.TreeNode;
import renvavex.dogsbreedidentifier.librarys.treeview.TreeViewAdapter;
import renvavex.dogsbreedidentifier.librarys.volley.VolleyHelper;
import renvavex.dogsbreedidentifier.model.Breed;
import renvavex.dogsbreedsidentifier.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import org.apache.commons.lang3.StringUtils;

/**
 * Shows one breed: its image, its name and its Wikipedia article as an expandable tree of
 * sections. The breed comes in the "com.renvavex.BREED" extra, and a missing extra fails at
 * breed.id.
 */
public class WikipediaActivity extends AppCompatActivity
        implements ActivityCompat.OnRequestPermissionsResultCallback, View.OnClickListener {

    // INICIO - SETTINGS

    /**
     * Website language.
     */
    public String languageCode = "en";

    /**
     * Website url requests.
     */
    public String wikiBaseUrl = "https://####.wikipedia.org";

    /**
     * Look for a link Titles query base path.
     */
    public String langLinksQueryPath =
            "/w/api.php?action=query&format=json&origin=*&prop=langlinks&titles=";

    /**
     * Look for a link Titles query suffix.
     */
    public String langLinksQuerySuffix = "&utf8=1&llprop=url&lllang=";

    /**
     * Obtain Extract by Titles query base path.
     */
    public String extractQueryPath =
            "/w/api.php?action=query&format=json&origin=*&uselang=user&prop=extracts&list=&titles=";

    /**
     * Obtain Extract by Titles query suffix.
     */
    public String extractQuerySuffix = "&redirects=1&utf8=1&explaintext=1&exsectionformat=wiki";

    /**
     * Splitting section by identi H2.
     */
    public String sectionRegex = "\\n={2}\\s([^={2}]*[^={2}]*)\\s\\={2}\\n";

    /**
     * Splitting subsection by identi H3.
     */
    public String subsectionRegex = "\\n={3}\\s([^={3}]*[^={3}]*)\\s\\={3}\\n";

    // FIN - SETTINGS

    public JSONArray breedsJson;

    // Listview for breeds domain
    public ListView listView;

    public ImagePopup fullScreenImageViewer;

    // Volley
    public RequestQueue requestQueue;

    public List<TreeNode> breedTree;

    public Breed breed;

    public VolleyHelper volleyHelper;

    /**
     * Build the breed tree from the sections JSON and show it in the list view.
     *
     * @param activity The activity holding the sections JSON.
     */
    public static void showBreedTree(WikipediaActivity activity) {
        // The tree is rebuilt from scratch from breedsJson on each call. Roots have no parent and
        // level 0.
        activity.listView = activity.findViewById(R.id.listView1);
        activity.breedTree = new ArrayList<>();
        LayoutInflater flater = LayoutInflater.from(activity);
        activity.addTreeNodes(activity.breedsJson.toString(), null, flater, 0);
        TreeViewAdapter adapter = new TreeViewAdapter(activity.breedTree);
        activity.listView.setAdapter(adapter);
        activity.listView.setOnItemClickListener(new BreedTreeItemClickListener(activity));
    }

    /**
     * Method to add the request to the network queue.
     *
     * @param req The request to be added.
     */
    public void addToRequestQueue(Request<?> req) {
        if (req == null) {
            return;
        }
        // Falls back to the shared helper's queue if none has been set yet.
        if (requestQueue == null) {
            requestQueue = volleyHelper.requestQueue;
        }

        // The timeout is 10 * 6000 = 60000 ms, with up to 3 retries. A backoff multiplier of 1.0
        // keeps each retry at the same 60 s.
        req.setRetryPolicy(new DefaultRetryPolicy(10 * 6000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Show ProgressBar when performing a request
        this.showLoading();
        requestQueue.add(req);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wikipedia_activity);

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.INTERNET) !=
                PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.INTERNET)) {

                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        1);
            }
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        toolbar.setNavigationOnClickListener(new BackNavigationClickListener(this));

        // Get the intent that started this activity
        Intent intent = getIntent();
        breed = (Breed) intent.getSerializableExtra("com.renvavex.BREED");

        // Imagen de la raza
        ImageView iv_breed_image = findViewById(R.id.iv_breed_image);
        Bitmap breedImgThumbnail = Breeds.getImage(getApplicationContext(), breed.id);
        iv_breed_image.setImageBitmap(breedImgThumbnail);
        iv_breed_image.setOnClickListener(this);

        // Nombre de la raza
        TextView tv_wikipedia_breed = findViewById(R.id.tv_wikipedia_breed);
        String wikipediaBreedName = Breeds.getWikiTitle(this, breed.id);
        tv_wikipedia_breed.setText(Breeds.getName(this, wikipediaBreedName));

        // Create the shared helper on first use
        // One helper is shared across activities. It is built with the application context so it
        // does not hold on to this activity.
        if (VolleyHelper.instance == null) {
            VolleyHelper.instance = new VolleyHelper(getApplicationContext());
        }
        volleyHelper = VolleyHelper.instance;
        requestQueue = volleyHelper.requestQueue;

        fullScreenImageViewer = new ImagePopup(this);

        // Admob variables
        MobileAds.initialize(this, getResources().getString(R.string.admob_app_id));
        AdView mAdView = findViewById(R.id.adViewGraphic);
        AdRequest adRequest =
                new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        /*
        Get breeds tree using race name.
         */

        String wikiTitle = breed.wikiTitle;
        String lang = Locale.getDefault().getLanguage();

        String url =
                wikiBaseUrl.replace("####", lang) + extractQueryPath + wikiTitle + extractQuerySuffix;
        JsonObjectRequest jsonRequestExtract =
                new JsonObjectRequest(
                        Request.Method.GET, url, null,
                        new ExtractResponseListener(this, lang, wikiTitle),
                        new ExtractErrorListener(this));

        this.addToRequestQueue(jsonRequestExtract);

    }

    /**
     * Get the child breed JSON.
     *
     * @param extract      The extract obtain in the Wikipedia query.
     * @param regex        The regex to split the text.
     * @param patternStart The start divider.
     * @param patternEnd   The final divider.
     * @return The child breed JSON.
     * @throws JSONException The exception in case of data does not match the expected.
     */
    public final JSONArray buildSectionTree(String extract, String regex, String patternStart,
                                            String patternEnd) throws JSONException {
        // Output shape: [{title, children:[...]}], where a leaf has an empty children array and
        // its title holds body text. An empty extract gives an empty array.
        JSONArray resultJSON = new JSONArray();
        if (extract.length() > 0) {

            // Split into sections
            String[] sectionsExtract = extract.split(regex);
            // Section titles
            String[] sections = StringUtils.substringsBetween(extract, patternStart, patternEnd);

            // Titles + Introduction (text start)
            if (sectionsExtract.length == sections.length + 1) {
                JSONObject introTitle = new JSONObject();
                JSONObject introChild = new JSONObject();
                introTitle.put("title", getResources().getString(R.string.introduction));
                introChild.put("title", sectionsExtract[0]);
                introChild.put("children", new JSONArray());
                introTitle.put("children", new JSONArray().put(introChild));
                resultJSON.put(introTitle);

                for (int j = 0; j < sections.length; j++) {
                    // A body that still contains level-3 headings is split again with the
                    // subsection regex, giving one more tree level. Otherwise the body becomes a
                    // single leaf.
                    if (StringUtils.substringsBetween(sectionsExtract[j + 1], "\n=== ", " ===\n") != null) {
                        JSONArray child = buildSectionTree(sectionsExtract[j + 1], subsectionRegex,
                                "\n=== ", " ===\n");

                        JSONObject object = new JSONObject();
                        object.put("title", sections[j]);
                        object.put("children", child);

                        resultJSON.put(object);

                    } else {
                        // Object json
                        JSONObject object = new JSONObject();
                        JSONObject objectSub = new JSONObject();
                        object.put("title", sections[j]);
                        objectSub.put("title", sectionsExtract[j + 1]);
                        objectSub.put("children", new JSONArray());
                        object.put("children", new JSONArray().put(objectSub));
                        resultJSON.put(object);
                    }
                }
            } else if (sectionsExtract.length == sections.length) {
                for (int j = 0; j < sections.length; j++) {
                    // Object json
                    JSONObject object = new JSONObject();
                    JSONObject objectSub = new JSONObject();
                    object.put("title", sections[j]);
                    objectSub.put("title", sectionsExtract[j]);
                    objectSub.put("children", new JSONArray());
                    object.put("children", new JSONArray().put(objectSub));
                    resultJSON.put(object);
                }
            }

        } else {
            Log.e("JLAG JSON hijo", "SIN RESULTADO");
        }
        return resultJSON;
    }

    /**
     * Recursive Function --> Traverse a JSON and construct the breed tree.
     *
     * @param json        The JSON that has the tree.
     * @param parent      The parent of the node in the tree.
     * @param flater      The LayoutInflater object generated by the Layout.
     * @param levelNumber The level of the node in the tree.
     */
    public final void addTreeNodes(String json, TreeNode parent, LayoutInflater flater,
                                   int levelNumber) {
        // Depth-first, pre-order: each node is added to breedTree before its children. The flat
        // list therefore lists a parent directly above its subtree, and the level grows by one per
        // depth.
        TreeNode curNode;
        JSONObject curNodeRaw;
        JSONArray tempJSON;
        try {
            tempJSON = new JSONArray(json);
            for (int i = 0; i < tempJSON.length(); i++) {
                curNodeRaw = tempJSON.getJSONObject(i);
                JSONArray cn = curNodeRaw.getJSONArray("children");

                int childNumber = cn.length();
                String title = curNodeRaw.getString("title");
                // A node with no children is a leaf, which is where the body text of a section
                // sits.
                boolean isLeaf = childNumber <= 0;

                curNode = new TreeNode(new TreeElement(title), parent,
                        new BreedNodeViewBinder(this, flater, isLeaf, levelNumber));
                breedTree.add(curNode);

                // Children are passed as a serialized string and parsed again on each recursion.
                if (childNumber > 0)
                    this.addTreeNodes(curNodeRaw.getJSONArray("children").toString(), curNode, flater,
                            levelNumber + 1);
            }
        } catch (Exception e) {
        }

    }

    public static String getWikiBaseUrl(WikipediaActivity activity) {
        return activity.wikiBaseUrl;
    }

    public static JSONArray buildSectionTreeFor(WikipediaActivity activity, String extract, String regex,
                                                String patternStart, String patternEnd)
            throws JSONException {
        return activity.buildSectionTree(extract, regex, patternStart, patternEnd);
    }

    public static void requestWiki(WikipediaActivity activity, String url) {
        activity.enqueueWikiRequest(url);
    }

    public static String getExtractQueryPath(WikipediaActivity activity) {
        return activity.extractQueryPath;
    }

    public static String getExtractQuerySuffix(WikipediaActivity activity) {
        return activity.extractQuerySuffix;
    }

    public static String getLanguageCode(WikipediaActivity activity) {
        return activity.languageCode;
    }

    public static String getLangLinksQueryPath(WikipediaActivity activity) {
        return activity.langLinksQueryPath;
    }

    public static String getLangLinksQuerySuffix(WikipediaActivity activity) {
        return activity.langLinksQuerySuffix;
    }

    public static ListView getListView(WikipediaActivity activity) {
        return activity.listView;
    }

    public static String getSectionRegex(WikipediaActivity activity) {
        return activity.sectionRegex;
    }

    /**
     * Request JsonObjectRequest to OnlineSearch.
     *
     * @param url Url wikipedia request.
     */
    public final void enqueueWikiRequest(String url) {
        JsonObjectRequest jsonRequest =
                new JsonObjectRequest(Request.Method.GET, url, null,
                        new WikiResponseListener(this),
                        new WikiErrorListener(this));

        this.addToRequestQueue(jsonRequest);
    }

    /**
     * Client's error callback when performing a request with Volley.
     *
     * @param error Volley error.
     */
    public void onResponseError(String error) {
        // Hides the progress indicator that addToRequestQueue showed, then logs the message.
        setProgressBarIndeterminateVisibility(false);
        Log.e("JLAG JSON ERROR", error);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_breed_image) {
            ImageView imageView = (ImageView) view;
            // Opens the breed image full screen, and a tap on it closes the popup.
            fullScreenImageViewer.initiatePopup(imageView.getDrawable());
            fullScreenImageViewer.setImageOnClickClose(true);
            fullScreenImageViewer.setFullScreen(true);
            fullScreenImageViewer.viewPopup();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[],
                                           int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0) {
                    int grantResult = grantResults[0];
                }
            }
        }
    }

    /**
     * Hide the progress bar.
     */
    public void hideLoading() {
        setProgressBarIndeterminateVisibility(false);
    }

    /**
     * Display the progress bar.
     */
    public void showLoading() {
        setProgressBarIndeterminateVisibility(true);
    }

}
