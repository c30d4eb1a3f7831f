// Stand-in for the HTTP client's obfuscated response body: hands on to OkHttp's ResponseBody.
package c;

import java.io.IOException;

import okhttp3.ResponseBody;

public class ab {

    private final ResponseBody body;

    ab(ResponseBody body) {
        this.body = body;
    }

    /** The body as text. */
    public String e() throws IOException {
        return body.string();
    }
}
