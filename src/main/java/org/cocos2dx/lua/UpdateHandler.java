/*
 * Handles download messages for UpdateService on the handler's thread by updating a single
 * notification with id 0 and stopping the service. Every case overwrites the service's shared
 * stopIntent and contentIntent, and the reused builder keeps earlier settings between messages.
 * Messages with what 1 and 2 report a network or file-creation failure; what 0 offers apkFile for
 * install. Other what values are ignored.
 */
package org.cocos2dx.lua;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.dm.cyzz.qihu.R;

class UpdateHandler extends Handler {

	final UpdateService service;

	UpdateHandler(UpdateService service) {
		this.service = service;
	}


	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
			// network error during download
			case 1:
				service.stopIntent = new Intent(service, AppActivity.class);
				// Request code 0 and flags 0 are reused for each PendingIntent; tapping the
				// failure notification brings up AppActivity.
				service.contentIntent = PendingIntent.getActivity(service, 0, service.stopIntent, 0);
				String network_fail_text = service.getResources().getString(R.string.download_network_faild);
				service.notificationBuilder.setContentIntent(service.contentIntent)
						.setContentTitle(service.getResources().getString(R.string.app_name))
						.setContentText(network_fail_text).setDefaults(Notification.DEFAULT_SOUND);
				Notification notification = service.notificationBuilder.build();
				// Reusing id 0 replaces the notification posted earlier instead of adding a second
				// one.
				service.notificationManager.notify(0, notification);
				service.stopSelf();
				break;
			// file could not be created
			case 2:
				service.stopIntent = new Intent(service, AppActivity.class);
				service.contentIntent = PendingIntent.getActivity(service, 0, service.stopIntent, 0);
				String create_fail_text = service.getResources().getString(R.string.download_craete_faild);
				service.notificationBuilder.setContentIntent(service.contentIntent)
						.setContentTitle(service.getResources().getString(R.string.app_name))
						.setContentText(create_fail_text).setDefaults(Notification.DEFAULT_SOUND);
				Notification n = service.notificationBuilder.build();
				service.notificationManager.notify(0, n);
				service.stopSelf();
				break;
			// download finished
			case 0:
				Uri uri = Uri.fromFile(service.apkFile);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// The apk MIME type lets the system installer take the tap on the finished
				// notification.
				intent.setDataAndType(uri, "application/vnd.android.package-archive");
				service.contentIntent = PendingIntent.getActivity(service, 0, intent, 0);
				service.notificationBuilder.setContentIntent(service.contentIntent).setDefaults(Notification.DEFAULT_SOUND);
				String download_finish_text = UpdateService.apkName + " : " + service.getResources().getString(R.string.download_finish);
				service.notificationBuilder.setContentTitle(service.getResources().getString(R.string.app_name)).setContentText(download_finish_text);
                Notification n2 = service.notificationBuilder.build();
				service.notificationManager.notify(0, n2);
				// Unlike the failure cases, success stops the service through stopService with an
				// explicit intent for UpdateService.
				service.stopIntent = new Intent(service, UpdateService.class);
				service.stopService(service.stopIntent);
				break;
		}
	}
}
