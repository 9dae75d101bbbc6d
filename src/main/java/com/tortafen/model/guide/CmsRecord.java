/*
 * Empty common supertype that CmsMessage and EventBase both extend.
 */
package com.tortafen.model.guide;

public class CmsRecord {

}
