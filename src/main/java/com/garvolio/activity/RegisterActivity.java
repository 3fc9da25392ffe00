/*
 * Registers a new account by phone number in a chain of network steps, and each step reports back
 * through its own Handler. The code button checks the number and requests an SMS code; on success
 * mGetAuthHandler sends the async request, registers SmsCodeReader and starts a 60 s countdown on
 * the button. The finish button validates number, code and password, then sends the registration.
 * On success mReqRegHandler logs in with the same number and password, and mReqLoginHandler closes
 * tracked activities and opens MainActivity. Server status codes in each requester's parser choose
 * the error text, and status 603 opens a dialog that leads to login or password reset.
 */
package com.garvolio.activity;

import com.garvolio.R;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.garvolio.common.SmsCodeReader;
import com.garvolio.common.TitleBar;
import com.utils.ActivityStarter;
import com.utils.CountDownHelper;
import com.utils.CrashHandler;
import com.utils.MuaApplication;
import com.utils.StringUtils;
import com.vi.api.LoginRequest;
import com.vi.api.RegisterCodeRequester;
import com.vi.api.RegisterRequest;
import com.vi.dialog.CustomDialog;
import com.vi.dialog.CustomToast;
import com.vi.dialog.RegHasDialog;
import com.vi.event.EventType;

import java.util.ArrayList;

/**
 * 新用户注册选择
 * 
 * 
 */
public class RegisterActivity extends Activity implements OnClickListener {
    EditText mNumberEdit;
    EditText mPasswdEdit;
    private EditText mAuthEdit;
    Button mBtnAuthcode;
    /**
     * Built over mAuthEdit in onCreate; register() is called when a code request succeeds, and
     * unregister() in onDestroy.
     */
    SmsCodeReader mAutoGetAuthcode;

    Context mContext;
    CountDownHelper mCuntDownTimerUtil;
    /**
     * Each requester is created on first use and then kept, so handler messages read the parser of
     * the most recent request.
     */
    RegisterCodeRequester mItfGetAuthcode;
    RegisterRequest mItfRegister;
    LoginRequest mItfLogin;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	CrashHandler.getInstance(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        mContext = this;
        MuaApplication.addActivity(this);
        initViews();
        // Created after initViews because it needs mAuthEdit, which initViews looks up.
        mAutoGetAuthcode = new SmsCodeReader(mContext, mAuthEdit);
        mCuntDownTimerUtil = new CountDownHelper();
    }
    

    /**
     * Both buttons go to onClick, which switches on the view id.
     */
    public void initViews() {
        TitleBar.initTitleBar(this, getString(R.string.reg_register_title));
        mNumberEdit = (EditText) findViewById(R.id.register_edit_number);
        mPasswdEdit = (EditText) findViewById(R.id.register_edit_passwd);
        mAuthEdit = (EditText) findViewById(R.id.register_edit_authcode);
        mBtnAuthcode = (Button) findViewById(R.id.clearup_btn_authcode);
        mBtnAuthcode.setOnClickListener(this);
        Button button = (Button) findViewById(R.id.register_btn_over);
        button.setOnClickListener(this);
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
        super.onDestroy();
        MuaApplication.removeActivity(this);
        // Ends the reader and countdown that mGetAuthHandler may have started. Both are created in
        // onCreate, so they are non-null here.
        mAutoGetAuthcode.unregister();
        mCuntDownTimerUtil.stop();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.clearup_btn_authcode: {
            String phone = mNumberEdit.getText().toString();
            // The number must be non-blank and exactly 11 characters long; its characters are not
            // checked, so any 11-character text passes.
            if (StringUtils.isBlank(phone) || 11 != phone.length()) {
                CustomToast.show(mContext, getString(R.string.edit_number_err),
                        Toast.LENGTH_SHORT);
            } else {
                // The wait dialog stays up until a handler branch cancels it.
                CustomDialog.waitShow(mContext, getString(R.string.wait_auth));
                if (mItfGetAuthcode == null) {
                    mItfGetAuthcode = new RegisterCodeRequester(mContext, mGetAuthHandler);
                }
                // Result arrives on mGetAuthHandler. The requester is reused across taps, so its
                // parser field reflects the latest request.
                mItfGetAuthcode.requestRegisterCode(phone);
                closeInput(R.id.clearup_btn_authcode);
            }
            break;
        }
        // Checks run in the order number, code, password, and the first failure shows its toast
        // and returns. The code needs at least 6 characters; the password needs 6 to 16 inclusive,
        // so 5 or 17 characters are rejected.
        case R.id.register_btn_over: {
            String phone = mNumberEdit.getText().toString();
            if (StringUtils.isBlank(phone) || 11 != phone.length()) {
                CustomToast.show(mContext, getString(R.string.edit_number_err),
                        Toast.LENGTH_SHORT);
                return;
            }
            String code = mAuthEdit.getText().toString();
            if (StringUtils.isBlank(code) || code.length() < 6) {
                CustomToast.show(mContext, getString(R.string.edit_authcode_len_err),
                        Toast.LENGTH_SHORT);
                return;
            }
            String pwd = mPasswdEdit.getText().toString();
            if (StringUtils.isBlank(pwd) || pwd.length() < 6 || pwd.length() > 16) {
                CustomToast.show(mContext, getString(R.string.edit_passwd_len_err),
                        Toast.LENGTH_SHORT);
                return;
            }

            // The keyboard is hidden and the wait dialog shown only after all checks pass.
            closeInput(R.id.register_btn_over);
            CustomDialog.waitShow(mContext, getString(R.string.wait_register));

            if (mItfRegister == null) {
                mItfRegister = new RegisterRequest(mContext, mReqRegHandler);
            }
            // The result arrives on mReqRegHandler.
            mItfRegister.register(phone, pwd, code);
            break;
        }
        }
    }

    /**
     * Message codes as handled here: 2 sends the async request and starts a 60 s countdown ticking
     * every 1 s, 52 reports a failure carrying the server code in parser, 1 and 51 dismiss the wait
     * dialog with a message.
     */
    public Handler mGetAuthHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            // The first step succeeded: msg.obj goes to the async call, and only now do the SMS
            // reader and countdown start. The countdown runs 60000 ms in 1000 ms steps, which is
            // 60 ticks on mBtnAuthcode with the two given strings.
            case EventType.HTTP_SEC:
                mAutoGetAuthcode.register();
                mItfGetAuthcode.requestRegisterCodeAsync((String) msg.obj);
                mCuntDownTimerUtil.start(mBtnAuthcode, 60 * 1000, 1000,
                        getString(R.string.auth_reget_smscode_wait),
                        getString(R.string.auth_reget_smscode));
                break;
            case EventType.HTTP_ERR:
                CustomDialog.cancelWait();
                CustomToast.show(mContext, getString(2131230765),
                        Toast.LENGTH_SHORT);
                break;
            case EventType.PARSER_ERR:
                // Stops the countdown that HTTP_SEC may have started before showing the failure.
                mCuntDownTimerUtil.stop();
                CustomDialog.cancelWait();
                // A null parser means no parsed response, so a generic message is shown instead of
                // reading code.
                if (null == mItfGetAuthcode.parser) {
                    CustomToast.show(mContext, 
                            getString(R.string.reg_get_smscode), Toast.LENGTH_SHORT);
                    break;
                }
                // The status code chooses the message: 603 opens the already-registered dialog
                // through err_has_reg, and any code not listed gets the generic message.
                switch (mItfGetAuthcode.parser.statusCode) {
                case 604:
                    CustomToast.show(mContext, 
                            getString(R.string.reg_get_smscode_err_voice), Toast.LENGTH_SHORT);
                    break;
                case 607:
                    CustomToast.show(mContext, 
                            getString(R.string.reg_get_smscode_err_plimit), Toast.LENGTH_SHORT);
                    break;
                case 608:
                    CustomToast.show(mContext, 
                            getString(R.string.reg_get_smscode_err_sendfail), Toast.LENGTH_SHORT);
                    break;
                case 603:
                    err_has_reg();
                    break;
                default:
                    CustomToast.show(mContext, 
                            getString(R.string.reg_get_smscode), Toast.LENGTH_SHORT);
                    break;
                }
                break;
            case EventType.PARSER_SEC:
                CustomDialog.cancelWait();
                CustomToast.show(mContext, getString(2131230768),
                        Toast.LENGTH_SHORT);
                break;
            }
        };
    };

    public Handler mReqRegHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // The dialog is cancelled for every message, including HTTP_SEC, which then continues
            // with the async call.
            CustomDialog.cancelWait();
            switch (msg.what) {
            case EventType.HTTP_SEC:
                mItfRegister.registerAsync((String) msg.obj);
                break;
            case EventType.HTTP_ERR:
            // HTTP_ERR and HTTP_RED share the connection-error toast.
            case EventType.HTTP_RED:
                CustomToast.show(mContext, getString(R.string.err_connect),
                        Toast.LENGTH_SHORT);
                break;
            case EventType.PARSER_ERR:
                if (null == mItfRegister.parser) {
                    CustomToast.show(mContext, getString(R.string.register_err),
                            Toast.LENGTH_SHORT);
                    break;
                }
                // 603 opens the same dialog as in the code flow, 709 and 703 each have their own
                // message, and any other code gets the generic register error.
                switch (mItfRegister.parser.statusCode) {
                case 603:
                    err_has_reg();
                    break;
                case 709:
                    CustomToast.show(mContext, getString(R.string.smscode_reg_err),
                            Toast.LENGTH_SHORT);
                    break;
                case 703:
                    CustomToast.show(mContext, getString(R.string.smscode_err),
                            Toast.LENGTH_SHORT);
                    break;
                default:
                    CustomToast.show(mContext, getString(R.string.register_err),
                            Toast.LENGTH_SHORT);
                    break;
                }
                break;
            case EventType.PARSER_SEC:
                // Registration succeeded; login reads the number and password from the edit fields
                // again at this moment.
                String phone = mNumberEdit.getText().toString();
                String passwd = mPasswdEdit.getText().toString();
                if (mItfLogin == null) {
                    mItfLogin = new LoginRequest(mContext, mReqLoginHandler);
                }
                mItfLogin.login(phone, passwd);
                break;
            }
        };
    };

    public Handler mReqLoginHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // Cancelled for every message, as in mReqRegHandler.
            CustomDialog.cancelWait();
            switch (msg.what) {
            case EventType.HTTP_SEC:
                mItfLogin.loginAsync((String) msg.obj);
                break;
            case EventType.HTTP_ERR:
            case EventType.HTTP_RED:
            // A parse failure gets the same connection message as network errors; no status code
            // is examined here.
            case EventType.PARSER_ERR:
                CustomToast.show(mContext, getString(R.string.err_connect),
                        Toast.LENGTH_SHORT);
                break;
            case EventType.PARSER_SEC:
                // Closes the activities MuaApplication tracks, starts MainActivity, and finish()
                // ends this activity too.
                MuaApplication.finishAll();
                ActivityStarter.startActivity(RegisterActivity.this, MainActivity.class);
                finish();
                break;
            }
        };
    };
    /**
     * Hides the soft keyboard using the window token of the view with id res. HIDE_NOT_ALWAYS
     * leaves the keyboard up if it was shown with SHOW_FORCED.
     */
    private void closeInput(int res) {
        InputMethodManager inputMethodManager = (InputMethodManager) mContext
                .getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            // The token comes from the given view, which must exist in this layout.
            inputMethodManager.hideSoftInputFromWindow(findViewById(res)
                    .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Given to RegHasDialog; like mFgetpwOnClickListener, it closes the tracked activities before
     * opening its screen.
     */
    private OnClickListener mLoginOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            MuaApplication.finishAll();
            ActivityStarter.startActivity(mContext, LoginActivity.class);
        }
    };
    private OnClickListener mFgetpwOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            MuaApplication.finishAll();
            ActivityStarter.startActivity(mContext, ResetpwActivity.class);
        }
    };

    /**
     * Shown for status 603 in both the code flow and the registration flow. The listeners are
     * passed in the order login, then password reset.
     */
    final void err_has_reg() {
        ArrayList<OnClickListener> listener = new ArrayList<OnClickListener>();
        listener.add(mLoginOnClickListener);
        listener.add(mFgetpwOnClickListener);
        new RegHasDialog(mContext, listener).show();
    }
}
