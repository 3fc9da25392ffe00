/*
 * Offers a list of year entries built from two numbers the server returns, stores the chosen label
 * in the shared Session, and then either continues to RegisterActivity or submits a profile edit.
 * reqData starts a two-stage fetch answered in mGetGradeReqHandler: HTTP_SEC hands the raw text to
 * fetchGrade, and PARSER_SEC carries a start value and a count in arg1 and arg2, from which
 * getGradeList builds the rows that setListViewData binds. Selection lives in each ConfigItem's
 * checked flag. In the profile-edit mode the submit goes through mSubmitReqHandler, which on
 * success updates the Session, clears its static data and offers a dialog whose confirm sends the
 * close broadcast.
 */
package com.garvolio.activity;

import com.garvolio.R;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.garvolio.common.ActivityCloser;
import com.garvolio.common.LoadingView;
import com.garvolio.common.RetryCallback;
import com.garvolio.common.Session;
import com.garvolio.common.TitleBar;
import com.utils.CrashHandler;
import com.utils.FileUtils;
import com.utils.MuaApplication;
import com.utils.ActivityStarter;
import com.vi.api.RegisterGradeFetcher;
import com.vi.api.EditUserInfoRequest;
import com.vi.adapter.SelGradeListAdapter;
import com.vi.dialog.CustomDialog;
import com.vi.dialog.CustomToast;
import com.vi.event.EventType;
import com.vi.node.ConfigItem;

import java.util.ArrayList;
import java.util.Iterator;

public class SelGradeActivity extends Activity implements
		View.OnClickListener, RetryCallback {	

	Context mContext;

	RegisterGradeFetcher mItfGetGrade;
	EditUserInfoRequest mItfMdySchoolInfo;

	SelGradeListAdapter mAdapter;

	/**
	 * Starts empty here, and getGradeList appends to it without clearing it.
	 */
	ArrayList mList = new ArrayList();

	LoadingView mGettingAnim;
	Session mGlobalData;

	/**
	 * Index of the last clicked row; it starts at 0, so the first click unchecks row 0 before
	 * checking the clicked row.
	 */
	int mIndex;
	private ListView mListView;
	/**
	 * Read from the intent in onCreate: ENTRY_MODE_FORM_STARTUP leads on to registration, and
	 * ENTRY_MODE_FORM_MINEINFO submits the edit from this screen.
	 */
	private int mEntryMode = SelSchoolActivity.ENTRY_MODE_FORM_STARTUP;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CrashHandler
		.getInstance(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selgrade_activity);
		MuaApplication.addActivity(this);

		mContext = this;
		mIndex = 0;
		Intent in = getIntent();
		mEntryMode = in.getIntExtra(SelSchoolActivity.EXTRA_ENTRY_MODE, SelSchoolActivity.ENTRY_MODE_FORM_STARTUP);
		mGlobalData = Session.getInstance();
		this.initViews();
		this.reqData();
	}

	public void initViews() {
		mGettingAnim = new LoadingView();

		TitleBar.initTitleBar(this, this.getString(R.string.str_year));
		mGettingAnim.bind(this, this, R.id.selgrade_gettingll);

		mListView = (ListView) findViewById(R.id.selgrade_listview);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView arg0, View arg1, int arg2,long arg3) {

				// The checked flag is what getSelNode reads; the background change is only visual
				// and is skipped when the adapter gives no view for the index.
				ConfigItem o = (ConfigItem) mList.get(mIndex);
				o.checked = false;
				ImageView im = mAdapter.getItemViewByIndex(mIndex);
				if (im != null)
					FileUtils.clearView(im);

				mIndex = arg2;
				o = (ConfigItem) mList.get(mIndex);
				o.checked = true;
				im = mAdapter.getItemViewByIndex(arg2);
				if (im != null)
					im.setBackgroundResource(R.drawable.edit_c);
			}
		});

		Button button = (Button) findViewById(R.id.selgrade_next);
		button.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		new ActivityCloser(this, this).register();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MuaApplication.removeActivity(this);
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.selgrade_next: {
			ConfigItem node = this.getSelNode();

			if (node != null) {
				// Stores the item's display label as the grade that registration and the profile
				// edit send.
				mGlobalData.setAuthToken(node.label);
					
				// Any mode other than the two known ones keeps the label in the Session and does
				// nothing else.
				if (mEntryMode == SelSchoolActivity.ENTRY_MODE_FORM_STARTUP) {
					ActivityStarter.startActivity(mContext, RegisterActivity.class);
				} else if (SelSchoolActivity.ENTRY_MODE_FORM_MINEINFO == mEntryMode) {
					// The wait dialog stays up through the intermediate HTTP_SEC stage and is
					// cancelled only when mSubmitReqHandler gets a final error or PARSER_SEC.
					CustomDialog.waitShow(mContext, getString(R.string.str_mdysubmit));

					if (mItfMdySchoolInfo == null)
						mItfMdySchoolInfo = new EditUserInfoRequest(mContext,this.mSubmitReqHandler);
					// Sends the user id, the campus name that SelCollegeActivity stored with
					// setPhoneNumber, and the grade label just stored, so the campus must already
					// be chosen in this Session.
					mItfMdySchoolInfo.editUserInfo(mGlobalData.getUserId(),
							                       mGlobalData.getPhoneNumber(), 
							                       mGlobalData.getAuthToken());				
				}

			} else
				CustomToast.show(mContext, this.getString(R.string.str_2), Toast.LENGTH_SHORT);

			break;
		}
		default:
			break;
		}
	}

	@Override
	public void onRetryCb(Object tag) {
		this.reqData();
	}

	private void reqData() {
		mGettingAnim.showLoading();
		// Created once and reused, so a retry from the loading view sends the request again
		// through the same handler.
		if (mItfGetGrade == null)
			mItfGetGrade = new RegisterGradeFetcher(mContext,this.mGetGradeReqHandler);
		mItfGetGrade.sendRequest();
	}

	/**
	 * Both are filled from the PARSER_SEC message and must be set before getGradeList runs.
	 */
	int mYear = 0;
	int mShowNum = 0;

	// Fills the list with one entry per year, counting down from mYear.
	final void getGradeList() {
		// The bound is inclusive, giving mShowNum + 1 rows. With mYear 10 and mShowNum 3, the
		// labels are built from 10, 9, 8 and 7, each followed by the str_nj text; with mShowNum 0
		// there is one row, and with a negative mShowNum the loop adds nothing.
		for (int i = mYear; i >= (mYear - mShowNum); i--) {
			ConfigItem info = new ConfigItem();
			info.label = String.valueOf(i) + getString(R.string.str_nj);
			// index keeps the bare number, while label holds the text that is shown and later
			// saved in the Session.
			info.index = i;
			mList.add(info);
		}

	}

	final void setListViewData() {
		if (mAdapter != null)
			mAdapter = null;

		// A new adapter over mList replaces any earlier one on each call.
		mAdapter = new SelGradeListAdapter(mContext, mList);
		mListView.setAdapter(mAdapter);
	}

	private ConfigItem getSelNode() {
		if (mList != null && mList.size() != 0) {
			Iterator it = mList.iterator();
			ConfigItem info = null;
			while (it.hasNext()) {
				info = (ConfigItem) it.next();
				if (info.checked)
					return info;
			}
		}

		return null;
	}

	public Handler mSubmitReqHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        		        	
            // Unlike the fetch handler, this handler cancels the wait dialog only in the final
            // cases, so it stays visible while HTTP_SEC is being parsed.
            switch(msg.what) {
            	case EventType.HTTP_ERR:
            	case EventType.HTTP_RED: 
            	case EventType.PARSER_ERR: {
                   CustomDialog.cancelWait();
            	   CustomToast.show(mContext, SelGradeActivity.this.getString(R.string.str_15), Toast.LENGTH_SHORT);
            		break;
            	}
                case EventType.HTTP_SEC: 
                	// Middle stage: the raw response goes back to the edit request for parsing.
                	mItfMdySchoolInfo.editUserInfoAsync((String)msg.obj);
            	    break;
            	case EventType.PARSER_SEC: {
            		// The display school id and name follow the school just saved; both run before
            		// clearStatic.
            		mGlobalData.setTimeout(mGlobalData.getState());
            	    mGlobalData.setPasswd(mGlobalData.getUserId());
                    Session.clearStatic();
                    
                    CustomDialog.cancelWait();
                    // The wait dialog is closed before the success dialog opens; confirming it
                    // sends the close broadcast through ActivityCloser, the same class that this
                    // screen and SelCollegeActivity register with in onResume.
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            		builder.setTitle(getString(R.string.str_mdyinfo_succ))
            		       .setPositiveButton(mContext.getString(R.string.str_confirm),
        		                new DialogInterface.OnClickListener() {
        		                   @Override
        		                   public void onClick(DialogInterface dialogInterface, int i) {
        		                	   new ActivityCloser(mContext, SelGradeActivity.this).sendCloseBroadcast();
        		                   }
        		        }).show();

            		break;
            	}
            	default:
            		break;
            } 
        }
    }; 
    
    public Handler mGetGradeReqHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	// cancelWait runs for every message, including the intermediate HTTP_SEC.
        	CustomDialog.cancelWait();
        	
            switch(msg.what) {
            	case EventType.HTTP_ERR:
            	case EventType.HTTP_RED: 
            	case EventType.PARSER_ERR: 
            		mGettingAnim.hide();
                    // A failure replaces the loading view with a retry control, and onRetryCb then
                    // calls reqData again.
                    mGettingAnim.showRetry();	
            		break;
                case EventType.HTTP_SEC: 
                    mItfGetGrade.fetchGrade((String)msg.obj);
            	    break;
            	case EventType.PARSER_SEC: { 
            		// arg1 is the start year and arg2 the count of earlier years shown.
            		mYear = msg.arg1;
            		mShowNum = msg.arg2;
                    // Hide, build and bind run in this order so the list is filled before
                    // setListViewData hands it to a new adapter.
                    mGettingAnim.hide();
                    getGradeList();
                    setListViewData();  	
            		break;
            	}
            	default:
            		break;
            } 
        }
    };
}
