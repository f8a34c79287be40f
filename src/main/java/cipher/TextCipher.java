package cipher;

import android.content.Context;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * The encoding of the built-in descriptions: MARKER followed by the Base64 of the UTF-8 text XOR-ed with the word's
 * title. Text without the marker was not encoded and is returned as it is.
 */
public class TextCipher {
    public static final String MARKER = "~x1:";

    public TextCipher(Context context) {
    }

    public String decrypt(String title, String text) {
        if (text == null || !text.startsWith(MARKER)) return text;
        try {
            byte[] data = Base64.decode(text.substring(MARKER.length()), Base64.NO_WRAP);
            return new String(xor(key(title), data), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return text;
        }
    }

    public String transform(String title, String text) {
        return decrypt(title, text);
    }

    private static byte[] key(String title) {
        String key = title == null || title.isEmpty() ? "dictionary" : title;
        return key.getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] xor(byte[] key, byte[] data) {
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) out[i] = (byte) (data[i] ^ key[i % key.length]);
        return out;
    }
}
