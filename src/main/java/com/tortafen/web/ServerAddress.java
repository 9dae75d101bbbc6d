package com.tortafen.web;

/**
 * The one setting that points the web clients at another server: the system property
 * "naviking.server", a base URL such as http://127.0.0.1:8080. When it is set, a request URL keeps
 * its path and query and takes the scheme, host and port of that base; when it is unset, URLs
 * stay as the code names them.
 */
public class ServerAddress {

	public static final String PROPERTY = "naviking.server";

	public static String rebase(String url) {
		String base = System.getProperty(PROPERTY);
		if (base == null || base.length() == 0 || url == null) {
			return url;
		}
		int hostStart = url.indexOf("://");
		int pathStart = hostStart < 0 ? -1 : url.indexOf('/', hostStart + 3);
		String path = pathStart < 0 ? "/" : url.substring(pathStart);
		return (base.endsWith("/") ? base.substring(0, base.length() - 1) : base) + path;
	}
}
