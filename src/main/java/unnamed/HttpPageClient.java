package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the session's config page through {@link PageFetcher} (url + extra, through the set
 * proxy when a session runs) and hands the JSON answer to the callback on the main thread.
 */
public final class HttpPageClient implements PageFetcher.Listener {

    public interface Callback {
        void onFailure(String s);

        void setCookie(String accessKey, String userApi);

        void clearCookies();

        void finish();
    }

    private final PageFetcher fetcher;
    private final Callback callback;

    public HttpPageClient(String url, String extra, String mode, boolean running, Callback callback) {
        this.callback = callback;
        this.fetcher = new PageFetcher(url + extra, mode, running, this);
    }

    public void start() {
        fetcher.start();
    }

    public void close() {
        fetcher.cancel();
    }

    @Override
    public void onSuccess(String html) {
        JSONObject answer;
        try {
            answer = new JSONObject(html);
        } catch (JSONException e) {
            callback.onFailure(html);
            return;
        }
        if (!answer.has("accessKey")) {
            callback.finish();
        } else if (answer.optString("accessKey").isEmpty()) {
            callback.clearCookies();
        } else {
            callback.setCookie(answer.optString("accessKey"), answer.optString("userApi"));
        }
    }

    @Override
    public void onFailure(String info) {
        callback.onFailure(info);
    }
}
