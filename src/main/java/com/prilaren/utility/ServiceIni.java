/*
 * Parses a text listing into a map that keeps insertion order and is keyed by zero-based entry
 * index. The first line gives the number of entries. Each following line holds an ein-file name
 * and a local name separated by the first tab, stored as an EinData pair. parse reads exactly that
 * many lines, then closes the reader; a malformed line raises InvalidIniFormatException through
 * parseError. mNumLocal keeps the declared count, which getVaule returns.
 */
package com.prilaren.utility;

import com.prilaren.debug.Debug;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.Reader;
import java.util.LinkedHashMap;

public class ServiceIni extends LinkedHashMap<Integer,ServiceIni.EinData>
{
	private static final String TAG = "ServiceIni";
	private static final long serialVersionUID = 1L;

	private static final char SECTION_BEGIN = '[';
	private static final char SECTION_END = ']';
	private static final String COMMENTS = ";#";
	
	public int mNumLocal = 0;

	public ServiceIni() {
		
	}

    @SuppressWarnings("static-access")
	public ServiceIni(InputStreamReader r) throws IOException {
        this();
        load(r);
    }

    public void load(InputStreamReader r) throws IOException {
        parse(r);
    }
    
    public int getVaule() {
    	return mNumLocal; 
    }

    protected void parse(Reader r) throws IOException {
    	int line = 0;
    	LineNumberReader reader = new LineNumberReader(r);
    	try {
    	// Integer.valueOf throws NumberFormatException when the first line is missing or not a
    	// number.
    	mNumLocal = Integer.valueOf(reader.readLine());
        while (line < mNumLocal) {
            String line1 = reader.readLine();
            if (line1 != null) {
                line1 = line1.trim();
            }
            if (line1 == null || line1.length() == 0) {
            	Debug.d(TAG,"line1.length() == 0");
                parseError(line1, line + 1);
            }
            int i=0;
            // Scans for the first tab; if the last character is reached without finding one,
            // parseError throws. Because the line was trimmed, it can neither start nor end with a
            // tab.
            while(line1.charAt(i) != '\t') {
            	if(i == line1.length()-1)
            		parseError(line1, line+1);
            	i++;
            }
            if(line1.charAt(i) == '\t') {
            	Debug.d(TAG, "line1.charAt("+i+") = '\\t'");
            	String strEinFile = line1.substring(0, i).trim();
            	// The local name is everything after the first tab, including any further tabs,
            	// and it is not trimmed.
            	String strLocalName = line1.substring(i+1, line1.length());
                Debug.d(TAG, "line = "+line+", strEinFile = "+strEinFile+", strLocalName = "+strLocalName);
                put(line, new EinData(strLocalName, strEinFile));
            }
            line++;
        }
    	} finally {
        // Closes the caller's reader once parsing ends, whether or not it succeeded.
        r.close();
    	}
    }

    protected void parseError(String line, int lineno) throws InvalidIniFormatException {
        throw new InvalidIniFormatException("parse error (at line: " + lineno + "): " + line);
    }

    /**
     * An inner class rather than a static one, so each instance holds a reference to the
     * ServiceIni that created it.
     */
    public class EinData{
    	private static final long serialVersionUID = 1L;
    	private String mLocal;
    	private String mEinFile;
    	
    	public EinData(String local, String einfile)
    	{
    		this.mLocal = local;
    		this.mEinFile = einfile;
    	}
    	public String getLocal() {
    		return mLocal;
    	}
    	public String getEinFile() {
    		return mEinFile;
    	}
    }

}
