/*
 * Builds Android plain-text share intents carrying a subject and message, sent either through the
 * system chooser or aimed directly at a WhatsApp activity. The two send methods are independent
 * static calls that need only a live Activity. isWhatsappInstalled lets a caller check for the
 * package before choosing a route. An enum tags the two routes with the integer codes 0 and 1.
 */
package com.meltenia.mycampervan.tools.sharing;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.widget.Toast;

import java.util.List;

public class Sharinator {

	 public enum ProviderTypeEnum {
	     WHATSAPP(0),
	     OTHERS(1);
	     private Integer providerType;
	     
	     ProviderTypeEnum(Integer providerType){
	    	 this.providerType = providerType;
	     }
	     
	     public Integer getProviderType() {
	    	 return providerType;
	     }
	   }
	 
	public static void sendOtherChannelsMessage(Activity activity, String subject, String message) {
		Intent intent = new Intent();
		
		intent.setAction(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, message);
		intent.setType("text/plain");
		// The chooser uses the subject as its title and lets the user pick any app that accepts
		// text/plain.
		activity.startActivity(Intent.createChooser(intent, subject));
	}

	public static boolean isWhatsappInstalled(Activity activity) {
		PackageManager pm = activity.getPackageManager();
		boolean installed = false;
		try {
			// Only whether this succeeds or throws NameNotFoundException matters; the returned
			// info is discarded.
			pm.getPackageInfo("com.whatsapp", PackageManager.GET_ACTIVITIES);
			installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			installed = false;
		}
		return installed;
	}

	public static void sendWhatsAppMessage(Activity activity, String subject, String message) {
		Intent whatsappIntent = new Intent(Intent.ACTION_SEND);
		whatsappIntent.setType("text/plain");
		whatsappIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		whatsappIntent.putExtra(Intent.EXTRA_TEXT, message);
		boolean isWhatsappAvailable = false;
		PackageManager pm = activity.getApplicationContext().getPackageManager();
		List<ResolveInfo> resInfo = pm.queryIntentActivities(whatsappIntent, 0);
		// Target the first WhatsApp activity that can handle the share intent
		for (ResolveInfo info : resInfo) {
			// startsWith also matches any package whose name merely begins with "com.whatsapp",
			// and the first match in resolver order wins.
			if (info.activityInfo.packageName.startsWith("com.whatsapp")) {
				ComponentName comp = new ComponentName(info.activityInfo.applicationInfo.packageName, info.activityInfo.name);
				whatsappIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				// setFlags replaces any flags already on the intent rather than adding to them.
				whatsappIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
				whatsappIntent.setComponent(comp);
				isWhatsappAvailable = true;
				break;
			}
		}
		if (isWhatsappAvailable) {
			activity.startActivity(whatsappIntent);
		} else {
			// Reached when no resolved activity matches, including when the query returns an empty
			// list.
			Toast.makeText(activity, "Not Whatsapp installed", Toast.LENGTH_SHORT).show();
		}
	}

}
