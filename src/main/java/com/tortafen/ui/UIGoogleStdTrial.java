package com.tortafen.ui;

/**
 * The trial screen of navi types 50 and 1005, under the name the licence flow opens it by.
 */
public class UIGoogleStdTrial extends UIGoogleStdStartUse {
}
