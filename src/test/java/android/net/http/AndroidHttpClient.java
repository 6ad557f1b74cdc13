/*
 * Stand-in for the platform's AndroidHttpClient, which android-all 35 (the test host) no longer has:
 * Volley.newRequestQueue names it on its path for API levels below 9, never taken here, and the
 * JVM's verifier wants the class. Test code only.
 */
package android.net.http;

import org.apache.http.client.HttpClient;

public abstract class AndroidHttpClient implements HttpClient {
}
