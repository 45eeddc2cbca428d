/*
 * Wraps the health and app store endpoints as calls that each build a fresh RequestConfig, attach
 * an anonymous ResponseCallback, register the caller's ServiceCallback on it and start a new
 * RequestExecutor. The RequestConfig sets the HTTP method, params, upload files and an
 * MXInterface, with path values added through insertParam. Results reach the caller only through
 * the callback's mCallBack, either as a bean built from the response JSON or as the raw data.
 * Methods share no state, so calls are independent and need no set order.
 */
package unnamed;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.health.bean.AccountInfo;
import com.welbefen.kit.health.bean.HealthSettingPO;
import com.welbefen.kit.health.bean.StepRecord;
import com.welbefen.kit.health.bean.StepSummary;
import com.welbefen.kit.internal.common.bean.UploadFile;
import com.welbefen.kit.internal.core.MXInterface;
import com.welbefen.kit.internal.core.MXMethod;
import com.welbefen.kit.internal.core.RequestConfig;
import com.welbefen.kit.internal.core.service.ServiceCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class HealthApi {
	/**
	 * 获取应用信息
	 *
	 * @param app_id 应用 id
	 */
	public void getAppInfo(String app_id,ServiceCallback serviceCallback){
		// GET with no params or files; only the app id, inserted into APPSTORE_APPS_INFO, selects
		// what is fetched.
		RequestConfig rc = new RequestConfig();
		rc.setMethod(MXMethod.GET);
		rc.setParams(null);
		rc.setUploadFiles(null);
		rc.applyInterface(MXInterface.APPSTORE_APPS_INFO.insertParam(app_id));
		ResponseCallback callback = new ResponseCallback() {
			@Override
			public void success(Object data) {
				// Copies four string fields of the response object into one AccountInfo and hands
				// it on.
				JSONObject jsonObject = (JSONObject) data;
				AccountInfo accountInfo = new AccountInfo();
				accountInfo.setToken(jsonObject.getString("app_id"));
				accountInfo.setNickname(jsonObject.getString("avatar_url"));
				accountInfo.setAvatar(jsonObject.getString("description"));
				accountInfo.setEmail(jsonObject.getString("name"));
				mCallBack.success(accountInfo);
			}

			@Override
			public void failure(MXError error) {
				mCallBack.failure(error);
			}
		};
		// The ServiceCallback is attached before execute, so it is set before the request starts.
		callback.setViewCallBack(serviceCallback);
		new RequestExecutor(callback).execute(rc);
	}

	/**
	 * 获取主页数据
	 */
	public void getHealthMainPage(int page_no,String summary_type,ServiceCallback serviceCallback){
		RequestConfig rc = new RequestConfig();
		rc.setMethod(MXMethod.GET);
		rc.setParams(null);
		rc.setUploadFiles(null);
		// The summary type travels as the "range" form parameter, while the page number is turned
		// into a string and inserted into HEALTH_MAIN_PAGE.
		List<BasicNameValuePair> formParams = new ArrayList<>();
		formParams.add(new BasicNameValuePair("range",summary_type));
		rc.setFormParams(formParams);
		rc.applyInterface(MXInterface.HEALTH_MAIN_PAGE.insertParam(String.valueOf(page_no)));
		ResponseCallback callback = new ResponseCallback() {
			@Override
			public void success(Object data) {
				JSONObject jsonObject = (JSONObject) data;
				// Null data is reported as a successful null result, not as a failure, and
				// mCallBack is null-checked on every path here.
				if (jsonObject == null) {
					if (null != mCallBack) {
						mCallBack.success(null);
					}
					return;
				}
				StepRecord stepRecord = new StepRecord();
				// getIntValue gives 0 for a missing key, so absent numeric fields become 0 rather
				// than null.
				stepRecord.setSteps(jsonObject.getIntValue("account_id"));
				stepRecord.setCalories(jsonObject.getIntValue("user_id"));
				stepRecord.setDate(jsonObject.getString("avatar_url"));
				stepRecord.setTime(jsonObject.getString("image_url"));
				JSONArray jsonArray = jsonObject.getJSONArray("steps");
				List<Integer> stepList = new ArrayList<>();
				// A missing or empty "steps" array leaves stepList empty but never null; [120,
				// 300] becomes a list of two Integers in the same order.
				if (null != jsonArray && ! jsonArray.isEmpty()) {

					for (int i = 0;i < jsonArray.size();i++) {
						stepList.add(jsonArray.getInteger(i).intValue());
					}
				}
				stepRecord.setStepList(stepList);
				if (null != mCallBack) {
					mCallBack.success(stepRecord);
				}
			}

			@Override
			public void failure(MXError error) {
				if (null != mCallBack) {
					mCallBack.failure(error);
				}
			}
		};
		callback.setViewCallBack(serviceCallback);
		new RequestExecutor(callback).execute(rc);
	}

	/**
	 * 获取赞我的列表
	 */
	public void getPraiseMe(String page_no,ServiceCallback serviceCallback){
		RequestConfig rc = new RequestConfig();
		rc.setMethod(MXMethod.GET);
		rc.setParams(null);
		rc.setUploadFiles(null);
		rc.applyInterface(MXInterface.HEALTH_GET_PRAISE_ME.insertParam(page_no));
		ResponseCallback callback = new ResponseCallback() {
			@Override
			public void success(Object data) {
				// Null data is forwarded as success(null); any other data is treated as a
				// JSONArray, and each element becomes one StepSummary in array order.
				if (data == null) {
					mCallBack.success(null);
					return;
				}
				List<StepSummary> result = new ArrayList<>();
				JSONArray jsonArray = (JSONArray) data;
				for (int i = 0; i < jsonArray.size(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					StepSummary stepSummary = new StepSummary();
					stepSummary.setEndTime(jsonObject.getString("running_date"));
					stepSummary.setType(jsonObject.getInteger("account_id"));
					stepSummary.setRemark(jsonObject.getString("avatar_url"));
					stepSummary.setStartTime(jsonObject.getString("user_name"));
					// Unlike getIntValue above, getInteger and getLong return null for a missing
					// key.
					stepSummary.setDuration(jsonObject.getLong("time"));
					result.add(stepSummary);
				}
				mCallBack.success(result);
			}

			@Override
			public void failure(MXError error) {
				mCallBack.failure(error);;
			}
		};
		callback.setViewCallBack(serviceCallback);
		new RequestExecutor(callback).execute(rc);
	}

	/**
	 * 获取排行榜列表
	 * @param user_id 指定用户id 可不传
	 */
	public void getRanking(String url,String half_past_ten,String user_id,boolean isOver,ServiceCallback serviceCallback){
		RequestConfig rc = new RequestConfig();
		rc.setMethod(MXMethod.GET);
		rc.setParams(null);
		rc.setUploadFiles(null);
		String format = "";

		// Picks one of four query forms by which of half_past_ten and user_id are non-empty,
		// sending step=0 when both are empty; for example an empty half_past_ten with user_id "42"
		// gives url?user_id=42.
		if (!TextUtils.isEmpty(half_past_ten) && !TextUtils.isEmpty(user_id)) {
			format = url + "?step=" + half_past_ten + "&user_id=" + user_id;
		} else if (TextUtils.isEmpty(half_past_ten) && !TextUtils.isEmpty(user_id)) {
			format = url + "?user_id=" + user_id;
		} else if (!TextUtils.isEmpty(half_past_ten) && TextUtils.isEmpty(user_id)) {
			format = url + "?step=" + half_past_ten;
		}else{
			format = url + "?step=" + "0";
		}
		// Adds half_past_ten=true after the query built above; url "r", half_past_ten "800", empty
		// user_id and isOver true give "r?step=800&half_past_ten=true".
		if (isOver) {
			if (format.contains("?")) {
				format = format + "&half_past_ten=true";
			} else {
				format = format + "?half_past_ten=true";
			}
		}
		// The whole URL with its query string is the single value inserted into
		// HEALTH_GET_RANKING_POLY.
		rc.applyInterface(MXInterface.HEALTH_GET_RANKING_POLY.insertParam(format));
		ResponseCallback callback = new ResponseCallback() {
			@Override
			public void success(Object data) {
				// The response is passed through unconverted, and null counts as success too.
				if (data == null) {
					mCallBack.success(null);
					return;
				}
				mCallBack.success(data);
			}

			@Override
			public void failure(MXError error) {
				mCallBack.failure(error);
			}
		};
		callback.setViewCallBack(serviceCallback);
		new RequestExecutor(callback).execute(rc);
	}

	/**
	 * 获取个人设置信息
	 */
	public void getSettingInfo(ServiceCallback serviceCallback){
		RequestConfig rc = new RequestConfig();
		rc.setMethod(MXMethod.GET);
		rc.setParams(null);
		rc.setUploadFiles(null);
		rc.applyInterface(MXInterface.HEALTH_GET_SETTING_INFO);
		ResponseCallback callback = new ResponseCallback() {
			@Override
			public void success(Object data) {
				// getBoolean and getInteger return boxed values, which are null when the response
				// lacks the key.
				JSONObject jsonObject = (JSONObject) data;
				HealthSettingPO healthSettingPO = new HealthSettingPO();
				healthSettingPO.setAccount_id(jsonObject.getInteger("account_id"));
				healthSettingPO.setImage_url(jsonObject.getString("image_url"));
				healthSettingPO.setJoin_ranking(jsonObject.getBoolean("join_ranking"));
				healthSettingPO.setRev_like(jsonObject.getBoolean("rev_like"));
				healthSettingPO.setRev_ranking(jsonObject.getBoolean("rev_ranking"));
				mCallBack.success(healthSettingPO);
			}

			@Override
			public void failure(MXError error) {
				mCallBack.failure(error);
			}
		};
		callback.setViewCallBack(serviceCallback);
		new RequestExecutor(callback).execute(rc);
	}

	/**
	 * 设置参与排行榜
	 */
	public void joinRanking(boolean join,ServiceCallback serviceCallback){
		RequestConfig rc = new RequestConfig();
		rc.setMethod(MXMethod.POST);
		rc.setParams(null);
		rc.setUploadFiles(null);
		// The flag is inserted into the interface as a boolean, and the POST carries an empty,
		// non-null form parameter list; the next three methods repeat this pattern.
		rc.applyInterface(MXInterface.HEALTH_JOIN_RANKING.insertParam(join));
		rc.setFormParams(new ArrayList<BasicNameValuePair>());
		ResponseCallback callback = new ResponseCallback() {
			@Override
			public void success(Object data) {
				mCallBack.success(data);
			}

			@Override
			public void failure(MXError error) {
				mCallBack.failure(error);
			}
		};
		callback.setViewCallBack(serviceCallback);
		new RequestExecutor(callback).execute(rc);
	}

	/**
	 * 发布点赞
	 */
	public void postPraise(int account_id,String type,ServiceCallback serviceCallback){
		RequestConfig rc = new RequestConfig();
		rc.setMethod(MXMethod.POST);
		rc.setParams(null);
		rc.setUploadFiles(null);
		rc.setFormParams(new ArrayList<BasicNameValuePair>());
		// The account id is turned into a string and inserted before type, so the argument order
		// matters.
		rc.applyInterface(MXInterface.HEALTH_POST_PRAISE.insertParam(String.valueOf(account_id),type));
		ResponseCallback callback = new ResponseCallback() {
			@Override
			public void success(Object data) {
				// Raw response data goes to the caller unchanged.
				mCallBack.success(data);
			}

			@Override
			public void failure(MXError error) {
				mCallBack.failure(error);
			}
		};
		callback.setViewCallBack(serviceCallback);
		new RequestExecutor(callback).execute(rc);
	}

	/**
	 * 更新 rev_like 设置
	 */
	public void setLikeVisible(boolean visible,ServiceCallback serviceCallback){
		RequestConfig rc = new RequestConfig();
		rc.setMethod(MXMethod.POST);
		rc.setParams(null);
		rc.setUploadFiles(null);
		rc.setFormParams(new ArrayList<BasicNameValuePair>());
		// Same request shape as joinRanking, with the visibility flag inserted into
		// HEALTH_REV_LIKE.
		rc.applyInterface(MXInterface.HEALTH_REV_LIKE.insertParam(visible));
		ResponseCallback callback = new ResponseCallback() {
			@Override
			public void success(Object data) {
				mCallBack.success(data);
			}

			@Override
			public void failure(MXError error) {
				mCallBack.failure(error);
			}
		};
		callback.setViewCallBack(serviceCallback);
		new RequestExecutor(callback).execute(rc);
	}

	/**
	 * 更新 rev_ranking 设置
	 */
	public void setRankingVisible(boolean visible,ServiceCallback serviceCallback){
		RequestConfig rc = new RequestConfig();
		rc.setMethod(MXMethod.POST);
		rc.setParams(null);
		rc.setUploadFiles(null);
		rc.setFormParams(new ArrayList<BasicNameValuePair>());
		// Same request shape as joinRanking, with the visibility flag inserted into
		// HEALTH_REV_RANKING.
		rc.applyInterface(MXInterface.HEALTH_REV_RANKING.insertParam(visible));
		ResponseCallback callback = new ResponseCallback() {
			@Override
			public void success(Object data) {
				mCallBack.success(data);
			}

			@Override
			public void failure(MXError error) {
				mCallBack.failure(error);
			}
		};
		callback.setViewCallBack(serviceCallback);
		new RequestExecutor(callback).execute(rc);
	}

	/**
	 * 上传主页图片
	 * @param path 本机的图片地址
	 */
	public void uploadMainPageAvatar(String path,ServiceCallback serviceCallback){
		RequestConfig rc = new RequestConfig();
		rc.setMethod(MXMethod.POST);
		// Unlike the other POSTs, no form parameter list is set; the body carries a single
		// UploadFile.
		rc.applyInterface(MXInterface.HEALTH_MAIN_PAGE_AVATAR);
		rc.setParams(null);
		List<UploadFile> uploadFiles = new ArrayList<UploadFile>();
		// new File only wraps the path, so a missing file is not detected at this point.
		UploadFile file = new UploadFile(new File(path));
		uploadFiles.add(file);
		rc.setUploadFiles(uploadFiles);
		ResponseCallback callback = new ResponseCallback() {
			@Override
			public void success(Object data) {
				// Both outcomes check mCallBack for null before forwarding.
				if (null != mCallBack) {
					mCallBack.success(data);
				}
			}

			@Override
			public void failure(MXError error) {
				if (null != mCallBack) {
					mCallBack.failure(error);
				}
			}
		};
		callback.setViewCallBack(serviceCallback);
		new RequestExecutor(callback).execute(rc);
	}
}
