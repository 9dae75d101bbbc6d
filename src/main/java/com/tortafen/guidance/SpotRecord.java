/*
 * Parses one comma-separated spot line into a name, a code decoded from the fourth field and an
 * optional sixth field as extra.
 */
package com.tortafen.guidance;

public class SpotRecord {
    String name;
    int code;
    int extra;

    public SpotRecord() {
    }

    public SpotRecord(String data) {
        // extra stays -1, which hasExtra reads as absent, unless exactly six fields are present.
        extra = -1;
        String[] parts = data.split(",");
        // With fewer than four fields, the record keeps name null and code 0.
        if (parts == null || parts.length < 4)
            return;
        name = parts[0];
        code = decodeCode(parts[3], 0);
        if (parts.length == 6) {
            // A non-numeric sixth field throws NumberFormatException out of the constructor.
            extra = Integer.parseInt(parts[5]);
        }
    }

    public int getCode() {
        return code;
    }

    public int getExtra() {
        return extra;
    }

    public boolean hasExtra() {
        return extra >= 0;
    }

    /**
     * Decodes four characters starting at offset, each worth 6 bits
     * (0-9, A-Z, a-z map to 0-61).
     */
    public static int decodeCode(String text, int offset) {
        int spotCode = 0;
        int digitVal;
        for (int i = 0; i < 4; i++) {
            // text must hold at least offset+4 characters, and characters outside the three ranges
            // add 0 after the shift. For example, "00A1" gives 10*64+1 = 641.
            int ch = text.charAt(i + offset);
            spotCode <<= 6;
            if (ch >= '0' && ch <= '9') {
                digitVal = ch - '0';
                spotCode += digitVal;
            } else if (ch >= 'A' && ch <= 'Z') {
                digitVal = ch - 'A';
                spotCode += digitVal + 10;
            } else if (ch >= 'a' && ch <= 'z') {
                digitVal = ch - 'a';
                spotCode += digitVal + 36;
            }
        }
        return spotCode;
    }
}
