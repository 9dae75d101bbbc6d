package com.tortafen.model;

/**
 * Both indexes at 0 marks the range as empty, so a zero-length match at the start also counts as
 * empty.
 */
public class MatchRange {
	
	public int startIndex = 0;
	public int endIndex = 0;

	public MatchRange() {
		
	}
	
	public MatchRange(String content) {
		if (content == null) {
			return;
		}
		this.startIndex = 0;
		this.endIndex = content.length();
	}
	
	public MatchRange(String content, String matched) {
		if (matched == null) {
			return;
		}
		try {
			// If matched is absent, indexOf returns -1 and the end becomes length - 1. For
			// example, "abc" gives -1..2, which isNotEmpty reports as non-empty.
			startIndex = content.indexOf(matched);
			endIndex = startIndex + matched.length();
		} catch (Exception e) {
			//content or matched parameters can't be null
			e.printStackTrace();
		}
	}
	
	public boolean isEmpty() {
		return startIndex == 0 && endIndex == 0;
	}
	
	public boolean isNotEmpty() {
		return startIndex != 0 || endIndex != 0;
	}
}
