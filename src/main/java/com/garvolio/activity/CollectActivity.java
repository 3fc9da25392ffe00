/*
 * Shows the user's saved collection as a paged list that loads further pages when pulled up from
 * the end, and lets a row be opened or deleted. Views and a new PageState are built on every
 * onResume, and onPause drops the PageState, so the reply handlers ignore replies that arrive
 * while paused. Page replies go through CollectionRequester: the HTTP body is handed back for
 * parsing into mCollectionNode, and a parse success sets the next page number and redraws the
 * list. mReqRuning lets reqListData send only one page request at a time. A row tap opens a dialog
 * whose view and delete actions act on the row saved in mCurIndex.
 */
package com.garvolio.activity;

import com.garvolio.R;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.garvolio.common.LoadingView;
import com.garvolio.common.RetryCallback;
import com.garvolio.common.Session;
import com.garvolio.common.TitleBar;
import com.utils.ActivityStarter;
import com.utils.CrashHandler;
import com.utils.MuaApplication;
import com.vi.adapter.CollectListAdapter;
import com.vi.api.CollectionRequester;
import com.vi.api.DeleteCollectionApi;
import com.vi.api.MaterialDetailFetcher;
import com.vi.dialog.CollectLongPressDialog;
import com.vi.dialog.CustomDialog;
import com.vi.dialog.CustomToast;
import com.vi.event.EventType;
import com.vi.node.CollectNode;
import com.vi.node.DeleteCollectionResult;
import com.vi.node.PageState;
import com.vi.node.SearchItemNode;
import com.vi.node.WebviewNode;

import java.util.ArrayList;

/*
 *我的收藏 
 */
public class CollectActivity extends Activity implements View.OnClickListener,RetryCallback{
    
	Context mContext;
	PullToRefreshListView mListView;
	private CollectListAdapter mAdapter;	
	private Session mGlobalData;
	LoadingView mGettingAnim;	
	PageState mCollectionNode;
	CollectionRequester mItfGetCollectionList;
	MaterialDetailFetcher mItfGetDetail;
	DeleteCollectionApi mItfDelCollection;
	/**
	 * When false, the next pull only re-arms loading and sends no request; each pull sets it back
	 * to true.
	 */
	boolean mNeedLoad;
	/**
	 * Number of the next page to request, starting at 1. After each parsed page it becomes
	 * pageIndex + 1, so once page 2 has arrived the next request asks for page 3.
	 */
	int mPageNo = 1;
	private final int PAGE_TOTAL = 10;
	/**
	 * True while a page request is in flight. It is cleared on error and success replies, and when
	 * a reply is dropped after onPause.
	 */
	boolean mReqRuning = false;
	/**
	 * Index into mCollectionNode.items of the last tapped row, read later by the view and delete
	 * actions and by the delete-success branch.
	 */
	int mCurIndex = 0;
	private RelativeLayout mContentLy;
	
	/**
	 * Private message code posted to mHandler to ask for the next page.
	 */
	private static final int MSG_TYPE_GETDATA_START = 1051;	
	private static final int MSG_TYPE_GETDATA_END = 1052;
	
	protected void onCreate(Bundle savedInstanceState) {
		CrashHandler.getInstance(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collect);
		mContext = this;
        // Views are not built here; onResume builds them after it creates the page state they
        // display.
        mGlobalData = Session.getInstance();       
	}
	
	public void initViews(){
		TitleBar.initTitleBar(this, getString(R.string.collect_page_title));
		mGettingAnim = new LoadingView();
		mGettingAnim.bind(this, this,R.id.collect_loading_layout);
		mContentLy = (RelativeLayout) findViewById(R.id.collect_loading_layout);
		
		mListView = (PullToRefreshListView)findViewById(R.id.collect_list);
		// The adapter wraps the current PageState's item list, so parsed pages and deletions
		// appear after notifyDataSetChanged.
		mAdapter = new CollectListAdapter(mContext,mCollectionNode.items);
		mListView.setAdapter(mAdapter);
		
		mListView.setScrollingWhileRefreshingEnabled(true);		
		// Only pulling up from the end triggers a refresh, so a pull loads the next page rather
		// than reloading the list.
		mListView.setMode(Mode.PULL_FROM_END);
		OnRefreshListener<ListView> collectRefresh = new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(mContext,System.currentTimeMillis(),DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				Mode mode = mListView.getCurrentMode();				
				if(Mode.PULL_FROM_END==mode){					
					// On a first load mNeedLoad is true, so the manual call below asks for a page.
					// When items already exist it is false, and that call only arms the next pull.
					if(mNeedLoad){
						mHandler.sendEmptyMessage(MSG_TYPE_GETDATA_START);
					}
					mNeedLoad = true;	
				}
			}
		};
		mListView.setOnRefreshListener(collectRefresh);	
		mListView.setRefreshing(false);
		// The served library runs no refresh listener for setRefreshing, so it is run here.
		collectRefresh.onRefresh(mListView);
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView parent, View view, int position,long id) {
				mCurIndex = (int)id;
				ArrayList list1 = new ArrayList();
				// The dialog gets the view listener first and the delete listener second.
				list1.add(mViewOnClickListener);
				list1.add(mDelOnClickListener);
				final CollectLongPressDialog longDialog = new CollectLongPressDialog(mContext,list1);
				longDialog.show();
			}
		});
	}	
	
	View.OnClickListener mViewOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
        	final CollectNode info = (CollectNode) mCollectionNode.items.get(mCurIndex);
        	final String type = info.collectionType;
			// A type that contains studyMaterial is fetched as a detail record for
			// DetailsActivity. Any other type opens its link in WebviewActivity under its title.
			if(!type.contains("studyMaterial")){
				WebviewNode webNode = new WebviewNode();
                webNode.url = info.collectionLink;                
                webNode.title = info.collectionTitle;
                Bundle bundle = new Bundle();
	    		bundle.putParcelable("webviewNode",webNode);            	
	    		ActivityStarter.startActivityWithExtras(mContext, WebviewActivity.class,bundle);	
			}else{
				reqGetDetail(info.collectionLink);		    		
			}			
        }
    };
    
    private View.OnClickListener mRelayOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
        	CollectNode info = (CollectNode) mCollectionNode.items.get(mCurIndex);
    		Bundle bundle = new Bundle();            	
    		bundle.putString("title", info.collectionTitle);
    		bundle.putString("summary", null);
    		bundle.putString("shareUrl",info.collectionLink);			
    		ActivityStarter.startActivityWithExtras(CollectActivity.this, ShareActivity.class, bundle);	
        }
    };
    
    View.OnClickListener mDelOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
        	reqDelCollect();
        }
    };
    
    final void reqGetDetail(String resUrl){
    	// The wait dialog shown here is closed by mReqGetDetailHandler on any reply.
    	CustomDialog.waitShow(mContext, getString(R.string.material_opening));
		if(mItfGetDetail==null){
	    	mItfGetDetail = new MaterialDetailFetcher(mContext,mReqGetDetailHandler);
	    }
		mItfGetDetail.sendRequest(resUrl);
	}
    
    final void reqDelCollect(){
    	// The item's id and type are read and sent to the server. The list entry itself is removed
    	// only on PARSER_SEC.
    	CollectNode info = (CollectNode) mCollectionNode.items.get(mCurIndex);
		CustomDialog.waitShow(mContext, getString(R.string.deleting));
		if(mItfDelCollection==null){
	    	mItfDelCollection = new DeleteCollectionApi(mContext,mReqDelCollectHandler);
	    }	
		mItfDelCollection.deleteCollection(info.id,info.collectionType);
	}   
	
	@Override
    protected void onResume() {
        super.onResume();
        MuaApplication.addActivity(this);
        // A new PageState replaces the one onPause cleared. The branch below then picks between a
        // first load behind the loading view and a redraw of items already held.
        mCollectionNode = new PageState();        
        if(mCollectionNode.items.size()==0){
        	mNeedLoad = true;
        	mPageNo = 1;
        	initViews();
        	mGettingAnim.showLoading();
        }else{        	 
        	mNeedLoad = false;
    		mPageNo = mCollectionNode.pageIndex+1;
    		initViews();
    		refreshList();
        }		
    }
    
	@Override
    protected void onPause() {    	
    	super.onPause();
    	// Clearing the page state marks the screen as paused for the reply handlers.
    	mCollectionNode = null;
	}    

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MuaApplication.removeActivity(this);
	}
	
	protected void onStop() {
		super.onStop();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {		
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
	
	final void refreshList(){		
		// The content layout is shown, then the adapter redraws and any pull indicator is reset.
		mContentLy.setVisibility(View.VISIBLE);		
		mAdapter.notifyDataSetChanged();
		mListView.onRefreshComplete();
	}
	
	final void reqListData(){	
		// A call made while a request runs only ends the pull animation.
		if(mReqRuning){
			mListView.onRefreshComplete();
			return;
		}
		mReqRuning = true;
		if(mItfGetCollectionList==null){
	    	mItfGetCollectionList = new CollectionRequester(mContext,mReqCollectionListHandler);
	    }
		mItfGetCollectionList.fetchCollectionPage(mPageNo, PAGE_TOTAL);
	}	
	
	public Handler mReqCollectionListHandler = new Handler(){			
		@Override
		public void handleMessage(Message msg) {	
    		// A reply that arrives while paused is dropped, and frees the next request.
    		if(mCollectionNode==null){
    			mReqRuning = false;
				return;
			}
    		switch(msg.what){    		
    		case EventType.HTTP_ERR:
    		case EventType.HTTP_RED:
    		case EventType.PARSER_ERR: 
    			mListView.onRefreshComplete();
    			// With nothing loaded yet, a failure shows the retry view. With items already
    			// shown, a toast is used instead and the list stays.
    			if(mCollectionNode.items.size()==0){
        			mGettingAnim.hide();
	    			mGettingAnim.showRetry();    				
    			}else{
    				CustomToast.show(mContext,getString(R.string.loadmore_nodata),Toast.LENGTH_SHORT);
    			}    			
    			mReqRuning = false;
				break;          		
    		case EventType.HTTP_SEC:
    			// The raw HTTP body in msg.obj is handed back for parsing into mCollectionNode.
    			// mReqRuning stays true until a later error or PARSER_SEC reply.
    			mItfGetCollectionList.fetchCollectionAsync((String)msg.obj,mCollectionNode);
    			break;
    		case EventType.PARSER_SEC:
    			mPageNo = mCollectionNode.pageIndex+1;
				mReqRuning = false;
    			mGettingAnim.hide();
    			refreshList();
    			break;
    		default:
    			break;
    		}	
		}
	};
	
	public Handler mHandler = new Handler(){
		@Override
	    public void handleMessage(Message msg){
	    	switch(msg.what){
			case MSG_TYPE_GETDATA_START:
				if(!mReqRuning){
					// When the page state reports no more pages, the pull ends with a toast and no
					// request is sent.
					if(!mCollectionNode.hasMore){
						mListView.onRefreshComplete();
						CustomToast.show(mContext,getString(R.string.loadmore_nodata),Toast.LENGTH_SHORT);	
					}else{						
						reqListData();
					}					
				}
				break;
			default:
				break;
	    	}
		}		
	};
	
	/**
	 * On any error this handler shows the retry view. On PARSER_SEC it advances the page and
	 * redraws, and it returns early if the page state was cleared.
	 */
	public Handler mReqHandler = new Handler(){
		@Override
	    public void handleMessage(Message msg){
	    	switch(msg.what){
			case EventType.HTTP_RED:
			case EventType.HTTP_ERR:	
				mGettingAnim.hide();
				mGettingAnim.showRetry();
				mReqRuning = false;
				break;		
			case EventType.PARSER_ERR:
				mGettingAnim.hide();	
				mGettingAnim.showRetry();
				mReqRuning = false;
				break;
			case EventType.PARSER_SEC:
				if(mCollectionNode==null){
					return;
				}
				mPageNo = mCollectionNode.pageIndex+1;
				mReqRuning = false;
				mGettingAnim.hide();
				refreshList();
				break;
			default:
				break;
	    	}
		}		
	};	
	

	public Handler mReqDelCollectHandler = new Handler(){			
		@Override
		public void handleMessage(Message msg) {
    		// The deleting dialog is closed first, even for a reply dropped after pause.
    		CustomDialog.cancelWait();
    		if(mCollectionNode==null){
				return;
			}
    		switch(msg.what){    		
    		case EventType.HTTP_ERR:
    		case EventType.HTTP_RED:
    		case EventType.PARSER_ERR: 
    			CustomToast.show(mContext, getString(R.string.delete_fail),Toast.LENGTH_SHORT);
				break;          		
    		case EventType.HTTP_SEC:
    			// The HTTP body is handed on for parsing with a null result object.
    			mItfDelCollection.deleteCollectionInBackground((String)msg.obj,(DeleteCollectionResult)null);
    			break;
    		case EventType.PARSER_SEC:
    			CustomToast.show(mContext, getString(R.string.delete_succ),Toast.LENGTH_SHORT);
    			// The row leaves the local list only after the server reports success, using the
    			// index saved when it was tapped.
    			mCollectionNode.items.remove(mCurIndex);
    			refreshList();
    			break;
    		default:
    			break;
    		}	
		}
	};	
	
	
	public Handler mReqGetDetailHandler = new Handler(){			
		@Override
		public void handleMessage(Message msg) {	
    		CustomDialog.cancelWait();
    		switch(msg.what){    		
    		case EventType.HTTP_ERR:
    		case EventType.HTTP_RED:
    		case EventType.PARSER_ERR: 
    			CustomToast.show(mContext, getString(R.string.material_open_fail),Toast.LENGTH_SHORT);
				break;          		
    		case EventType.HTTP_SEC:
    			// The raw HTTP body is passed on to be parsed, with null as the second argument.
    			mItfGetDetail.fetchDetail((String)msg.obj,null);
    			break;
    		case EventType.PARSER_SEC:
    			// On success, msg.obj is the parsed SearchItemNode. It is passed on to DetailsActivity
    			// as opened from the collection list.
    			SearchItemNode node = (SearchItemNode)msg.obj;
        		Bundle bundle = new Bundle();            	
        		bundle.putParcelable(DetailsActivity.EXTRAS_NODE, node);
        		bundle.putInt(DetailsActivity.EXTRAS_ENTRYTYPE, DetailsActivity.ENTRY_TYPE_COLLECT);
	    		ActivityStarter.startActivityWithExtras(mContext,DetailsActivity.class,bundle);
    			break;
    		default:
    			break;
    		}	
		}    	
    };

	@Override
	public void onRetryCb(Object data) {
		// Retry from the loading view asks again for the current mPageNo, under the same in-flight
		// guard.
		reqListData();
	}	
}
