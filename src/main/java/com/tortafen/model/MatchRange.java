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
			// If matched is absent, indexOf returns -1 and the range is left empty.
			int index = content.indexOf(matched);
			if (index < 0) {
				return;
			}
			startIndex = index;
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
