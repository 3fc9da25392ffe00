/*
 * Shows the feedback screen, with a text box, a submit button and a top-left image that closes the
 * screen. On submit, blank text only shows a toast. Otherwise a wait dialog opens, and the text is
 * sent with the type "problemFeed" through a FeedbackApi that is built on first use. The API
 * reports to mSubmitReqHandler, a SuggestHandler that passes the HTTP_SEC payload back to the same
 * API and clears the wait dialog on success or error. The activity registers with MuaApplication
 * in onCreate and removes itself in onDestroy.
 */
package com.garvolio.activity;

import com.garvolio.R;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.utils.CrashHandler;
import com.utils.MuaApplication;
import com.utils.StringUtils;
import com.vi.api.FeedbackApi;
import com.vi.dialog.CustomDialog;
import com.vi.dialog.CustomToast;

/**
 * 意见与反馈页
 * 
 */
public class SuggestActivity extends Activity implements View.OnClickListener {

    Context mContext;
    private EditText mEditText;
    /**
     * Built on the first non-blank submit and reused afterwards; SuggestHandler reads it on
     * HTTP_SEC, so it must exist before any request goes out.
     */
    FeedbackApi mItfAddUserFeedbac;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CrashHandler.getInstance(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.suggest);

        MuaApplication.addActivity(this);

        mContext = this;
        initViews();
    }

    public void initViews() {
        mEditText = (EditText) findViewById(R.id.suggest_edit_text_feedback);
        ((Button) findViewById(R.id.suggest_button_submit)).setOnClickListener(this);
        ((ImageView) findViewById(R.id.imageViewTopLeft)).setOnClickListener(this);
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
        case R.id.suggest_button_submit:
            String feedback = mEditText.getText().toString();
            if (StringUtils.isBlank(feedback)) {
                CustomToast.show(mContext, getString(R.string.suggest_toast_content_can_not_be_empty),
                        Toast.LENGTH_SHORT);
            } else {
                CustomDialog.waitShow(mContext, getString(R.string.suggest_please_waite));
                // Later submits reuse the same API object and handler; only the first creates
                // them.
                if (mItfAddUserFeedbac == null) {
                    mItfAddUserFeedbac = new FeedbackApi(mContext, mSubmitReqHandler);
                }
                // The wait dialog opened above stays until SuggestHandler gets a success or error
                // message.
                mItfAddUserFeedbac.addFeedback(feedback, "problemFeed");
            }
            break;
        case R.id.imageViewTopLeft:
            finish();
            break;
        }
    }

    /**
     * As a field initializer this runs when the activity is constructed, so the handler exists
     * before onCreate and before a click can pass it to FeedbackApi.
     */
    public Handler mSubmitReqHandler =  new SuggestHandler(this);

}
