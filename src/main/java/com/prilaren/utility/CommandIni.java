/*
 * Parses INI-style text into an ordered map from section name to the list of raw command lines
 * under that section. The constructor that takes a reader loads it at once. parse trims each line,
 * skips blank and comment lines, and opens a new Section on each bracketed header. Every other
 * line is appended to the current section, and InvalidIniFormatException is thrown for a malformed
 * or empty header, or for text before the first header.
 */
package com.prilaren.utility;

import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.LinkedHashMap;

public class CommandIni extends LinkedHashMap<String, CommandIni.Section> {
    /**
     * Either character, when it is the first character of a trimmed line, marks that line as a
     * comment.
     */
    private final static String COMMENTS = ";#";
    private final static char SECTION_BEGIN = '[';
    private final static char SECTION_END = ']';

    private final static long serialVersionUID = 1;


    public CommandIni() {
        super();
    }

    public CommandIni(InputStreamReader reader) throws IOException {
        this();
        load(reader);
    }

    public void load(InputStreamReader reader) throws IOException {
        parse(reader);
    }

    protected void parse(Reader in) throws IOException {
        String line;
        String section = null;
        Section sec = null;

        LineNumberReader reader = new LineNumberReader(in);
        try {

        // Each line is trimmed before any check, so indented comments and headers are still
        // recognised; for example, the line "  [ net ] " yields the section name "net".
        for (line = reader.readLine(); line != null; line = reader.readLine()) {
            line = line.trim();

            // skip empty line
            if (line.length() == 0) {
                continue;
            }

            //skip comment lines
            if (COMMENTS.indexOf(line.charAt(0)) >= 0) {
                continue;
            }

            if (line.charAt(0) == SECTION_BEGIN) {
                if (line.charAt(line.length() - 1) != SECTION_END)
                    parseError(line, reader.getLineNumber());
                section = line.substring(1, line.length() - 1).trim();
                if (TextUtils.isEmpty(section)) {
                    parseError(line, reader.getLineNumber());
                }
                // A repeated header name replaces the earlier Section in the map but keeps its
                // original position in iteration order, so commands collected under the first
                // occurrence are dropped.
                sec = addSection(section);
            } else {
                if (section == null) {
                    parseError(line, reader.getLineNumber());
                }
                line = line.trim();
                if (TextUtils.isEmpty(line))
                    continue;
                // The whole trimmed line is stored as one command; no key=value splitting is done.
                addCommand(sec, line);
            }
        }

        } finally {
            // Closes the caller's reader once parsing ends, whether or not it succeeds.
            in.close();
        }
    }

    protected void parseError(String line, int lineNumber) throws InvalidIniFormatException {
        throw new InvalidIniFormatException("parse error (at line: " + lineNumber + "): " + line);
    }

    protected Section addSection(String section) {
        Section sec = new Section(section);
        put(section, sec);
        return sec;
    }

    protected void addCommand(Section sec, String cmd) {
        if (sec == null) {
            return;
        }
        sec.add(cmd);
    }

    public class Section extends ArrayList<String> {
        private final static long serialVersionUID = 1;
        private String mName;

        public Section(String name) {
            mName = name;
        }

        public String getName() {
            return mName;
        }
    }
}
