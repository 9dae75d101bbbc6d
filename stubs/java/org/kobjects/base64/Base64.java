// Replacement for the unserved kobjects Base64 helper (shipped with ksoap2): decodes Base64 text, ignoring line breaks.
package org.kobjects.base64;

/**
 * Decodes Base64 text such as the images the SOAP services send; characters outside the Base64
 * alphabet (line breaks, spaces) are skipped.
 */
public class Base64 {

    public static byte[] decode(String text) {
        return java.util.Base64.getMimeDecoder().decode(text);
    }
}
