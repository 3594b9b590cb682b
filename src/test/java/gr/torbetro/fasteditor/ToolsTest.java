/*
 * Covers three drawer tools on an open editor: inserting the date and time at the cursor, jumping
 * to a line, and loading text from a URL. The URL test serves replies from a local HttpServer and
 * polls until the editor text changes or a toast appears, because the text arrives after the call
 * returns.
 */
package gr.torbetro.fasteditor;

import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ToolsTest extends EditorTestBase {

    @Test
    public void insertsTheDateAndTimeAtTheCursor() throws Exception {
        EditText editor = newFile("[]");
        editor.setSelection(1);
        nav(R.id.nav_insert_datetime);
        String text = editor.getText().toString();
        assertTrue(text.startsWith("[") && text.endsWith("]"));
        // The inserted text must parse with the default locale's date-time format and lie within
        // one minute (60000 ms) of now.
        Date inserted = DateFormat.getDateTimeInstance().parse(text.substring(1, text.length() - 1));
        assertTrue(Math.abs(new Date().getTime() - inserted.getTime()) < 60000);
    }

    @Test
    public void goToLineMovesTheCursorOrRefusesTheNumber() {
        EditText editor = newFile("one\ntwo\nthree");
        nav(R.id.nav_go_to_line);
        answer("3");
        assertEquals(8, editor.getSelectionStart());
        nav(R.id.nav_go_to_line);
        answer("4");
        assertEquals("Give a line number from 1 to 3", ShadowToast.getTextOfLatestToast());
        nav(R.id.nav_go_to_line);
        // An empty answer leaves the cursor at 8; two toasts are counted across all three answers,
        // one of them the refusal of 4.
        answer("");
        assertEquals(8, editor.getSelectionStart());
        assertEquals(2, ShadowToast.shownToastCount());
    }

    /**
     * Polls up to 500 times, 10 ms apart (about 5 s), running main-thread work each round; it
     * stops early on the expected text or any toast and never fails by itself.
     */
    private void waitFor(String what) throws InterruptedException {
        for (int i = 0; i < 500 && !what.equals(editor().getText().toString()) && ShadowToast.shownToastCount() == 0; i++) {
            Thread.sleep(10);
            idle();
        }
    }

    @Test
    public void getsTextFromUrlOrSaysWhyNot() throws Exception {
        // Port 0 lets the system pick a free port, read back below to build the address.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/text", exchange -> {
            // The Greek letters take two bytes each in UTF-8, so the editor matching them shows
            // the body was decoded as UTF-8.
            byte[] body = "ΑΒΓ\nline".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String address = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            newFile("");
            nav(R.id.nav_get_text_from_url);
            answer(address + "/text");
            waitFor("ΑΒΓ\nline");
            assertEquals("ΑΒΓ\nline", editor().getText().toString());

            nav(R.id.nav_get_text_from_url);
            // No context serves /missing, so the server answers 404 and the app should report the
            // failure in a toast.
            answer(address + "/missing");
            waitFor("");
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Can't get text from URL"));
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }
}
