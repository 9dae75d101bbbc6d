package com.tortafen.utility;

/**
 * NaviTypeHelper (edition checks such as PremiumCheck) under the name some files use.
 */
public class AppFeatures extends NaviTypeHelper {
}
