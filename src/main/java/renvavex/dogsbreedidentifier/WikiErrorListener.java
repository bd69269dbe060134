package renvavex.dogsbreedidentifier;

/**
 * A failed follow-up Wikipedia request (langlinks or fallback extract) goes to onResponseError.
 */
public class WikiErrorListener extends ExtractErrorListener {

    public WikiErrorListener(WikipediaActivity activity) {
        super(activity);
    }
}
