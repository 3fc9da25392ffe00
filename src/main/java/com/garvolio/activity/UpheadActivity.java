/*
 * Lets the user take or pick a new head picture, crop it and upload it. A click starts the camera
 * or the gallery through ImagePicker with a request code. onActivityResult routes each result to
 * the next ImagePicker step: first a crop under REQUEST_CODE_BY_CUT, then checkAndResize.
 * ImagePicker reports resize events to mHandler (UpheadHandler). That handler saves the crop on a
 * worker thread and signals mUpHeadHandler (UpheadUploadHandler), which builds mItfUphead and
 * uploads. The requested head size comes from the launching intent.
 */
package com.garvolio.activity;

import com.garvolio.R;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;

import com.utils.CrashHandler;
import com.utils.ImagePicker;
import com.utils.MuaApplication;
import com.vi.api.PhotoUploadApi;
import com.vi.event.UiResultCode;

/**
 *修改我的头像
 *
 */
public class UpheadActivity extends Activity implements View.OnClickListener {
    Context mContext;
    /**
     * Built once in onCreate with mHandler and the head size; the camera, gallery, crop and resize
     * steps all go through it.
     */
    private ImagePicker mCutHeadTools;
    /**
     * The three request codes tell onActivityResult which step finished: 1 camera, 2 gallery, 3
     * crop.
     */
    private final static int REQUEST_CODE_PICK_IMAGE = 2;
    private static final int REQUEST_CODE_TAKE_PHOTO = 1;
    private final static int REQUEST_CODE_BY_CUT = 3;
    public static final String EXTRAS_HEAD_W = "headWidth";
    public static final String EXTRAS_HEAD_H = "headHeight";
    public static final String EXTRAS_HEADSAVEPATH = "headSavePath";
    /**
     * Steps of saving the cropped head, sent by UpheadHandler to UpheadUploadHandler.
     */
    static final int MSG_TYPE_SAVE_START = 1051;
    static final int MSG_TYPE_SAVE_SEC = 1052;
    static final int MSG_TYPE_SAVE_ERR = 1053;
    private int mHeadW;
    private int mHeadH;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CrashHandler.getInstance(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.uphead);

        MuaApplication.addActivity(this);

        Intent intent = getIntent();
        // Width and height come from the launching intent's extras and default to 60 when absent;
        // both are given to ImagePicker.
        mHeadW = intent.getIntExtra(EXTRAS_HEAD_W, 60);
        mHeadH = intent.getIntExtra(EXTRAS_HEAD_H, 60);
        mContext = this;

        /* 创建裁图工具对象，并设初值 */
        mCutHeadTools = new ImagePicker(this,mHandler, mHeadW, mHeadH);

        initViews();
    }

    public void initViews() {
        ((Button) findViewById(R.id.take_photo)).setOnClickListener(this);
        ((Button) findViewById(R.id.local_photo)).setOnClickListener(this);
        ((Button) findViewById(R.id.cancel)).setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MuaApplication.removeActivity(this);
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
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.take_photo:// 打开摄像头，拍照
            mCutHeadTools.startCamera(REQUEST_CODE_TAKE_PHOTO);
            break;
        case R.id.local_photo:// 从图库选取图像
            mCutHeadTools.startGallery(REQUEST_CODE_PICK_IMAGE);
            break;
        case R.id.cancel:// 取消
            // Cancel reports RESULT_CODE_CANCEL_UPHEAD to the caller before finishing.
            setResult(UiResultCode.RESULT_CODE_CANCEL_UPHEAD);
            finish();
            break;
        default:
            break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The switch is on requestCode alone; camera and gallery results both lead into a crop
        // that reports back under REQUEST_CODE_BY_CUT.
        switch (requestCode) {
        case REQUEST_CODE_TAKE_PHOTO:
            // 开始裁图的流程
            mCutHeadTools.cropSavedHead(REQUEST_CODE_BY_CUT);
            break;
        case REQUEST_CODE_PICK_IMAGE:
            mCutHeadTools.cropFromIntent(data, REQUEST_CODE_BY_CUT);
            break;
        case REQUEST_CODE_BY_CUT:
            // checkAndResize runs only when the crop returned an intent; with null data nothing
            // else happens and the screen stays open.
            if (null != data) {
                mCutHeadTools.checkAndResize();
            }

            break;
        }
    }

    /**
     * Receives ImagePicker's resize events.
     */
    private Handler mHandler = new UpheadHandler(this);

    /**
     * Gets the save steps from UpheadHandler's worker thread and also serves as PhotoUploadApi's
     * reply handler.
     */
    public Handler mUpHeadHandler = new UpheadUploadHandler(this);
    /**
     * Assigned by UpheadUploadHandler on MSG_TYPE_SAVE_SEC.
     */
    PhotoUploadApi mItfUphead;

}
