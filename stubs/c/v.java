// Stand-in for the HTTP client's obfuscated client: hands on to OkHttp's OkHttpClient.
package c;

import okhttp3.OkHttpClient;

public class v {

    private final OkHttpClient client = new OkHttpClient();

    public x newCall(y request) {
        return new x(client.newCall(request.request));
    }
}
