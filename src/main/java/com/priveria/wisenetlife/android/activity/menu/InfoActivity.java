package com.priveria.wisenetlife.android.activity.menu;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.priveria.wisenetlife.android.R;
import com.priveria.wisenetlife.android.activity.RootActivity;

/**
 * App information from the drawer menu: the app's name and the installed version, both read from
 * the package manager.
 */
public class InfoActivity extends RootActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);


        TextView tvInfoAppName = findViewById(R.id.tvInfoAppName);
        TextView tvInfoVersion = findViewById(R.id.tvInfoVersion);

        tvInfoAppName.setText(getApplicationInfo().loadLabel(getPackageManager()));

        // versionName is the manifest's android:versionName; without one the field stays empty.
        String versionName = null;
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        tvInfoVersion.setText(versionName != null ? versionName : "");
    }
}
