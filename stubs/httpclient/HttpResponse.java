// Stand-in for the HTTP client's response type: hands on to OkHttp's Response.
package httpclient;

import okhttp3.Response;
import okhttp3.ResponseBody;

public class HttpResponse {

    protected final Response response;

    public HttpResponse(Response response) {
        this.response = response;
    }

    public int code() {
        return response.code();
    }

    public ResponseBody body() {
        return response.body();
    }
}
