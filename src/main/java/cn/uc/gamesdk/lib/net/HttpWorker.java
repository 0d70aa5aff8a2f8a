/*
 * Sends service requests to the SDK server. The public post methods wrap params, a body or raw
 * content in an SdkRequest, serialize it and hand it to postInternal, which resolves the URL from
 * the service name when none is given. doPost encodes the content with Codec, posts it through
 * this worker's HttpConnection and decodes a valid reply into an SdkResponse; on an unrecognized
 * invalid reply it retries once. When the result is a network failure or code -5, postInternal
 * retries against the IPs held in the HostTable entry for the URL's domain. Each static post
 * builds a fresh HttpWorker, so only instance callers share a connection and can abort it with
 * close().
 */
package cn.uc.gamesdk.lib.net;

import cn.uc.gamesdk.lib.common.RequestBody;
import cn.uc.gamesdk.lib.common.RequestParams;
import cn.uc.gamesdk.lib.common.SdkConfig;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.log.Stats;
import cn.uc.gamesdk.lib.util.DomainUtils;
import cn.uc.gamesdk.lib.util.StringUtils;
import cn.uc.gamesdk.lib.util.http.HttpConnection;
import cn.uc.gamesdk.lib.util.codec.Codec;
import cn.uc.gamesdk.lib.util.codec.ResponseValidator;
import cn.uc.gamesdk.lib.net.hosts.HostEntry;
import cn.uc.gamesdk.lib.net.hosts.HostTable;
import cn.uc.gamesdk.lib.net.hosts.RetryConfig;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;

public class HttpWorker {
	private static final String TAG = "SdkHttpWorker";
	/**
	 * Each worker owns one connection. postInternal is synchronized on the worker, so requests on
	 * the same instance never interleave on it, and close() aborts whatever it is doing.
	 */
	private HttpConnection connection = null;
	
	public HttpWorker(){
		connection = new HttpConnection();
	}
	
	/**
	 * Unlike the static post methods, this uses this worker's connection, so close() on the same
	 * instance can abort the call.
	 */
	public SdkResponse postRequest(String url, RequestParams requestParams, String action) {
		SdkRequest sdkRequest = new SdkRequest(url, action);
		sdkRequest.setParams(requestParams);
		return postInternal(url, sdkRequest.toString(), action);
	}
	
	public void close() {
		connection.abort();
	}
	
	public static SdkResponse post(String url, RequestParams requestParams, String action) {
		SdkRequest sdkRequest = new SdkRequest(url, action);
		sdkRequest.setParams(requestParams);
		return new HttpWorker().postInternal(url, sdkRequest.toString(), action);
	}
	
	/**
	 * ignoreFailure and pageFlow only go into the SdkRequest. When baseUrl is blank, the URL is
	 * resolved from service.
	 */
	public static SdkResponse post(String baseUrl, String service, RequestParams requestParams,
			boolean ignoreFailure, String pageFlow) {
		SdkRequest sdkRequest = new SdkRequest(service, ignoreFailure, pageFlow);
		sdkRequest.setParams(requestParams);
		return new HttpWorker().postInternal(baseUrl, sdkRequest.toString(),
				service);
	}
	
	public static SdkResponse post(String baseUrl, String service, Object requestParams,
			String pageFlow) {
		SdkRequest sdkRequest = new SdkRequest(service, pageFlow);
		// A RequestParams object is set as params and a RequestBody as body. Any other object is
		// sent with neither set.
		if (requestParams instanceof RequestParams)
			sdkRequest.setParams((RequestParams) requestParams);
		else if (requestParams instanceof RequestBody)
			sdkRequest.setBody((RequestBody) requestParams);
		return new HttpWorker().postInternal(baseUrl, sdkRequest.toString(),
				service);
	}
	
	public static SdkResponse post(String baseUrl, String service, String content,
			String pageFlow) {
		SdkRequest sdkRequest = new SdkRequest(service, pageFlow);
		sdkRequest.setContent(content);
		return new HttpWorker().postInternal(baseUrl, sdkRequest.toString(),
				service);
	}
	/**
	 * Runs the blocking post on a new thread with a null base URL, so the URL comes from
	 * resolveUrl(service). serviceWithExtra becomes the pageFlow argument. The callback runs on
	 * that background thread, not on the caller's.
	 */
	public static void postAsync(final String service, final RequestParams requestParams, final ResultCallback callback, final String serviceWithExtra) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				SdkResponse result = post(null, service, requestParams, serviceWithExtra);
				callback.onResult(result);
			}
		}).start();
	}
	
	/**
	 * 向SDKServer发起请求，并将SDKServer的请求响应，从传输编码转为通信编码后，返回给调用者.
	 * 
	 * @param baseUrl
	 *            baseUrl为请求base的url，如果为空则构造一个
	 * @param content
	 *            content为请求的传输编码
	 * @param service
	 *            service为调用的用户接口名
	 * @return 返回请求的通信编码
	 */
	private synchronized SdkResponse postInternal(String baseUrl, String content, String service) {
		Logger.event(TAG, "syncPostInternal", "enter", "");
		if (StringUtils.isBlank(baseUrl))
			baseUrl = ServerUrls.resolveUrl(service);
		String request = " url=" + baseUrl + ",service=" + service;
		String errorMsg = request + ",errorMsg=";
		// The URL is still blank here only when service was null or empty, because resolveUrl then
		// returns null. The method fails at once without a network call.
		if(StringUtils.isBlank(baseUrl)){
			Logger.report(TAG, "syncPostInternal", "INNER", "error:"+errorMsg+",请求sdkserver的url为空!!! ", null,2,SdkConfig.REPORT_TYPE);	
			Logger.event(TAG, "syncPostInternal", "cost", "Service:" + service+",请求sdkserver的url为空!");
			return SdkResponse.failure(service);
		}
		// First attempt goes to the host name. firstAttempt=true lets doPost retry once by itself
		// on an unrecognized invalid reply.
		SdkResponse result = doPost(baseUrl, content, service, true); 
		if(result != null){
			// Only network failure and -5 switch to IP retries. Every other code is returned
			// unchanged.
			switch(result.getCode()){
				case SdkResponse.CODE_NETWORK_FAILURE:
				case -5: //IP转发机制
					// The IP path returns null when the URL is already an IP or the domain has no
					// HostEntry. That null replaces the first result and becomes a generic failure
					// below.
					result = postInternal(baseUrl, content, service, false);
                    break;
                default:
                    break;
			}
		}
		if(result == null)
			result = SdkResponse.failure(service);
		Logger.event(TAG, "syncPostInternal", "cost", "Service:" + service);
		return result;
	}

	/**
	 * 进入IP转发机制
	 */
	private synchronized SdkResponse postInternal(String baseUrl, String content, String service, boolean firstAttempt) {
		Logger.debug(TAG, "syncPostToTenrai", "repost request via Tenrai");	
		SdkResponse result = null;
		// IP retries need a host-name URL whose domain has a HostTable entry. Otherwise result
		// stays null.
		if(!DomainUtils.isIpHost(baseUrl)){
			//从URL中解析出域名
			String srcDomain = DomainUtils.getDomain(baseUrl);
			HostEntry hostEntry = HostTable.getEntry(srcDomain);
			if(hostEntry != null){
				Logger.debug(TAG, "syncPostInternal", String.format("srcDomain=%s, destIP=%s", srcDomain,hostEntry.getIps().toString()));
				// Locking the entry serializes IP rotation for one domain across workers, so
				// concurrent requests never advance or mark the same entry at the same time.
				synchronized(hostEntry){
					Logger.debug(TAG, "syncPostInternal", "开始 " + srcDomain + " 的IP重试 ");
					while(true){
						// Each pass takes the next IP while the entry has one and its retry count
						// is under RetryConfig's limit. A failed IP is marked and the loop goes
						// on, a success is marked and ends the loop, and any other code ends the
						// loop with that result.
						if(hostEntry.hasNextIp() && hostEntry.getRetryCount() < RetryConfig.getMaxRetries()){
							//从IP转发表中取下一个IP替换进URL
							String destIP = hostEntry.nextIp();
							if(StringUtils.isEmpty(destIP)){
								continue;//非法IP,直接跳过本次循环，进行下一次循环
							}
							Logger.debug(TAG, "syncPostInternal", "重试IP " + destIP);
							String ipUrl = baseUrl.replace(srcDomain, destIP);
							
							if(Boolean.valueOf(HostTable.getConfig("requestByIP")) && !"system.sdklog".equals(service))
								Stats.count("st_request_by_ip");//统计通过IP进行的重试请求个数
							// The caller passes firstAttempt as false, so doPost neither retries
							// by itself here nor skips recording the attempt in the retry stats.
							result = doPost(ipUrl, content, service, firstAttempt);
							switch(result.getCode()){
								case -5:
								case SdkResponse.CODE_NETWORK_FAILURE://repost with IP
									Logger.debug(TAG, "syncPostToTenrai", "失败IP:" + destIP);
									hostEntry.markFailed(destIP);
									if(Boolean.valueOf(HostTable.getConfig("requestByIPFailed")) && !"system.sdklog".equals(service))
										Stats.count("st_request_by_ip_failed");//统计通过IP重试失败请求个数
									continue;
								case SdkResponse.CODE_SUCCESS://success, record the successfully used IP
									Logger.debug(TAG, "syncPostToTenrai", "成功IP:" + destIP);
									hostEntry.markSuccess(destIP);
									break;
								default:
									break;
							}
						}else{
							//重置后再判断是否可以继续重试
							hostEntry.reset();
							// If the reset leaves an attempt possible, the loop goes on. Otherwise
							// it stops with the last result, which is null when no IP was ever
							// tried.
							if(hostEntry.hasNextIp() && hostEntry.getRetryCount() < RetryConfig.getMaxRetries()){
								continue;
							}
						}
						// Reached after a success, after a non-network error code, or when no
						// attempt is left after a reset.
						break;
					}
					Logger.debug(TAG, "syncPostInternal", "结束 " + srcDomain + " 的IP重试 ");
				}
			}
		}
		return result;
	}

	/**
	 * Never returns null: invalid replies and caught exceptions become
	 * SdkResponse.failure(service).
	 */
	private SdkResponse doPost(String baseUrl, String content, String service, boolean firstAttempt){
		String request = " url=" + baseUrl + ",service=" + service;
		String errorMsg = request + ",errorMsg=";
		//密码不能被拼到日志中
		Logger.debug(TAG, "parsePost", "request:" + request + ",content="
				+ (content.contains("\"password\":\"") ? content.replaceAll("\"password\":\".*?\"","\"password\":\"*\"") : content));
		byte[] encodedRequest = Codec.encode(content);
		byte[] response = null;
		SdkResponse result = null;
		
		try {
			response = connection.post(baseUrl, encodedRequest);
			// The status is read after the post. A valid body is accepted before the status is
			// even checked.
			int responseCode = connection.getResponseCode();
			if (ResponseValidator.isValid(response)) {
				/*m 链接是正常响应没有异常*/
				String responseString = Codec.decode(response);
				//密码不能被拼到日志中
				Logger.debug(TAG, "parsePost", "response:" + request + ",content="
						+ (responseString.contains("\"password\":\"") ? responseString.replaceAll("\"password\":\".*?\"","\"password\":\"*\"") : responseString));
				result = new SdkResponse(service, responseString);
			}else if (responseCode == -4) {
				Logger.debug(TAG, "parsePost", "用户主动断开HTTP连接");
				// A -4 status gives a response with code -11 instead of the generic failure, and
				// no retry follows.
				result = SdkResponse.create(-11, "");
			} else {
				errorMsg = request + ",responseCode="+responseCode + ",errorMsg=";
				if(responseCode == -1){
					Logger.debug(TAG, "parsePost", errorMsg + "client not network" + ",content=" + (response !=null? new String(response): null));
					// A -1 status leaves result null, which becomes the generic failure below
					// without a retry.
					result = null;
				}else{
					// Invalid replies are sorted by their text. HTML or XML mentioning wlan or
					// authentication fails without a retry, and so does other text containing
					// auth. Any other invalid reply retries once while firstAttempt is true.
					String resStringOfLowerCase  = new String(response).toLowerCase();
					if (resStringOfLowerCase != null && (resStringOfLowerCase.indexOf("<html")!=-1 || resStringOfLowerCase.indexOf("<?xml")!=-1) ) {
						/*m 如果返回的字符串是html或xml格式的字符串*/
						if(resStringOfLowerCase.indexOf("wlan")!=-1){
							Logger.debug(TAG, "parsePost", errorMsg + "response m9decode failed"+"，category = wlan，"+" content=" + (response !=null? new String(response): null));
							result = null;
						}else if(resStringOfLowerCase.indexOf("authentication is required")!=-1){
							Logger.debug(TAG, "parsePost", errorMsg + "response m9decode failed"+"，category = Authentication is required，"+" content=" + (response !=null? new String(response): null));
							result = null;
						}else{
							if(firstAttempt){
								//首次请求失败时重试一次
								Logger.debug(TAG, "parsePost", errorMsg + "response m9decode failed"+",content=" + (response !=null? new String(response): null));
								// The recursive call passes false, so the chain retries at most
								// once, and that retry is recorded in the stats.
								result = this.doPost(baseUrl, content, service, false);
							}else{
								Logger.report(TAG, "parsePost", "network", errorMsg + "response m9decode failed"+",content=" + (response !=null? new String(response): null),null,61,SdkConfig.REPORT_TYPE);
								result = null;
							}
						}
					}else if(resStringOfLowerCase  != null && resStringOfLowerCase.indexOf("auth")!=-1){
						Logger.debug(TAG, "parsePost", errorMsg + "response m9decode failed"+"，category = auth，"+" content=" + (response !=null? new String(response): null));
						result = null;
					}else if(resStringOfLowerCase  != null){
						if(firstAttempt){
							Logger.debug(TAG, "parsePost", errorMsg + "response m9decode failed"+",content=" + (response !=null? new String(response): null));
							result = this.doPost(baseUrl, content, service, false);
						}else{
							Logger.report(TAG, "parsePost", "network", errorMsg + "response m9decode failed"+",content=" + (response !=null? new String(response): null),null,61,SdkConfig.REPORT_TYPE);
							result = null;
						}
					}
				}
			}
		} catch (ConnectTimeoutException e){
			Logger.warn(TAG, "parsePost", errorMsg + e.getMessage());
		}  catch (ClientProtocolException e) {
			Logger.warn(TAG, "parsePost", errorMsg + e.getMessage());
		} catch (IOException e) {
			Logger.warn(TAG, "parsePost", errorMsg + e.getMessage());
		} catch (IllegalStateException e) {
			Logger.report(TAG, "parsePost", "network", errorMsg + e.getMessage(),e,2,SdkConfig.REPORT_TYPE);
		} catch (Exception e) {
			Logger.report(TAG, "parsePost", "network", errorMsg + e.getMessage(),e,2,SdkConfig.REPORT_TYPE);
		}
		
		if(result == null){
			result = SdkResponse.failure(service);
		}
		
		// Only retries record success or failure stats, whether the retry came from doPost itself
		// or from the IP path.
		if (!firstAttempt){
			//重试请求记录成功和失败.
			if (result.isSuccess()){
				Logger.stat("netRetrySucc", "S", "");
			} else {
				Logger.stat("netRetryFail", "S", "");
			}
		}
		return result;
	}
}
