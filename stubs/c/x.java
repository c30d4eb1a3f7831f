// Stand-in for the HTTP client's obfuscated call: hands on to OkHttp's Call.
package c;

import java.io.IOException;

import okhttp3.Call;

public class x {

    private final Call call;

    x(Call call) {
        this.call = call;
    }

    /** Runs the request and blocks for the answer. */
    public aa a() throws IOException {
        return new aa(call.execute());
    }
}
