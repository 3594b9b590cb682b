package gr.torbetro.fasteditor;

import org.junit.Test;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

public class EncodingTest extends EditorTestBase {

    private static final int UTF_16 = 1;
    private static final int WINDOWS_1253 = 13;
    private static final int ISO_8859_1 = 14;

    private File open(String text, Charset charset) throws Exception {
        return openFile("text.txt", text.getBytes(charset));
    }

    @Test
    public void encodingReadsTheTextAnewInTheChosenCharset() throws Exception {
        open("é", StandardCharsets.UTF_8);
        choose(R.id.nav_encode_in, ISO_8859_1);
        assertEquals("Ã©", editor().getText().toString());
        assertEquals(StandardCharsets.ISO_8859_1, tab().fileEncoding);
        assertEquals(StandardCharsets.UTF_8, tab().previousFileEncoding);
        assertEquals("Encoding: ISO-8859-1", navTitle(R.id.nav_encode_in));
    }

    @Test
    public void convertKeepsTheTextAndSavesItInTheChosenCharset() throws Exception {
        File file = open("é", StandardCharsets.UTF_8);
        choose(R.id.nav_convert_encoding_to, UTF_16);
        assertEquals("é", editor().getText().toString());
        assertEquals("Encoding: UTF-16", navTitle(R.id.nav_encode_in));
        menu(R.id.save);
        assertArrayEquals("é".getBytes(StandardCharsets.UTF_16), Files.readAllBytes(file.toPath()));
    }

    @Test
    public void reloadReadsTheFileAgainInTheChosenCharset() throws Exception {
        open("Καλημέρα", Charset.forName("Windows-1253"));
        choose(R.id.nav_reload_in_encoding, WINDOWS_1253);
        assertEquals("Καλημέρα", editor().getText().toString());
        assertEquals("Καλημέρα", tab().fileContentString);
        assertEquals("Encoding: Windows-1253", navTitle(R.id.nav_encode_in));
    }
}
