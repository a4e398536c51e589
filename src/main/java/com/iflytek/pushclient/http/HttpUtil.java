/*
 * Sends short HTTP requests through one shared Apache HttpClient and turns the answers into
 * strings. httpGet, httpGetWithCharset, httpPost and resolveHost all get the lazily built client
 * from getHttpClient, run the request with responseHandler, and call releaseRequest in finally to
 * abort the request. responseHandler passes only status 200: for any other code checkStatus
 * throws, and this surfaces from execute as an HttpResponseException. resolveHost builds a salted
 * query with a signed X-Par header from the app key in the manifest meta-data and the active
 * network's type. Its errors give null instead of an exception.
 */
package com.iflytek.pushclient.http;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.iflytek.pushclient.InternalConstant;
import com.iflytek.pushclient.exception.PushException;
import com.iflytek.pushclient.exception.WrappedPushException;
import com.iflytek.pushclient.util.PushLog;
import com.iflytek.pushclient.util.StringUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.net.ssl.SSLHandshakeException;

import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;

/**
 *<br>描述：http1.1短连接<br>
 */
public class HttpUtil {

	// 判断重试机制
	private static HttpRequestRetryHandler retryHandler = new HttpRequestRetryHandler() {
		// executionCount counts attempts made so far, so a request runs at most three times. The
		// checks run in order: no-response failures retry before the SSL check, and anything else
		// retries only for requests without an entity. GET qualifies; POST does not.
		public boolean retryRequest(IOException exception, int executionCount,
				HttpContext context) {
			if (executionCount >= 3) {
				// 如果超过最大重试次数, 那么就不要继续了
				return false;
			}
			if (exception instanceof NoHttpResponseException) {
				// 如果服务器丢掉了连接, 那么就重试
				return true;
			}
			if (exception instanceof SSLHandshakeException) {
				// 不要重试SSL握手异常
				return false;
			}
			HttpRequest request = (HttpRequest) context
					.getAttribute(ExecutionContext.HTTP_REQUEST);
			boolean idempotent = !(request instanceof HttpEntityEnclosingRequest);
			if (idempotent) {
				// 如果请求被认为是幂等的, 那么就重试
				return true;
			}
			return false;
		}
	};

	/**
	 * Shared by every caller of this class.
	 */
	private static BasicHttpContext httpContext = new BasicHttpContext();
	/**
	 * Created once by getHttpClient, then shared by all requests and threads.
	 */
	private static DefaultHttpClient client;

	/**
	 * 根据异常状态码，返回异常异常信息
	 * 
	 * @param statusCode
	 * @return str | 错误的信息
	 */
	private static String getStatusDescription(int statusCode) {
		String str = null;
		// 304 leaves str null, so the result is "304:null". An unlisted code such as 418 gives
		// "418:", and 404 gives "404:" followed by its text.
		switch (statusCode) {
		case 400:
			str = "The request was invalid.  An accompanying error message will explain why. This is the status code will be returned during rate limiting.";
			break;
		case 401:
			str = "Authentication credentials were missing or incorrect.";
			break;
		case 403:
			str = "The request is understood, but it has been refused.  An accompanying error message will explain why.";
			break;
		case 404:
			str = "The URI requested is invalid or the resource requested, such as a user, does not exists.";
			break;
		case 500:
			str = "Something is broken.  Please post to the group so the Weibo team can investigate.";
			break;
		case 502:
			str = "Weibo is down or being upgraded.";
			break;
		case 503:
			str = "Service Unavailable: The Weibo servers are up, but overloaded with requests. Try again later. The search and trend methods use this to indicate when you are being rate limited.";
			break;
		case 406:
			str = "Returned by the Search API when an invalid format is specified in the request.";
			break;
		case 304:
			break;
		default:
			str = "";
			break;
		}
		return statusCode + ":" + str;
	}

	/**
	 * 检查 响应是否出错了
	 * 
	 * @param statusCode
	 * @param responseBody
	 * @throws PushException
	 */
	private static void checkStatus(int statusCode,
			ResponseBodyReader responseBody) throws PushException {
		String message = getStatusDescription(statusCode) + "\n";
		PushLog.logWarn("HttpUtil", "statusCode == " + statusCode);

		// Only 200 passes. Every other code, including 304 and other 2xx codes, throws with the
		// description, a newline and the response body. This reads the entity while the error is
		// being built.
		switch (statusCode) {
		case 200:
			break;
		default:
			throw new PushException(message + responseBody.getBody(),
					statusCode);
		}
	}

	/**
	 * 向某个url发送get请求
	 * 
	 * @param url | 请求的url地址
	 * @param params | 请求带的参数
	 * @return result | 响应的payload
	 * @throws PushException
	 */
	public static String httpGet(final String url,
			final Map<String, String> params) throws PushException {
		return httpGetWithCharset(url, params, null);
	}

	// 通过 HTTP DNS 服务解析 url 中的主机
	public static String resolveHost(String url, Context context){
		String responseStr = null;
		System.out.println("ver:1.3");
		// 随机字符串，每次请求时不固定
		String salt="";
		// The timestamp drops its first four characters and all '-', ' ' and ':' characters,
		// leaving MMddhhmmss in 12-hour time. Then a '.' and two digits are added; nextInt(9)
		// makes each digit 0 to 8. The salt then looks like "MMddhhmmss.NN".
		String crtime=new SimpleDateFormat("yyyy-MM-dd    hh:mm:ss").format(new Date());
		crtime=crtime.substring(4);
		crtime=crtime.replace("-", "");
		crtime=crtime.replace(" ", "");
		crtime=crtime.replace(":", "");
		crtime+=".";
		Random rnd=new Random();
		for(int i=0;i<2;i++)
		{
			crtime+=rnd.nextInt(9);
		}
		salt=crtime;
		String host=url.split("/")[2];
		System.out.println("host:"+host);
		// The host goes only into X-Par; the request itself goes to the resolver address with the
		// salt appended.
		if (!TextUtils.isEmpty(host)) {
			 DefaultHttpClient httpClient = getHttpClient("utf-8");
			 StringBuilder urlResolver = new StringBuilder();
			 urlResolver.append(InternalConstant.HTTPDNSSEACH)
			 .append(salt);
			 System.out.println(urlResolver.toString());
			 HttpGet get = new HttpGet(urlResolver.toString());
			 get.setHeader("Connection", "close");
			 get.setHeader("X-Par", buildXPar(context,host,salt));
		     get.setHeader("User-Agent","Dalvik/1.6.0 (Linux; U; Android 7.0;)");
		     // The Host header is taken from the resolver address with the same split-at-index-2
		     // rule.
		     get.setHeader("Host", InternalConstant.HTTPDNSSEACH.split("/")[2]);
		     get.setHeader("Accept-Encoding", "gzip");
			 // A non-200 status, a network failure or a protocol failure all give null here rather
			 // than an exception.
			 try {
			 responseStr = httpClient.execute(get,responseHandler);
			 } catch (ClientProtocolException e) {
			 responseStr = null;
			 } catch (IOException e) {
			 responseStr = null;
			 } finally{
			 releaseRequest(get, httpClient);
			 }

			 System.out.println("responseStr:"+responseStr);
		}
		return responseStr;
	}

	/**
	 * 向某个url发送有指定字符编码的get请求
	 * 
	 * @param url | 要请求的url
	 * @param params | 请求的参数
	 * @param charset | 字符集
	 * @return result | 响应的字符串
	 * @throws PushException
	 */
	public static String httpGetWithCharset(String url,
			final Map<String, String> params, String charset)
			throws PushException {
		String responseStr = null;

		// Both null and "" return null before any request is made.
		if (TextUtils.isEmpty(url)) {
			return null;
		}

		List<NameValuePair> nvps = toNameValuePairs(params);
		if (null != nvps && nvps.size() > 0) {
			if (null == charset) {
				charset = "UTF-8";
			}
			String encText = URLEncodedUtils.format(nvps, charset);
			url = (url.indexOf("?") < 0) ? url + "?" + encText : url
					+ "&" + encText;
		}

		// charset can still be null here when there are no parameters. It only matters if this
		// call creates the shared client, and then it falls back to UTF-8.
		DefaultHttpClient httpClient = getHttpClient(charset);
		// This writes to the shared client's params, so it affects every later request.
		httpClient.getParams().setParameter(
				"http.protocol.allow-circular-redirects", true);
		final HttpGet get = new HttpGet(url);

		try {
			// A non-200 status ends up as a ClientProtocolException, since HttpResponseException
			// extends it, and so gives the protocol-error PushException.
			responseStr = httpClient.execute(get, responseHandler);
		} catch (ClientProtocolException e) {
			throw new PushException("客户端连接协议错误", e);
		} catch (IOException e) {
			throw new PushException("IO操作异常", e);
		} finally {
			releaseRequest(get, httpClient);
		}

		return responseStr;
	}

	/**
	 * 向一个url发送post请求
	 * 
	 * @param url | 请求的url
	 * @param message | 请求带的body
	 * @return | 响应的数据
	 * @throws PushException
	 */
	public static String httpPost(String url, String message)
			throws PushException {
		String responseStr = null;
		DefaultHttpClient httpClient = null;
		HttpPost post = null;
		try {
			httpClient = getHttpClient("UTF-8");
			httpClient.getParams().setParameter(
					"http.protocol.allow-circular-redirects", true);
			post = new HttpPost(url);
			post.setEntity(new StringEntity(new String(message.getBytes(),"UTF-8"), "UTF-8"));

			// The Host header is copied from the URI's host part, without the port.
			String host  = post.getURI().getHost();
			PushLog.logWarn("HttpUtil", "post | host = " + host);
			post.addHeader("Host", host);
			post.addHeader("Content-Type", "text/html;charset=UTF-8");
			responseStr = httpClient.execute(post, responseHandler);
		} catch (UnsupportedEncodingException e) {
			PushLog.logWarn("HttpUtil",
					"post | throw UnsupportedEncodingException!!!");
			throw new PushException("不支持的编码集", e);
		}catch (ClientProtocolException e) {
			throw new PushException("客户端连接协议错误", e);
		} catch (IOException e) {
			PushLog.logError("HttpUtil",
					"post | throw IOException!!! & " + e.getCause());
			throw new PushException("IO操作异常", e);
		} finally {
			releaseRequest(post, httpClient);
		}

		return responseStr;
	}

	/**
	 * Synchronized, so concurrent first calls build only one client. charset and the other
	 * settings take effect only on the call that creates it, and later calls return the same
	 * instance whatever charset they pass.
	 */
	public static synchronized DefaultHttpClient getHttpClient(String charset) {
		if (client == null) {
			HttpParams params = new BasicHttpParams();

			// 设置一些基本参数
			params.setParameter("http.protocol.version", HttpVersion.HTTP_1_1);

			params.setParameter("http.protocol.expect-continue", false);

			if (charset == null)
				charset = "UTF-8";

			params.setParameter("http.protocol.content-charset", charset);

			// 设置我们的HttpClient支持HTTP和HTTPS两种模式
			SchemeRegistry schemeRegistry = new SchemeRegistry();
			// Plain sockets on port 80 for http and the default SSL socket factory on port 443 for
			// https.
			schemeRegistry.register(new Scheme("http", PlainSocketFactory
					.getSocketFactory(), 80));
			schemeRegistry.register(new Scheme("https", SSLSocketFactory
					.getSocketFactory(), 443));

			// The thread-safe pool lets the one client serve requests from several threads.
			ThreadSafeClientConnManager cm = new ThreadSafeClientConnManager(
					params, schemeRegistry);

			client = new DefaultHttpClient(cm, params);

			// 设置请求重试机制
			client.setHttpRequestRetryHandler(retryHandler);

			// 连接超时与请求超时
			int timeOut = 30 * 1000;
			// Connect and read timeouts are each 30 seconds.
			HttpConnectionParams.setConnectionTimeout(params, timeOut);
			HttpConnectionParams.setSoTimeout(params, timeOut);
		}
		return client;
	}

    /**
     * Aborts the request so its connection goes back to the pool or is closed, even when the body
     * was never fully read. A null request is ignored.
     */
    public static void releaseRequest(HttpRequestBase request, HttpClient httpClient){
    	if(null != request){
	        request.abort();
    	}
    }

	// 将请求参数转换为 NameValuePair 列表
	private static List<NameValuePair> toNameValuePairs(
			Map<String, String> params) {
		// Returns null, not an empty list, for null or empty input; callers check for null before
		// encoding.
		if (null == params || params.size() == 0) {
			return null;
		}

		List<NameValuePair> lstNameValuePairs = new ArrayList<NameValuePair>();

		for (Map.Entry<String, String> entry : params.entrySet()) {
			lstNameValuePairs.add(new BasicNameValuePair(entry.getKey(), entry
					.getValue()));
		}
		return lstNameValuePairs;
	}

	private static ResponseHandler<String> responseHandler = new ResponseHandler<String>() {
		public String handleResponse(final HttpResponse response)
				throws ClientProtocolException, IOException {
			// Runs inside execute, so any exception thrown here reaches the caller of execute.
			return extractBody(response);
		}

		public String extractBody(final HttpResponse response)
				throws ClientProtocolException, IOException {
			ResponseBodyReader body = new ResponseBodyReader(response);
			int statusCode = response.getStatusLine().getStatusCode();
			try {
				// A non-200 status is turned into HttpResponseException so it can leave through
				// the handler's IOException signature.
				checkStatus(statusCode, body);
			} catch (PushException e) {
				PushLog.logWarnThrowable("HttpUtil", "", e);
				throw new HttpResponseException(statusCode, e.getMessage());
			}

			String responseBody = null;
			// Only 200 can reach this switch. A body read failure is logged and gives null, not an
			// exception.
			switch (statusCode) {
			case 200:
				try {
					responseBody = body.getBody();
				} catch (WrappedPushException e) {
					PushLog.logWarnThrowable("HttpUtil", "", e);
				}
				break;
			}
			return responseBody;
		}

	};
	
	/**
	 * Both fields stay null unless getNetworkType recognises the network.
	 */
	private static class NetworkInfoHolder {
        /** 
         *运营商 
         */  
        String operator = null;
   
        /*
         * 网络类型
         * 运营商的 3gwap,3gnet
         */
        String networkType = null;
    } 
	/**
     *获取当前手机APP所属Key 
     *@param context  Context 
     *@return appKey 
     */  
    private static String getAppKey(Context context){
    	// Returns "" when the meta-data is missing or anything fails.
    	String metaKey = "";
    	String appKey="";
        Bundle metaData = null;  
        try{
        	ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
        	if (null!=ai){
                metaData = ai.metaData;
            }
        
        	if (null != metaData) {
              metaKey = "IFLYTEK_APPKEY";
              Object value = metaData.get(metaKey);
              // A missing key gives a null value, and toString then throws. The catch below
              // handles it and returns "".
              appKey = value.toString();
              if(!TextUtils.isEmpty(appKey)){
            	  // Trims, then strips every single quote, so " 'abc' " becomes "abc".
            	  appKey=appKey.trim();
            	  String quote="'";
            	  if(appKey.contains(quote)){
            		  appKey = appKey.replace(quote, "");
            	  }
              }
        
        	}
        	if(TextUtils.isEmpty(appKey)){
                Log.e("HttpUtil", "Can not find IFLYTEK_APPKEY meta-data from AndroidManifest.xml.");
            }
        }catch(Exception ex){
        	Log.e("HttpUtil", "Can not find IFLYTEK_APPKEY meta-data from AndroidManifest.xml.", ex);
        }
       
        return appKey;  
    }
        
	
	private static NetworkInfoHolder getNetworkType(Context context){
		NetworkInfoHolder mHolder = new NetworkInfoHolder();  
		ConnectivityManager connectityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectityManager != null) {
			NetworkInfo activeNetInfo = connectityManager.getActiveNetworkInfo();
			if (activeNetInfo != null && activeNetInfo.isAvailable()) {
				// Wi-Fi sets the network type "wifi" and the operator "UNKONW". For other networks
				// the extra info (the APN name) is matched against a fixed list. An unlisted or
				// null name leaves both fields null.
				if(activeNetInfo.getTypeName().equals("WIFI")) {
	                mHolder.networkType = "wifi";
	                mHolder.operator = "UNKONW";
	            } else {
	            	// 其他网络
	                String extraName = activeNetInfo.getExtraInfo();
	                if (extraName != null) {
	                    if (extraName.equals("3gwap")) {
	                    	mHolder.networkType = "3gwap";
	                    	mHolder.operator = "CUCC";
	                    } else if (extraName.equals("uniwap")) {
	                    	mHolder.networkType = "uniwap";
	                    	mHolder.operator = "CUCC";
	                    } else if (extraName.equals("3gnet")) {
	                    	mHolder.networkType = "3gnet";
	                    	mHolder.operator = "CUCC";
	                    } else if (extraName.equals("uninet")) {
	                    	mHolder.networkType = "uninet";
	                    	mHolder.operator = "CUCC";
	                    } else if(extraName.equals("cmnet")) {
	                    	mHolder.networkType = "cmnet";
	                    	mHolder.operator = "CMCC";
	                    } else if(extraName.equals("cmwap")) {
	                    	mHolder.networkType = "cmwap";
	                    	mHolder.operator = "CMCC";
	                    } else if(extraName.equals("ctnwt")) {
	                    	mHolder.networkType = "ctnwt";
	                    	mHolder.operator = "CTCC";
	                    } else if(extraName.equals("ctwap")) {
	                    	mHolder.networkType = "ctwap";
	                    	mHolder.operator = "CTCC";
	                    }
	                }
	            }
	        }
	    }
		
		return mHolder;
	}
	
	
	private static String buildXPar(Context context, String host,String salt){
		String appid = getAppKey(context);
		StringBuilder strValue=new StringBuilder();
		strValue.append("ver=1.3");
		strValue.append("&appid="+appid);
		// getNetworkType never returns null, so this check always passes. Unrecognised networks
		// still append "operator=null&nettype=null", and the network is queried three times here.
		if(getNetworkType(context)!=null) {
			strValue.append("&operator=" + getNetworkType(context).operator);
			strValue.append("&nettype=" + getNetworkType(context).networkType);
		}
		strValue.append("&cver=1049");
		strValue.append("&svc=xpush");
		strValue.append("&host="+host);
		// The signature is StringUtils.md5 of the query built so far, then the salt, then the app
		// key. For key K over Wi-Fi it signs
		// "ver=1.3&appid=K&operator=UNKONW&nettype=wifi&cver=1049&svc=xpush&host=h" + salt + "K".
		strValue.append("&sign="+StringUtils.md5(strValue.toString()+salt+appid));
	    System.out.println(strValue.toString());
		return strValue.toString();
		
	}
}
