/*
 * Runs one HTTP request off the main thread and hands the outcome to a RequestContext callback.
 * doInBackground calls HttpRequestHelper.request and turns a refused connection or any other
 * exception into a ServiceError, and a JSON parse failure into null. The succeeded flag it sets
 * then decides, in onPostExecute, whether onSuccess or onFailure is called. When the context asks
 * for progress, onPreExecute shows a dialog that onPostExecute dismisses before delivering.
 */
package com.welbefen.client.http;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.welbefen.client.R;
import com.welbefen.client.core.RequestContext;
import com.welbefen.client.core.ServiceError;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.conn.HttpHostConnectException;
import org.json.JSONException;

import unnamed.AppUtils;

public class HttpAsyncTask extends AsyncTask<RequestSpec, Void, Object> {
	private RequestContext task;
	private Context context;
	private boolean succeeded = false;
	/**
	 * Shared by every instance, so at most five requests run at once on Honeycomb and later.
	 */
	private static ExecutorService executor = Executors.newScheduledThreadPool(5);
	private ProgressDialog progressDialog = null;
	
	public HttpAsyncTask(RequestContext task) {
		this.task = task;
		this.context = task.getContext();
	}

	@Override
	public Object doInBackground(RequestSpec... params) {
		RequestSpec rs = params[0];
		Object data = rs;
		HttpRequestHelper client = new HttpRequestHelper();
		try {
			data = client.request(context, rs);
		} catch (HttpHostConnectException e) {
			MXLog.e("mx_app_warning", e);
			ServiceError error = new ServiceError();
			error.setSilent(rs.isSilent());
			// -1 is also the code request() uses when no network is connected, so both cases look
			// the same to the callback.
			error.setErrors(-1);
			error.setMessage(AppUtils.getNoNetworkMessage(context));
			data = error;
		} catch (JSONException e) {
			MXLog.e("mx_app_warning", e);
			// A null result is not a ServiceError, so succeeded becomes true and onSuccess
			// receives null.
			data = null;
		} catch (Exception e) {
			MXLog.e("mx_app_warning", e);
			ServiceError error = new ServiceError();
			error.setSilent(rs.isSilent());
			error.setErrors(-2);
			error.setMessage(context.getString(R.string.http_error));
			data = error;
		}
		// Written on the worker thread and read in onPostExecute, which AsyncTask runs after
		// doInBackground returns.
		if(data instanceof ServiceError){
			succeeded = false;
		}else{
			succeeded = true;
		}
		return data;
	}
	
	/**
	 * Before Honeycomb there is no executeOnExecutor, so the platform's default execute is used
	 * instead of the shared pool.
	 */
	public void executeAsync(RequestSpec rs){
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			executeOnExecutor(executor, rs);
		}else{
			super.execute(rs);
		}
	}

	public void deliverResult(Object data){
		if(succeeded){
			task.onSuccess(data);
		}else{
			task.onFailure((ServiceError) data);
		}
	}
	
	@Override
	public void onPostExecute(Object data) {
		super.onPostExecute(data);
		if(task == null)
			return ;
		if (!task.showProgress) {
			deliverResult(data);
		} else {
			// progressDialog is only non-null here because onPreExecute created it under the same
			// showProgress condition.
			if(progressDialog.isShowing()){
				progressDialog.dismiss();
			}
			deliverResult(data);
		}
	}
	
	
	@Override
	protected void onPreExecute(){
		super.onPreExecute();
		if(task.showProgress){
			progressDialog = ProgressDialog.show(task.context, task.progressTitle, task.progressMessage, true);
		}
	}

}
