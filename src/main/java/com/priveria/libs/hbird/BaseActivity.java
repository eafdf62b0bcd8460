/*
 * Base activity that links each screen to the application object and keeps a static reference to
 * the most recently created instance. onCreate casts getApplication() to BaseApplication, so the
 * manifest must declare that class or a subclass, or a ClassCastException follows. onDestroy
 * clears the static reference only while it still points at this instance, so a newer activity
 * created before the old one is destroyed stays registered. The HTTP result callback has an empty
 * body.
 */
package com.priveria.libs.hbird;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.priveria.libs.hbird.net.http.HttpResult;
import com.priveria.libs.hbird.net.http.OnHttpReciever;

import java.io.PrintWriter;
import java.io.StringWriter;

public class BaseActivity extends AppCompatActivity implements OnHttpReciever {

    protected final Object syncLock = new Object();
    BaseApplication baseApplication;
    protected  final int RES_SUCCESS = 1;
    protected  final int RES_FAIL = 0;

    /**
     * Request code 100, to be matched against requestCode in onRequestPermissionsResult.
     */
    public static final int REQUEST_PERMISSION = 100;

    /**
     * Static, so it outlives the activity and must be cleared in onDestroy; otherwise it keeps a
     * destroyed activity reachable.
     */
    public static Activity baseActivity;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        baseApplication = (BaseApplication) getApplication();
        baseActivity = this;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onDestroy() {
        if (baseActivity == this) {
            baseActivity = null;
        }
        super.onDestroy();
    }

    /**
     * Walks the cause chain and prints every throwable into one StringWriter, then returns the
     * combined text.
     */
    private String getStackTrace(Throwable e) {
        StringWriter result = new StringWriter();
        PrintWriter printWriter = new PrintWriter(result);
        while (e != null) {
            e.printStackTrace(printWriter);
            e = e.getCause();
        }
        String stacktraceAsString = result.toString();
        printWriter.close();
        return stacktraceAsString;
    }

    @Override
    public void onRequestResult(HttpResult result) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }

    public void findView(View... views)
    {
        for (View view : views) {

        }
    }
}
