/*
 * RequestContext subclass that can take its Android context and progress-dialog settings from
 * another RequestContext and keep it as parent.
 */
package com.welbefen.client.http;

import android.content.Context;

import com.welbefen.client.core.RequestContext;

public abstract class RequestTaskBase extends RequestContext {
	public RequestTaskBase(){
		
	}
	public RequestContext parent;
	
	/**
	 * A null source copies nothing, leaving the fields at their defaults.
	 */
	public void copyFrom(RequestContext c){
		if(c == null)
			return ;
		context = c.context;
		parent = c;
		showProgress = c.showProgress;
		progressTitle = c.progressTitle;
		progressMessage = c.progressMessage;
		
	}

	public RequestTaskBase(Context context) {
		super(context);
	}
	
	public RequestTaskBase(RequestContext c){
		copyFrom(c);
	}
	
}
