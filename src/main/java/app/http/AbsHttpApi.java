/*
 * Runs one HTTP GET against an API on a background PriorityTask and posts the outcome to an
 * AuthHandler. A subclass supplies the request parameters and the parsing of the response's "data"
 * object. FormApiThread turns those parameters into a query string and appends the common
 * parameters. run calls sendRequest, which checks the context and the network, builds the URL,
 * fetches the body and reads its "message" field. Along the way it fills one shared ApiResult with
 * the code, message, timestamp and log id. When a handler is set, that same ApiResult object is
 * sent to it as what=10 on success or 11 on failure.
 */
package app.http;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;

import app.login.PriorityTask;
import applog.net.HeaderPair;
import applog.net.RequestManager;
import sdk.util.AuthHandler;
import sdk.util.Logger;
import sdk.util.NetUtil;
import sdk.util.ResourceUtils;
import sdk.util.StringUtils;
import app.login.data.AppUtil;

import java.lang.ref.WeakReference;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AbsHttpApi {


	/**
	 * 过滤掉空的键值对后交给NetUtil发出请求
	 * 
	 * @param <T>
	 */
	public abstract static class FormApiThread<T extends ApiResult> extends AbsHttpApiThread<T> {

		protected FormApiThread(Context context, AuthHandler callback,String url, T result) {
			super(context, callback, url, result);
		}

		/**
		 * Entries with an empty key or value are dropped: {a=1, b=""} yields only a=1. The common
		 * parameters (the device id, the package, …) follow.
		 */
		protected final String buildUrl(String url, Map<String, String> params) {
			List<HeaderPair> urlParams = new ArrayList<HeaderPair>();
			if (params != null) {
				for (Map.Entry<String, String> param : params.entrySet()) {
					if (TextUtils.isEmpty(param.getKey()) || TextUtils.isEmpty(param.getValue())) {
						continue;
					}
					urlParams.add(new HeaderPair(param.getKey(), param.getValue()));
				}
			}
			// Common parameters come after the caller's filtered entries; with a null params map
			// only they are sent.
			NetUtil.appendCommonParams(urlParams, true, true);
			return NetUtil.appendQuery(url, urlParams);
		}
	}



	/**
	 * 向服务器发送请求的线程
	 */
	private abstract static class AbsHttpApiThread<T extends ApiResult> extends PriorityTask {

		protected abstract String buildUrl(String url, Map<String, String> params);

		/**
		 * The context is held weakly so a queued task does not keep an Activity alive; if it has
		 * been collected when the task runs, sendRequest fails with -18 before touching the
		 * network.
		 */
		private WeakReference<Context> contextRef;
		private String url;
		/**
		 * One ApiResult is filled in place by sendRequest and parseData and is the very object
		 * posted to the handler, so subclasses read and write the same fields.
		 */
		private T result;
		private AuthHandler callback;

		AbsHttpApiThread(Context context, AuthHandler callback, String url, T result) {

			this.contextRef = new WeakReference<Context>(context);
			this.callback = callback;
			this.result = result;
			this.url = url;
		}

		/**
		 * 获取请求的参数
		 */
		protected  abstract Map<String, String> buildParams(T result);

		/**
		 * 解析返回接口回来的数据
		 */
		protected abstract void parseData(JSONObject data, T result);


		// 错误码: -18 本地异常, -12 无网络, -24 会话过期
		private boolean sendRequest() throws JSONException {
			if (contextRef.get() == null) {
				result.code = -18;
				return false;
			}

			NetUtil.NetworkType type = NetUtil.getNetworkType(contextRef.get());

			// The tip text is resolved before the network check because it is reused both for the
			// no-network case and for socket timeouts.
			String errText = contextRef.get().getString(
					ResourceUtils.getInstance().getIdentifier("string", "game_sdk_network_error_tips"));

			if (type == NetUtil.NetworkType.NONE) {
				result.code = -12;
				result.message = errText;
				return false;
			}

			String responseString = null;
			// If building the params or URL, or the GET itself, throws, code becomes -18 and
			// message the exception text (or the tip for a timeout); responseString stays null, so
			// the empty check below returns false and keeps that message.
			try {
				Map<String, String> params = buildParams(result);
				String requestUrl = buildUrl(url, params);
				responseString = RequestManager.getInstance().get(requestUrl, null);
			} catch (Exception e) {
				result.code = -18;
				result.message = e.getMessage();
				if (e instanceof SocketTimeoutException) {
					result.message = errText;
				}
			}
			// An empty body also yields -18, but message is left as it was.
			if (StringUtils.isEmpty(responseString)) {
				result.code = -18;
				return false;
			}
			JSONObject json = new JSONObject(responseString);
			// A non-JSON body or a missing "message" key throws JSONException here; run catches it
			// and maps it through AppUtil.toErrorCode.
			String message = json.getString("message");
			// The fallback is the current time in seconds, e.g. 12345 ms becomes 12.
			result.timestamp = json.optLong("server_timestamp", System.currentTimeMillis()/1000);
			// A "success" response without a data object still counts as success; parseData is
			// skipped and result keeps its existing fields.
			if ("success".equals(message)) {
				JSONObject data = json.optJSONObject("data");
				if (data != null) {
					parseData(data, result);
				}
			} else {
				// Any message other than "success" is a failure; only "error" fills in error
				// details, while other values just log and return false with code unchanged.
				if ("error".equals(message)) {
					result.logId = json.optString("logid");
					// getJSONObject throws when an "error" response has no data object, which ends
					// up in run's catch.
					JSONObject data = json.getJSONObject("data");
					String errorName = data.optString("name");
					// session_expired maps to -24 and returns before error_code is read and before
					// the failure is logged.
					if("session_expired".equals(errorName)){
						result.code = -24;
						return false;
					}
					// A missing error_code keeps whatever code result already holds.
					result.code = data.optInt("error_code", result.code);
					result.message = data.optString("error_msg");
				}
				Logger.e("AbsHttpApiThread", "request failed: " + url + " ->\n" + responseString);
				return false;
			}
			
			return true;
		}

		/**
		 * run is final, so subclasses can only plug in buildParams, buildUrl and parseData.
		 */
		public final void run() {
			boolean success = false;
			try {
				success = sendRequest();
			}catch(Throwable e){
				// success stays false here, and message keeps whatever sendRequest set before the
				// throw.
				this.result.code = AppUtil.toErrorCode(this.contextRef.get(), e);
			}
			// Without a handler the result is filled in but nobody is notified.
			if (this.callback != null) {
				// 10: 请求成功, 11: 请求失败
				Message message = this.callback.obtainMessage(success ? 10 : 11);
				message.obj = this.result;
				this.callback.sendMessage(message);
			}
		}

	}

}
