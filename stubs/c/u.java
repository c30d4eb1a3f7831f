// Stand-in for the HTTP client's obfuscated media type: hands on to OkHttp's MediaType.
package c;

import okhttp3.MediaType;

public class u {

    final MediaType type;

    private u(MediaType type) {
        this.type = type;
    }

    /** Parses a media type such as "application/json; charset=utf-8". */
    public static u a(String mediaType) {
        return new u(MediaType.get(mediaType));
    }
}
