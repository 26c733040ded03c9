/*
 * Downloads an update APK into a folder on external storage on a background thread and reports
 * progress in a single notification. A partly downloaded file is resumed with an HTTP range
 * request. onStartCommand reads apkName, url and md5 from the start intent into static fields,
 * resolves the target file, posts the first notification, and starts a DownloadTask only when the
 * path can be used. DownloadTask skips the network when an existing file already matches the MD5;
 * otherwise it calls downloadFile, checks the MD5 and sends a result code to the handler.
 * downloadFile shares notificationBuilder, contentIntent and notificationManager with
 * onStartCommand, so those must be set before the task starts.
 */
package org.cocos2dx.lua;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;

import com.dm.cyzz.qihu.R;

import org.app.util.Md5Util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateService extends Service
{

    /**
     * The three static values below are filled from the start intent in onStartCommand. Because
     * they are static, each new start replaces them.
     */
    private static String downloadUrl = "";

    private static String md5Hash = "";

    static String apkName = "";

    /**
     * Only a default: onStartCommand replaces it with the package name plus ".apk" before the
     * folder is resolved.
     */
    private static String apkDirName = "update_apk";

    /**
     * apkDir and apkFile stay null unless external storage is mounted. apkFile is also null when
     * apkName resolves outside apkDir. A null in either means no download runs.
     */
    private File apkDir = null;

    File apkFile = null;

    NotificationManager notificationManager = null;

    NotificationCompat.Builder notificationBuilder = null;

	Intent stopIntent = null;

    PendingIntent contentIntent = null;

    /**
     * Receives the single result message from DownloadTask: what 0 for success, 1 for a failed
     * download or check, and 2 when the file cannot be created.
     */
    private Handler handler = new UpdateHandler(this);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Compares canonical paths, so ".." and symbolic links are resolved first. A trailing
     * separator is added so that a sibling such as update_apk2 does not count as inside
     * update_apk. For example, the name "../x.apk" resolves outside the folder and gives false. An
     * IOException also gives false.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

	@Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        apkName = intent.getStringExtra("apkName");
        downloadUrl = intent.getStringExtra("url");
        md5Hash = intent.getStringExtra("md5");
        // The folder is named after the package plus ".apk"; a package a.b gives a folder a.b.apk
        // in external storage.
        apkDirName = getPackageName() + ".apk";

        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            apkDir = new File(Environment.getExternalStorageDirectory(), apkDirName);
            apkFile = new File(apkDir.getPath(), apkName);
            // An apkName that escapes the folder clears apkFile and then takes the same failure
            // path as missing storage.
            if (!isInsideDir(apkDir, apkFile)) {
                apkFile = null;
            }
        }

        // Here isMounted means that a usable target file exists, not only that storage is mounted.
        boolean isMounted = apkDir != null && apkFile != null;

        // 创建 通知管理
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationBuilder = new NotificationCompat.Builder(this);

        Resources rsc = getResources();
        Intent intent2 = new Intent(Intent.ACTION_VIEW);
        // An intent with no data, set later as the tap action on the progress notifications.
        contentIntent = PendingIntent.getActivity(this, 0, intent2, 0);

        notificationBuilder
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.icon))
                .setSmallIcon(R.drawable.icon_n)
                .setColor(Color.parseColor("#000000"));

        //设置状态栏的显示的信息
        notificationBuilder.setTicker(rsc.getString(R.string.download_tickerText));
        String downloadDefaultText =  rsc.getString(R.string.download_default_text);

        // When mounted, the text starts at 0% with the file name. Otherwise the create-failed
        // message is shown and no download follows.
        if (isMounted) {
            downloadDefaultText = rsc.getString(R.string.download_ing_1) + "\n" + apkName + " : 0%";
        } else {
            downloadDefaultText = rsc.getString(R.string.download_craete_faild);
        }
        notificationBuilder.setContentTitle(rsc.getString(R.string.app_name));
        notificationBuilder.setContentText(downloadDefaultText);
        Notification notification = notificationBuilder.build();
        //将定义好的状态栏 发送给系统
        notificationManager.notify(0, notification);

        // Without a usable file the service stops itself at once, and the failure notification
        // posted above remains.
        if (isMounted) {
            new Thread(new DownloadTask()).start();
        } else {
			stopIntent = new Intent(this, UpdateService.class);
			stopService(stopIntent);
		}

        // With START_NOT_STICKY the system does not recreate this service if the process is
        // killed.
        return Service.START_NOT_STICKY;
    }

    class DownloadTask implements Runnable {

        /**
         * One Message is taken when the task is built and sent exactly once, on whichever exit
         * path is reached.
         */
        Message message = handler.obtainMessage();

        public void run() {

            // 0 is the success code, and the failure paths below overwrite it before sending.
            message.what = 0;
            try {

                if (!apkDir.exists()) {
                    apkDir.mkdirs();
                }

                // A new empty file is created so that downloadFile starts at length 0. If creation
                // fails, code 2 is reported.
                if (!apkFile.exists()) {
                    if (!apkFile.createNewFile()) {
                        message.what = 2;
                        handler.sendMessage(message);
                        return;
                    }
                } else {
                    // An existing file whose MD5 matches is treated as complete and reported as
                    // success with no request. A mismatch falls through, and the download resumes
                    // from the file's current length.
                    String md5 = Md5Util.fileMd5(apkFile);
                    if (md5Hash.equals(md5)) {
                        //已下载文件
                        handler.sendMessage(message);
                        return;
                    }
                }
                // Success needs a non-empty file whose MD5 equals the one from the intent.
                if (downloadFile(downloadUrl, apkFile) > 0 && md5Hash.equals(Md5Util.fileMd5(apkFile))) {
                    handler.sendMessage(message);
                } else {
                    // A bad result is deleted so the next attempt starts from empty instead of
                    // resuming the same bytes.
                    apkFile.delete();
                    message.what = 1;
                    handler.sendMessage(message);
                }
            } catch (Exception e) {
                e.printStackTrace();
                message.what = 1;
                handler.sendMessage(message);
            }
        }
    }

    /**
     * Continues writing from the file's current length when the server honours the range, or
     * rewrites the file when the server sends the whole body, updating the shared notification as
     * bytes arrive. Returns the file length after the copy, which DownloadTask only checks for
     * being above zero. A 404 throws, and any other code except 206 is treated as a full body.
     */
    public long downloadFile(String url, File file) throws Exception
    {

        long realLen = 0;
        int percent = 0;
        int oldPercent = 0;
        // Bytes already on disk, which also serve as the resume offset.
        long fileLen = file.length();
        URL myurl = new URL(url);
        HttpURLConnection conn = null;
        InputStream is = null;
        RandomAccessFile out = null;
        try
        {

            conn = (HttpURLConnection) myurl.openConnection();
            conn.setRequestProperty("User-Agent", "PacificHttpClient");
            //RANGE FOR RESUME
            if(fileLen >0){
                conn.setRequestProperty("RANGE", "bytes=" + fileLen + "-");
            }
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(20000);
            realLen =  conn.getContentLength();
            // The total is this response's length plus what is on disk: 300 bytes on disk and a
            // 206 reply of 700 gives 1000.
            realLen = realLen + fileLen;
            int code = conn.getResponseCode();
            if (code == HttpURLConnection.HTTP_NOT_FOUND)
            {
                throw new Exception("fail!");
            }
            if (code != HttpURLConnection.HTTP_PARTIAL)
            {
                // the whole file came back: write it from the start
                realLen -= fileLen;
                // Example: 300 bytes on disk and a full 1000-byte reply first give 1300, which is
                // corrected back to 1000, and writing starts at offset 0.
                fileLen = 0;
            }
            is = conn.getInputStream();
            out = new RandomAccessFile(file,"rw");
            // setLength truncates the file to the start offset, dropping any bytes after it, or
            // all bytes when the offset is 0.
            out.setLength(fileLen);
            out.seek(fileLen);
            byte[] buf = new byte[4096];
            int byteread = 0;
            while ((byteread = is.read(buf)) > 0)
            {

                out.write(buf, 0, byteread);

                fileLen += byteread;
                // Limits notification updates. The first chunk always posts; after that, a chunk
                // posts only when its percent exceeds oldPercent plus one, and each post raises
                // oldPercent by one. With realLen 1000000, the first chunk shows 0%, nothing more
                // posts until 3% is reached, and then there is one post per new percent.
                if (oldPercent != 0 && (int) (100L * fileLen / realLen) - 1 <= oldPercent)
                {
                    continue;
                }
                oldPercent += 1;

                // Capped at 100 in case the server sends more bytes than it announced.
                percent = (int) (100L * fileLen / realLen);
                if (percent > 100)
                {
                    percent = 100;
                }
                String downloadDefaultText =  getResources().getString(R.string.download_ing_1) + "\n" + apkName + " : " + percent + "%";


                notificationBuilder.setContentIntent(contentIntent).setContentTitle(getResources().getString(R.string.download_ing_2)).setContentText(downloadDefaultText);

                Notification n = notificationBuilder.build();
                //将定义好的状态栏 发送给系统
                notificationManager.notify(0, n);
            }
        }
        finally
        {
            // The connection, input stream and file are closed on every exit, including the 404
            // throw.
            if (conn != null)
            {
                conn.disconnect();
            }

            if (is != null)
            {
                is.close();
            }

            if (out != null)
            {
                out.close();
            }
        }

        return fileLen;
    }
}
