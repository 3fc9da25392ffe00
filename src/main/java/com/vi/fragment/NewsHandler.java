/*
 * Handles message 1051 from FragmentNews's pull-up listeners for the selected tab. Nothing happens
 * while that tab's request is running. The first message always fetches. A later one fetches only
 * while that side's loading flag is true; otherwise it ends the refresh and shows the last-page
 * toast.
 */
package com.vi.fragment;

import com.garvolio.R;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.vi.dialog.CustomToast;

class NewsHandler extends Handler{
	final FragmentNews fragment;
	
	NewsHandler(FragmentNews _fragment){
		fragment = _fragment;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1051: // get list
			//是否要去云端请求一次列表
			if((0 ==fragment.mNewsNode.selected  && !fragment.mReqCompusRuning)){
				if(!(fragment.mFirstGet) && (!fragment.mNewsNode.left.loading)){
					//NOTE: the data loaded over
					fragment.mCompusPullRefreshListView.onRefreshComplete();
					CustomToast.show(fragment.mContext, fragment.getString(R.string.last_page), Toast.LENGTH_SHORT);
				} else {
					fragment.reqCompusListData();
				}
			} else if(( 1 == fragment.mNewsNode.selected && !fragment.mReqCollegeRuning)){
				if(!(fragment.mFirstGet) && (!fragment.mNewsNode.right.loading)){
					//NOTE: the data loaded over
					fragment.mCollegePullRefreshListView.onRefreshComplete();
					CustomToast.show(fragment.mContext, fragment.getString(R.string.last_page), Toast.LENGTH_SHORT);
				} else {
					fragment.reqCollegeListData();
				}
			}
			// Cleared after every 1051, even one that did nothing, so only the first message
			// bypasses the loading check.
			fragment.mFirstGet = false;
			break;
		default:
			break;
		}
	}
}
