/*
 * Shows a selectable list of campus entries fetched for the Session's state value and passes the
 * chosen one on to the grade screen. onCreate reads the entry mode and runs reqData, whose request
 * answers in two stages through mGetCollegeReqHandler: HTTP_SEC hands the raw response back for
 * parsing, and PARSER_SEC delivers the list that setListViewData binds. A failure swaps the
 * loading view for a retry control, which returns through onRetryCb to reqData. Selection lives in
 * each TaskInfo's enabled flag; the next button reads it with getSelNode, writes the name and
 * level into the shared Session and starts SelGradeActivity with the same entry mode.
 */
package com.garvolio.activity;

import com.garvolio.R;
import android.app.Activity;
import android.content.Context;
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
import com.utils.PrefsHelper;
import com.utils.ActivityStarter;
import com.vi.api.CampusInfoRequester;
import com.vi.adapter.SelCollegeListAdapter;
import com.vi.dialog.CustomDialog;
import com.vi.dialog.CustomToast;
import com.vi.event.EventType;
import com.vi.node.TaskInfo;

import java.util.ArrayList;
import java.util.Iterator;

public class SelCollegeActivity extends Activity implements
		View.OnClickListener, RetryCallback {

	Context mContext;
	CampusInfoRequester mItfGetCollege;
	SelCollegeListAdapter mAdapter;

	/**
	 * Holds TaskInfo items and stays null until the PARSER_SEC message arrives; the click listener
	 * and getSelNode both read it.
	 */
	ArrayList mList;

	private ListView mListView;
	LoadingView mGettingAnim;
	
	/**
	 * Position of the row last clicked; it starts at 0, so the first click clears row 0's flag
	 * before setting the clicked row's flag.
	 */
	int mIndex;
	/**
	 * Copied from the launching intent and passed on unchanged to SelGradeActivity; it falls back
	 * to the startup flow when the extra is absent.
	 */
	private int mEntryMode = SelSchoolActivity.ENTRY_MODE_FORM_STARTUP;
	private Session mGlobalData;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CrashHandler
		.getInstance(this);
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.selcollege_activity);
		MuaApplication.addActivity(this);

		mContext = this;
		mIndex = 0;
		Intent in = getIntent();
		mEntryMode = in.getIntExtra(SelSchoolActivity.EXTRA_ENTRY_MODE, SelSchoolActivity.ENTRY_MODE_FORM_STARTUP);
		mGlobalData = Session.getInstance();

		this.initViews();
		// reqData must run after initViews because it shows the loading view that initViews
		// creates and binds; swapping the two calls would dereference a null mGettingAnim.
		this.reqData();
	}

	public void initViews() {
		mGettingAnim = new LoadingView();

		TitleBar.initTitleBar(this, this.getString(R.string.str_contry));
		mGettingAnim.bind(this, this, R.id.selcollege_gettingll);
		
		mListView = (ListView) findViewById(R.id.selcollege_listview);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView arg0, View arg1, int arg2,long arg3) {
				
				// The previous row is cleared first. The flag on the data is what getSelNode
				// reads, while the image change is only visual and is skipped when the adapter
				// returns no view for that index.
				TaskInfo o = (TaskInfo) mList.get(mIndex);
				o.enabled = false;
				ImageView im = mAdapter.getItemViewByIndex(mIndex);
				if (im != null)
					FileUtils.clearView(im);

				// Example: clicking row 3 and then row 1 clears row 3's flag, leaving only row 1
				// enabled, so getSelNode returns row 1.
				mIndex = arg2;

				o = (TaskInfo) mList.get(mIndex);
				o.enabled = true;
				im = mAdapter.getItemViewByIndex(arg2);
				if (im != null)
					im.setBackgroundResource(R.drawable.edit_c);
			}
		});
				
		Button button = (Button) findViewById(R.id.selcollege_next);
		button.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Pairs with the sendCloseBroadcast call that SelGradeActivity makes after a successful
		// profile edit.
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
		case R.id.selcollege_next: {
			// No row is chosen until one is clicked, unless parsed items already arrive with
			// enabled set; with none, str_1 is shown as a toast and nothing is stored.
			TaskInfo node = this.getSelNode();

			if (node != null) {
				// The campus name goes into the Session's phone-number slot and its level into
				// mode; SelGradeActivity later sends getPhoneNumber as part of the profile edit.
				mGlobalData.setPhoneNumber(node.name);
				mGlobalData.setMode(node.level);

				// Both known modes start SelGradeActivity and differ only in the mode they
				// forward; any other mode stores the choice but starts nothing.
				if (mEntryMode == SelSchoolActivity.ENTRY_MODE_FORM_STARTUP) {
					Bundle bun = new Bundle();
					bun.putInt(SelSchoolActivity.EXTRA_ENTRY_MODE, SelSchoolActivity.ENTRY_MODE_FORM_STARTUP);
					ActivityStarter.startActivityWithExtras(mContext, SelGradeActivity.class, bun);

				} else if (SelSchoolActivity.ENTRY_MODE_FORM_MINEINFO == mEntryMode) {
					Bundle bun = new Bundle();
					bun.putInt(SelSchoolActivity.EXTRA_ENTRY_MODE, SelSchoolActivity.ENTRY_MODE_FORM_MINEINFO);
					ActivityStarter.startActivityWithExtras(mContext,SelGradeActivity.class, bun);
				}
			} else
				CustomToast.show(mContext, this.getString(R.string.str_1), Toast.LENGTH_SHORT);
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
		// The requester is created once and reused on retries, so every response reaches
		// mGetCollegeReqHandler.
		if (mItfGetCollege == null)
			mItfGetCollege = new CampusInfoRequester(mContext, this.mGetCollegeReqHandler);
		// The Session's state value is sent as a string, so the list depends on what an earlier
		// screen stored there.
		mItfGetCollege.fetchCampusInfo(String.valueOf(mGlobalData.getState()));
	}

	final void setListViewData() {
		if (mAdapter != null)
			mAdapter = null;

		// A fresh adapter over the current mList replaces any earlier one, so a reload after a
		// retry replaces the rows rather than merging them.
		mAdapter = new SelCollegeListAdapter(mContext, mList);
		mListView.setAdapter(mAdapter);
	}

	// Returns the first item marked as selected, or null if none is.
	final TaskInfo getSelNode() {
		if (mList != null && mList.size() != 0) {
			@SuppressWarnings("rawtypes")
			Iterator it = mList.iterator();

			TaskInfo info = null;
			while (it.hasNext()) {
				info = (TaskInfo) it.next();
				if (info.enabled)
					return info;
			}
		}

		return null;
	}
	

	public Handler mGetCollegeReqHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	CustomDialog.cancelWait();
        	
            switch(msg.what) {
            case EventType.HTTP_ERR:
            case EventType.HTTP_RED:
            case EventType.PARSER_ERR: /* failed */
                 mGettingAnim.hide();
                 mGettingAnim.showRetry();
                break;
            case EventType.HTTP_SEC:
                 // Middle stage: the raw response string goes back to the requester for parsing,
                 // and the handler then waits for PARSER_SEC or PARSER_ERR.
                 mItfGetCollege.fetchCampusInfoAsync((String)msg.obj);
            	break;
            case EventType.PARSER_SEC:/*success*/
                 // The parsed list replaces mList wholesale; its items must be TaskInfo, because
                 // the click listener and getSelNode cast to that type.
                 mList = (ArrayList)msg.obj;

                 mGettingAnim.hide();
                 setListViewData();
            	break;
            default:
            	break;
            } 	
        }
    }; 
    
    /**
     * Reports the outcome of a save: a failure shows str_14, while PARSER_SEC stores the selected
     * campus name under the "college" preference key and shows a result dialog. It reads
     * getSelNode, so a row must be selected when that message arrives.
     */
    public Handler mSubmitReqHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	CustomDialog.cancelWait();

            switch(msg.what) {
            case EventType.HTTP_ERR:
            case EventType.HTTP_RED:
            case EventType.PARSER_ERR: /* failed */
            	CustomToast.show(mContext, SelCollegeActivity.this.getString(R.string.str_14), Toast.LENGTH_SHORT);
                break;
            case EventType.PARSER_SEC:
            {
            	TaskInfo node = getSelNode();
            	PrefsHelper.getInstance(mContext).putString("college", node.name);
                CustomDialog.retDialogShow(mContext, getString(R.string.str_mdyinfo_succ), SelCollegeActivity.this);
            	break;
            }
            default:
            	break;
            } 
        }
    };
}
