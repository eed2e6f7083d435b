/*
 * Holds one static client together with the token it was built from. init rebuilds the client only
 * when there is none yet or the token has changed. getClient throws until init has run, and
 * clearClient makes the next init build a fresh client.
 */
package com.pritara.CalendarCore.settings.DropBoxApi;

import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.v2.DbxClientV2;

/**
 * One Dropbox client for the app, made from the stored token.
 */
public class DropboxClientFactory {

	private static DbxClientV2 sDbxClient;
	private static String sToken;

	public static void init(String accessToken) {
		if (sDbxClient == null || !accessToken.equals(sToken)) {
			DbxRequestConfig requestConfig = DbxRequestConfig.newBuilder("dropbox/java-tutorial").build();
			sDbxClient = new DbxClientV2(requestConfig, accessToken);
			sToken = accessToken;
		}
	}

	public static DbxClientV2 getClient() {
		if (sDbxClient == null) {
			throw new IllegalStateException("Client not initialized.");
		}
		return sDbxClient;
	}

	public static void clearClient() {
		sDbxClient = null;
		sToken = null;
	}
}
