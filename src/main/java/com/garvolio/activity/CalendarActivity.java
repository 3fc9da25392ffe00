/*
 * Lists the links held in the shared Session as a calendar page and opens a chosen entry in
 * WebviewActivity. The adapter and the click handler both read Session.node.query.links, so a row
 * position indexes the same list in both.
 */
package com.garvolio.activity;

import com.garvolio.R;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.garvolio.common.LoadingView;
import com.garvolio.common.RetryCallback;
import com.garvolio.common.Session;
import com.garvolio.common.TitleBar;
import com.utils.ActivityStarter;
import com.utils.CrashHandler;
import com.utils.MuaApplication;
import com.utils.StringUtils;
import com.vi.adapter.CalendarListAdapter;
import com.vi.node.LinkInfo;
import com.vi.node.WebviewNode;

import java.util.ArrayList;

public class CalendarActivity extends Activity implements View.OnClickListener,RetryCallback{
    
	Context mContext;
	private ListView mListView;
	private int mIndex;
	private LoadingView mGettingAnim;	
	private Session mGlobalData;
	private int mEntryMode = 0;
	private ArrayList mList;
	
	/**
	 * The list is built directly from Session.node.query.links, so that session data must
	 * already be loaded before this screen starts.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		CrashHandler.getInstance(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_calendar);
		
		mContext = this;
        mIndex = 0;
        mGlobalData = Session.getInstance();
        initViews();
		// The screen is registered here and removed in onDestroy, so MuaApplication tracks it for
		// its whole life.
		MuaApplication.addActivity(this);
	}
	
	public void initViews(){
		mGettingAnim = new LoadingView();
		TitleBar.initTitleBar(this, getString(R.string.calendar_page_title));
		// The loading view is bound to the calendar loading layout, with this activity as its
		// retry callback.
		mGettingAnim.bind(this, this,R.id.calendar_loading_layout);
		mListView = (ListView)findViewById(R.id.calendar_list);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView parent, View view, int position,long id) {
				LinkInfo info = (LinkInfo)Session.node.query.links.get(position);										
				// A row whose icon is blank does nothing. Otherwise info.icon becomes the page URL
				// and info.linkUrl its title, passed as the webviewNode extra.
				if(!StringUtils.isBlank(info.icon)){
					WebviewNode webNode = new WebviewNode();
	                webNode.url = info.icon;                
	                webNode.title = info.linkUrl;
	                Bundle bundle = new Bundle();
		    		bundle.putParcelable("webviewNode",webNode);            	
		    		ActivityStarter.startActivityWithExtras(mContext, WebviewActivity.class,bundle);			
				}
			}
		});		
		// The adapter is given the Session list itself, so Session.node.query must already be set
		// when initViews runs.
		CalendarListAdapter adapter = new CalendarListAdapter(mContext,Session.node.query.links);
		mListView.setAdapter(adapter);	
	}	

	@Override
    protected void onResume() {
        super.onResume();    
    }
    
	@Override
    protected void onPause() {    	
    	super.onPause();
	}    

	protected void onDestroy() {
		super.onDestroy();
		MuaApplication.removeActivity(this);
	}
	
	public void onStop() {
		super.onStop();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {		
		// Back is left to the default handling, which closes this screen.
		return super.onKeyDown(keyCode, event);
	}	
	
	@Override
	public void onClick(View v) {
		final int id = v.getId();
		switch(id){
		default:
			break;
		}		
	}

	@Override
	public void onRetryCb(Object data) {
		
	}	
}
