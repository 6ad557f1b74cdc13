/*
 * Checks that a Volley request added to AppController's queue reaches a local server and delivers
 * its body.
 */
package com.lanlevio.video.downloader.status.saver;

import static org.junit.Assert.assertEquals;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

public class AppControllerTest extends AppTestSupport {

    @Test
    public void aRequestAddedToTheAppQueueGetsTheServersAnswer() throws Exception {
        String base = startServer();
        serve("/config", 200, "text/plain", "ad_type_full=StartApp".getBytes(StandardCharsets.UTF_8));
        AtomicReference<String> answer = new AtomicReference<>();
        AppController.getInstance().addToRequestQueue(
                new StringRequest(Request.Method.GET, base + "/config", answer::set, error -> answer.set("error " + error)), null);
        // Volley delivers answers on the main looper, which waitFor keeps idling until either
        // listener has set a value.
        waitFor(() -> answer.get() != null);
        assertEquals("ad_type_full=StartApp", answer.get());
    }
}
