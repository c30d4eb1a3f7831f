// Stand-in for the HTTP client's obfuscated request body: hands on to OkHttp's RequestBody.
package c;

import okhttp3.RequestBody;

public class z {

    final RequestBody body;

    private z(RequestBody body) {
        this.body = body;
    }

    /** Makes a body of the given media type from text. */
    public static z a(u type, String content) {
        return new z(RequestBody.create(type.type, content));
    }
}
