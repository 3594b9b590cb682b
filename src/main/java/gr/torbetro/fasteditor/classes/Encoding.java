/*
 * Maps between list positions, charset names and Charset objects, and re-reads text as if its
 * bytes were in another charset. Each lookup method builds a fresh HashMap on every call and
 * returns null for any key it lacks. listIndexToCharset and stringToCharset list the same charsets
 * in the same order, so a list position and a name can be matched through either one, and
 * charsetToString goes back from a Charset to the display name that stringToCharset accepts.
 */
package gr.torbetro.fasteditor.classes;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

public class Encoding {

    /**
     * The string is encoded to bytes with fromCharset and those bytes are decoded as toCharset, so
     * the result is the text that would have been shown had the bytes been read in the other
     * charset; for example "é" encoded as UTF-8 gives two bytes, which decoded as ISO-8859-1
     * become the two characters "Ã©".
     */
    public static String setEncoding(String fileContentString, Charset fromCharset, Charset toCharset) throws UnsupportedEncodingException {

        return new String(fileContentString.getBytes(fromCharset), toCharset);
    }

    public static Charset listIndexToCharset(int index) {
        // key starts at 0 and each put takes the next value, so the fifteen puts get keys 0 to 14
        // in listing order; both index 9 and index 11 give ISO-8859-2.
        int key = 0;

        HashMap<Integer, Charset> hashMap = new HashMap<>();
        hashMap.put(key++, StandardCharsets.UTF_8);
        hashMap.put(key++,StandardCharsets.UTF_16);
        hashMap.put(key++,StandardCharsets.UTF_16BE);
        hashMap.put(key++,StandardCharsets.UTF_16LE);
        hashMap.put(key++,Charset.forName("UTF-32"));
        hashMap.put(key++,Charset.forName("UTF-32BE"));
        hashMap.put(key++,Charset.forName("UTF-32LE"));
        hashMap.put(key++,Charset.forName("ISO-8859-6"));
        hashMap.put(key++,Charset.forName("Windows-1256"));
        hashMap.put(key++,Charset.forName("ISO-8859-2"));
        hashMap.put(key++,Charset.forName("Windows-1250"));
        hashMap.put(key++,Charset.forName("ISO-8859-2"));
        hashMap.put(key++,Charset.forName("ISO-8859-7"));
        hashMap.put(key++,Charset.forName("Windows-1253"));
        hashMap.put(key++,StandardCharsets.ISO_8859_1);

        // An index outside 0 to 14, negative included, is not a key and returns null.
        return hashMap.get(index);

    }

    public static String charsetToString(Charset charset) {

        // Charset equality goes by canonical name, so the second ISO-8859-2 put replaces the first
        // with the same value and the map ends with fourteen entries.
        HashMap<Charset, String> charsetHashMap = new HashMap<>();
        charsetHashMap.put(StandardCharsets.UTF_8,"UTF-8");
        charsetHashMap.put(StandardCharsets.UTF_16,"UTF-16");
        charsetHashMap.put(StandardCharsets.UTF_16BE,"UTF-16BE");
        charsetHashMap.put(StandardCharsets.UTF_16LE,"UTF-16LE");
        charsetHashMap.put(Charset.forName("UTF-32"),"UTF-32");
        charsetHashMap.put(Charset.forName("UTF-32BE"),"UTF-32BE");
        charsetHashMap.put(Charset.forName("UTF-32LE"),"UTF-32LE");
        charsetHashMap.put(Charset.forName("ISO-8859-6"),"ISO-8859-6");
        charsetHashMap.put(Charset.forName("Windows-1256"),"Windows-1256");
        charsetHashMap.put(Charset.forName("ISO-8859-2"),"ISO-8859-2");
        charsetHashMap.put(Charset.forName("Windows-1250"),"Windows-1250");
        charsetHashMap.put(Charset.forName("ISO-8859-2"),"ISO-8859-2");
        charsetHashMap.put(Charset.forName("ISO-8859-7"),"ISO-8859-7");
        charsetHashMap.put(Charset.forName("Windows-1253"),"Windows-1253");
        charsetHashMap.put(StandardCharsets.ISO_8859_1,"ISO-8859-1");

        // A Charset not listed above, or null, returns null.
        return charsetHashMap.get(charset);

    }

    public static Charset stringToCharset(String name) {

        // Keys match exactly, case included, so "utf-8" returns null even though Charset.forName
        // would accept it.
        HashMap<String,Charset> responseHashMap = new HashMap<>();
        responseHashMap.put("UTF-8",StandardCharsets.UTF_8);
        responseHashMap.put("UTF-16",StandardCharsets.UTF_16);
        responseHashMap.put("UTF-16BE",StandardCharsets.UTF_16BE);
        responseHashMap.put("UTF-16LE",StandardCharsets.UTF_16LE);
        responseHashMap.put("UTF-32",Charset.forName("UTF-32"));
        responseHashMap.put("UTF-32BE",Charset.forName("UTF-32BE"));
        responseHashMap.put("UTF-32LE",Charset.forName("UTF-32LE"));
        responseHashMap.put("ISO-8859-6",Charset.forName("ISO-8859-6"));
        responseHashMap.put("Windows-1256",Charset.forName("Windows-1256"));
        responseHashMap.put("ISO-8859-2",Charset.forName("ISO-8859-2"));
        responseHashMap.put("Windows-1250",Charset.forName("Windows-1250"));
        // Same key as the earlier ISO-8859-2 entry; the put replaces it with an equal value.
        responseHashMap.put("ISO-8859-2",Charset.forName("ISO-8859-2"));
        responseHashMap.put("ISO-8859-7",Charset.forName("ISO-8859-7"));
        responseHashMap.put("Windows-1253",Charset.forName("Windows-1253"));
        responseHashMap.put("ISO-8859-1",StandardCharsets.ISO_8859_1);

        return responseHashMap.get(name);
    }
}
