package cn.sharesdk.framework;

import android.content.Context;

/**
 * Stand-in for the ShareSDK social-share SDK, which no registry serves. There is nothing to
 * initialise: sharing goes through Android's share chooser (see ShareSdkUtil).
 */
public class ShareSDK {

	public static void initSDK(Context context) {
	}
}
