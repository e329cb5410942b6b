/*
 * Base activity that installs a custom action bar with a back button and title, and runs one
 * runtime permission request for storage, camera and microphone. A subclass calls checkPermission:
 * true means everything is already granted. Otherwise the system dialog is shown, and the answer
 * arrives later in onRequestPermissionsResult. That method calls onPermissionGranted only when
 * every requested permission was granted, and onPermissionDeny otherwise. titleText is set only
 * when onCreate builds the action bar, so setTitle depends on that step.
 */
package me.garsavio.call_kit;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

public abstract class VideoCallingBaseActivity extends AppCompatActivity {

    /**
     * Ties results in onRequestPermissionsResult to the request made by checkPermission; results
     * with other codes get only the superclass handling.
     */
    public static final int REQ_PERMISSION_CODE = 0x1000;
    /**
     * Running count of granted results; it is reset to 0 after each matching result so the next
     * request starts from 0.
     */
    public int mGrantedCount = 0;

    private TextView titleText;

    /**
     * Returns early when the theme provides no support action bar, which leaves titleText null.
     */
    private void setCustomActionBar(){
        ActionBar actionBar = getSupportActionBar();
        if(actionBar == null){
            return;
        }
        View actionBarView = getLayoutInflater().inflate(R.layout.cy_action_bar,null);
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        // Setting only DISPLAY_SHOW_CUSTOM clears the other display options, hiding the default
        // title and home button so the inflated layout fills the bar.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(actionBarView,layoutParams);
        actionBarView.findViewById(R.id.back).setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // The back button goes through onBackPressed, so a subclass override gets the same
                // handling as the system back key.
                onBackPressed();
            }
        });
        titleText = actionBarView.findViewById(R.id.title);
    }

    public abstract void onPermissionGranted();

    public abstract void onPermissionDeny();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCustomActionBar();
    }

    /**
     * Requires titleText from onCreate; keeps the activity title and the custom bar's text in
     * step.
     */
    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        titleText.setText(title);
    }

    /**
     * Below API 23, permissions are granted at install time, so true is returned without checking.
     * From API 23 on, all missing permissions are requested in one dialog and false is returned at
     * once; the outcome comes back only through onRequestPermissionsResult.
     */
    public boolean checkPermission() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            List<String> needPermissionList = new ArrayList<>();
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                needPermissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                needPermissionList.add(Manifest.permission.CAMERA);
            }
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                needPermissionList.add(Manifest.permission.RECORD_AUDIO);
            }
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                needPermissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }

            if (needPermissionList.size() != 0) {
                ActivityCompat.requestPermissions(this, needPermissionList.toArray(new String[0]), REQ_PERMISSION_CODE);
                return false;
            }
            return true;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQ_PERMISSION_CODE) {
            for (int gr : grantResults) {
                if (gr == PackageManager.PERMISSION_GRANTED) {
                    mGrantedCount++;
                }
            }
            // An empty permissions array, as when the request is cancelled, counts as denial. For
            // example, three requested and two granted gives 2 != 3, so onPermissionDeny runs.
            if (permissions.length > 0 && mGrantedCount == permissions.length) {
                onPermissionGranted();
            } else {
                onPermissionDeny();
            }
            mGrantedCount = 0;
        }
    }
}
