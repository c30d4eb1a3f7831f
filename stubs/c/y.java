// Stand-in for the HTTP client's obfuscated request and its builder: hands on to OkHttp's Request.
package c;

import okhttp3.Request;

public class y {

    final Request request;

    private y(Request request) {
        this.request = request;
    }

    public static class a_2 {

        private final Request.Builder builder = new Request.Builder();

        /** Sets the address. */
        public a_2 a(String url) {
            builder.url(url);
            return this;
        }

        /** Makes it a POST of the given body. */
        public a_2 a(z body) {
            builder.post(body.body);
            return this;
        }

        /** Builds the request. */
        public y a() {
            return new y(builder.build());
        }
    }
}
