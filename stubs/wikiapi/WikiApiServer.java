// Replacement for Wikipedia's API (api.php?action=query), which can't be reached here: a server on
// 127.0.0.1 that answers prop=extracts and prop=langlinks, in the API's JSON shape, from article
// files <folder>/<lang>/<Title>.txt. An article's lines "[[lang:Title]]" are its language links, the
// rest is its extract; a title with no file is a "missing" page.
package wikiapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers each request on the loopback address from a local article file, taking the language from
 * the first path segment and the title from the query string.
 */
public class WikiApiServer {

    private final File folder;
    private final HttpServer server;

    public WikiApiServer(File folder) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::answer);
        server.start();
    }

    /** The base URL for WikipediaActivity.wikiBaseUrl. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/####";
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
            String[] parts = pair.split("=", 2);
            query.put(parts[0], parts.length > 1 ? URLDecoder.decode(parts[1], "UTF-8") : "");
        }
        String title = query.get("titles").replace('_', ' ');
        String lang = exchange.getRequestURI().getPath().split("/")[1];
        File article = new File(folder, lang + "/" + title.replace(' ', '_') + ".txt");
        byte[] body;
        try {
            JSONObject page = new JSONObject().put("title", title);
            StringBuilder extract = new StringBuilder();
            JSONArray links = new JSONArray();
            String linkStart = "[[" + query.get("lllang") + ":";
            for (String line : article.isFile() ? Files.readAllLines(article.toPath()) : Collections.<String>emptyList()) {
                if (!line.startsWith("[[")) {
                    extract.append(line).append('\n');
                } else if (line.startsWith(linkStart)) {
                    links.put(new JSONObject().put("lang", query.get("lllang"))
                            .put("*", line.substring(linkStart.length(), line.length() - 2)));
                }
            }
            if (!article.isFile()) {
                page.put("missing", "");
            } else if ("extracts".equals(query.get("prop"))) {
                page.put("extract", extract.toString().trim());
            } else if (links.length() > 0) {
                page.put("langlinks", links);
            }
            // Each found page gets the fixed id "1", unlike Wikipedia, which gives the article's
            // real page id.
            JSONObject pages = new JSONObject().put(article.isFile() ? "1" : "-1", page);
            body = new JSONObject().put("query", new JSONObject().put("pages", pages)).toString()
                    .getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            throw new IOException(e);
        }
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
