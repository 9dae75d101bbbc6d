package com.tortafen.utility;

/**
 * FormatUtil's date formats under the name the trip code uses.
 */
public class DateUtil extends FormatUtil {
}
