/*
 * Holds shared constants: a server URL, a Google project id and the key name for a message field.
 */
package com.selrelix.fastlane.wallet.main;

public interface Config {
	/*app server url*/
	public static final String APP_SERVER_URL = "http://192.168.1.17/gcm/gcm.php?shareRegId=1";
	
	/*Google project id*/
	public static final String GOOGLE_PROJECT_ID = "YOUR_GOOGLE_PROJECT_ID";
	
	public static final String MESSAGE_KEY = "message";

}
