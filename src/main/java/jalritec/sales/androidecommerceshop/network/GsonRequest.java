/*
 * Sends one Volley request whose form parameters come from the map given at construction. It
 * decodes the reply body as UTF-8 JSON into the requested class and hands the object to the
 * success listener. A body that Gson cannot parse goes to the error listener as a ParseError.
 * Volley calls getParams, parseNetworkResponse and deliverResponse in that order.
 */
package jalritec.sales.androidecommerceshop.network;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * A Volley request that posts form parameters and parses the JSON answer into clazz with Gson.
 */
public class GsonRequest<T> extends Request<T> {
    /**
     * Each request builds its own Gson, so no parser state is shared between requests.
     */
    private final Gson gson = new Gson();
    private final Class<T> clazz;
    private final Map<String, String> params;
    private final Response.Listener<T> listener;

    public GsonRequest(int method, String url, Class<T> clazz, Map<String, String> params,
                       Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.clazz = clazz;
        this.params = params;
        this.listener = listener;
    }

    @Override
    protected Map<String, String> getParams() {
        // Volley builds the form body from this map. If the map is null, the request carries no
        // body.
        return params;
    }

    @Override
    protected void deliverResponse(T response) {
        // Volley calls this on the main thread, so the listener may touch views.
        listener.onResponse(response);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // Always decoded as UTF-8, whatever charset the Content-Type header names.
            String json = new String(response.data, StandardCharsets.UTF_8);
            // Cache headers are parsed from the reply, so Volley's cache follows what the server
            // sends.
            return Response.success(gson.fromJson(json, clazz), HttpHeaderParser.parseCacheHeaders(response));
        } catch (JsonSyntaxException e) {
            // A malformed body becomes a ParseError for the error listener, and the success
            // listener is not called.
            return Response.error(new ParseError(e));
        }
    }
}
