/*
 * Process-wide session state. It holds a lazily created singleton for login fields and mode, plus
 * static search and paged results shared by all callers. getInstance recreates any paged result
 * that is null, so after reset the next getInstance call restores empty PagedResult objects.
 * clearStatic drops only the search node; reset also drops both paged results.
 */
package com.garvolio.common;

import com.vi.node.PagedResult;
import com.vi.node.SearchResult;

public class Session {

	private static Session instance = null;
	public static SearchResult node;
	public static PagedResult primaryNode;
	public static PagedResult secondaryNode;
	
	private String userId;
	private String passwd;
	private String authToken;
	
	private String phoneNumber;
	private int state;
	private int timeout;
	private int limit;
	private int mode;
	
	/**
	 * The check is not synchronized, so creation assumes calls come from one thread.
	 */
	public static Session getInstance(){
		if(instance== null){
			instance = new Session();
			primaryNode = new PagedResult();
			secondaryNode =new PagedResult();
		}
		if(primaryNode==null)
			primaryNode = new PagedResult();
		if(secondaryNode ==null)
			secondaryNode = new PagedResult();
		return instance;
	}
		
	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getPasswd() {
		return passwd;
	}

	public void setPasswd(String passwd) {
		this.passwd = passwd;
	}

	public String getAuthToken() {
		return authToken;
	}

	public void setAuthToken(String authToken) {
		this.authToken = authToken;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}
	
	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}
	
	
	
	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public void setTimeout(int timeout)
	{
		this.timeout = timeout;
	}
	
	public int getLimit()
	{
		return this.limit;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}
	
	/**
	 * 清楚static数据
	 */
	public static void clearStatic(){
		// Clearing the node's fields before dropping the reference also empties them for any code
		// still holding that same object.
		if(node != null){
			node.info = null;
			node.nodes = null;
			node.children = null;
			node.query = null;
		}
		node = null;
	}
	public void reset(){
		if(node != null){
			node.info = null;
			node.nodes = null;
			node.children = null;
			node.query = null;
		}
		node = null;
		// These stay null only until the next getInstance call recreates them.
		primaryNode = null;
		secondaryNode = null;
		
	}
	
}
