package org.app.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.widget.Toast;

import com.dm.cyzz.qihu.R;

public class AppStoreUtil {
	
   /**
    * 从market中打开指定应用
    */
   public static void openAppStore(Activity activity, String marketPackage, String marketClassName, String storePackage){
	   Intent intent=new Intent(Intent.ACTION_VIEW);
	   if(storePackage!=null && !storePackage.equals("")){
		   intent.setData(Uri.parse("market://details?id="+storePackage));
	   }else{
		   intent.setData(Uri.parse("market://details?id="+activity.getPackageName()));
	   }
	   // marketClassName is used only when marketPackage is non-empty; otherwise the system picks
	   // the app that handles the market URI.
	   if(marketPackage!=null && !marketPackage.equals("")){
		   intent.setComponent(new ComponentName(marketPackage, marketClassName));
	   }
	   try{
		   activity.startActivity(intent);
	   }catch(ActivityNotFoundException e){
		   Toast toast = Toast.makeText(activity, activity.getResources().getString(R.string.start_app_store_faild), Toast.LENGTH_SHORT);
		   toast.setGravity(Gravity.CENTER, 0, 100);
		   toast.show();
	   }
   }

}
