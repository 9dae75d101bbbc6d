package com.tortafen.utility;

/**
 * Receives UnZipUtils' extraction progress in percent.
 */
public interface UnZipCB {
	void UnZipCB(int percentage);
}
