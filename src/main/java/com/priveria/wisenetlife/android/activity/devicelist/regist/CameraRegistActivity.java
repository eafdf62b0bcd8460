/*
 * Runs the camera QR-scan step of device registration and hands each result to
 * CameraRegistInfoActivity. The lifecycle methods start and stop a lazily created
 * ZXingScannerView, but only while the camera permission is held; otherwise a permission notice
 * layout is shown. A decoded code, or the Next button, opens the info screen under one request
 * code. onActivityResult then either finishes this screen with the info screen's outcome or
 * restarts scanning, depending on the CANCEL_TYPE extra it returns.
 */
package com.priveria.wisenetlife.android.activity.devicelist.regist;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.google.zxing.Result;
import com.priveria.wisenetlife.android.R;
import com.priveria.wisenetlife.android.activity.RootActivity;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class CameraRegistActivity extends RootActivity implements ZXingScannerView.ResultHandler{

    /**
     * Created on the first readyScanner call and added to layRegistQR once, then reused; later
     * calls only restart its camera.
     */
    ZXingScannerView zxScannerView;
    Button btnRegistNest;
    Button btnRegistBack;
    RelativeLayout layRegistQR;
    RelativeLayout layRegistQRNeedPermission;

    boolean isFlashOn = false;

    /**
     * Both ways of opening the info screen (scan result and Next button) use this code, so
     * onActivityResult treats them alike.
     */
    final static int REQUEST_RESULT_INFO    = 1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_camera_regist);

        btnRegistBack = (Button)findViewById(R.id.btnRegistBack);
        btnRegistBack.setOnClickListener(onClick);
        btnRegistNest = (Button)findViewById(R.id.btnRegistNext);
        btnRegistNest.setOnClickListener(onClick);

        layRegistQR = (RelativeLayout)findViewById(R.id.layRegistQR);
        layRegistQRNeedPermission = (RelativeLayout)findViewById(R.id.layRegistQRNeedPermission);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The scanner view is built and started only when the camera permission is held; without
        // it no view exists and the notice layout stays visible.
        if(checkPermission(Manifest.permission.CAMERA)) {
            readyScanner();
            layRegistQRNeedPermission.setVisibility(View.GONE);
        } else {
            layRegistQRNeedPermission.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Stops only the camera; the view is kept, so the next onStart restarts the same view.
        // This also runs when the info screen covers this one.
        closeScanner();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        closeScanner();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == REQUEST_RESULT_INFO){
            // A successful registration on the info screen closes this screen too, passing
            // RESULT_OK on to the caller.
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            } else if (resultCode == RESULT_CANCELED) {
                // The info screen sends 1 for back and 2 for cancel; any other value, including
                // the default 0, changes nothing here.
                int type = data.getIntExtra("CANCEL_TYPE", 0);
                if(type == 1) {
                    if(checkPermission(Manifest.permission.CAMERA)) {
                        // Stopping and then starting again re-registers this activity as result
                        // handler, so scanning resumes after the user backs out of the info
                        // screen.
                        closeScanner();
                        readyScanner();
                    }
                }

                if(type == 2){
                    // Cancel on the info screen ends the whole registration flow, not just that
                    // screen.
                    setResult(RESULT_CANCELED);
                    finish();
                }

            }
        }
    }

    private void readyScanner(){
        if(zxScannerView == null) {
            zxScannerView = new ZXingScannerView(this);
            layRegistQR.addView(zxScannerView);
        }
        startScanner();
        layRegistQRNeedPermission.setVisibility(View.GONE);
    }

    private void startScanner(){
        if(zxScannerView != null) {
            // The handler is set before the camera starts so the first decoded code reaches
            // handleResult.
            zxScannerView.setResultHandler(this);
            zxScannerView.startCamera();
        }
    }

    private void closeScanner(){
        if(zxScannerView != null) {
            zxScannerView.stopCamera();
        }
    }

    private void changeFlashMode(){
        boolean flash = zxScannerView.getFlash();
        zxScannerView.setFlash(!flash);
    }

    View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.btnRegistBack :
                    onBackPressed();
                    break;

                case R.id.btnRegistNext :
                    // Manual entry sends no DEVICE_ID, so the info screen opens with an empty UID
                    // field.
                    Intent intent = new Intent(CameraRegistActivity.this, CameraRegistInfoActivity.class);
                    startActivityForResult(intent, REQUEST_RESULT_INFO);
                    break;
            }
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            // Only request code 100 is checked against its first grant result; any other code just
            // shows the permission notice.
            case 100: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    readyScanner();
                } else {
                    layRegistQRNeedPermission.setVisibility(View.VISIBLE);
                }
            }
            break;
            default:
                layRegistQRNeedPermission.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void handleResult(Result result) {
        // The camera is stopped first so no further codes are decoded while the info screen is
        // open; scanning resumes only through onStart or a back result.
        closeScanner();

        Intent intent = new Intent(this, CameraRegistInfoActivity.class);
        // The raw decoded text is passed unchanged as the device UID.
        String data = result.getText();
        intent.putExtra("DEVICE_ID", data);

        startActivityForResult(intent, REQUEST_RESULT_INFO);
    }
}
