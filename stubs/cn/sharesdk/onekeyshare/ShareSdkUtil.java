package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for ShareSDK's one-key share helper, which no registry serves: it hands the share
 * text (the money saved and the order's link) to Android's share chooser.
 */
public class ShareSdkUtil {
	private Context context;

	public ShareSdkUtil(Context context) {
		this.context = context;
	}

	public void showShare(int money, String url) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_TEXT, "我在洗衣服务下单，节省了" + money + "元！" + url);
		Intent chooser = Intent.createChooser(send, "分享");
		chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(chooser);
	}
}
