package me.garsavio.call_kit;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens "alipay" scheme urls in an external app when one can handle them.
 * Always returns false.
 */
public class HandleSpecialUrl {

    public static boolean handleUrl(String url, Activity activity){
        if(activity == null){
            return false;
        }
        if(url.startsWith("alipay")){
            try {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent();
                intent.setData(uri);
                if(intent.resolveActivity(activity.getPackageManager()) != null){
                    activity.startActivity(intent);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return false;
    }
}
