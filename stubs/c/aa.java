// Stand-in for the HTTP client's obfuscated response: hands on to OkHttp's Response.
package c;

import httpclient.HttpResponse;
import okhttp3.Response;

public class aa extends HttpResponse {

    aa(Response response) {
        super(response);
    }

    /** The HTTP status. */
    public int b() {
        return code();
    }

    /** The body. */
    public ab f() {
        return new ab(body());
    }
}
