package unnamed;

import java.util.Base64;

final class TextUtil {

    /** The bytes of base64 text as XML property lists hold data (line breaks and spaces allowed). */
    static byte[] decodeBase64(String text) {
        return Base64.getMimeDecoder().decode(text.trim());
    }
}
