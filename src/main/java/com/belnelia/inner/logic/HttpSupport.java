/*
 * Sends HTTP GET and POST requests and file downloads through one shared static HttpClient, and
 * every request method calls init() first so the client, retry count, connect timeout and tracking
 * parameters are ready. For URLs registered with addStrictUrl, the tracking parameters are merged
 * in and genChecksum signs the sorted parameters plus the app secret with MD5. Those requests also
 * carry sv, mb and cv headers, and for GET the query string is moved into the parameter map.
 * Response headers go to AdManager.updateSetting, a 502 reply leads to another attempt, and socket
 * timeouts may be retried after RETRY_DELAY.
 */
package com.belnelia.inner.logic;

import android.content.Context;

import com.belnelia.inner.logic.utils.LangUtil;
import com.belnelia.inner.logic.utils.LogUtils;
import com.belnelia.inner.logic.utils.MapBuilder;
import com.belnelia.inner.logic.utils.http.HttpClient;
import com.belnelia.inner.logic.utils.http.HttpRequestBuilder;
import com.belnelia.inner.logic.utils.http.HttpResponse;
import com.belnelia.inner.logic.utils.http.proxy.ProxyServer;
import com.belnelia.inner.logic.utils.sys.AndroidUtil;
import com.belnelia.inner.logic.utils.sys.SystemInfo;
import com.belnelia.inner.util.MethodUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.util.ByteArrayBuffer;

/**
 * HTTP请求抽象类。
 * <p>
 *   提供同步的方法(get()、post()、request())来发送请求。<br />
 *   另外，还提供一个download()方法来下载文件并保存到指定路径下的本地文件中。<br />
 *   实际使用的工作类请参考子类实现。
 * </p>
 */
public abstract class HttpSupport {

    /** 连接超时时间 */
    public static int CONN_TIMEOUT = 5000;
    /** 回话断开重试时间：1s */
    public static final int RETRY_DELAY = 1000;
    /** 读数据超时时间：1s */
    public static final int READ_TIMEOUT = 1000;
    /** 重试次数 */
    public static int RETRY_TIME = 1;
    /** 下载文件的缓存 */
    public static final int BUFFER_SIZE = 512;

    /** Get Method */
    public static final String HTTP_GET = "get";
    /** Post Method */
    public static final String HTTP_POST = "post";

    /** 跟踪参数 */
    static String trackParamsStr;
    /**
     * Built once by init() from the app id under "h" and the system info's md5UserId under "hid";
     * a null value is how init() knows to build it, and trackParamsStr holds its query-string
     * form.
     */
    static Map<String,String> trackParams;

    /** HttpClient处理类 */
    static HttpClient httpClient = null;
    
    /** 严格模式URL */
    static HashMap<String,Integer> strictUrls = new HashMap<String,Integer>();
    /**
     * Registers an exact URL string for checksum signing; isStrictUrl matches the full string,
     * query included, so a URL differing only in its parameters is not strict.
     */
    public static void addStrictUrl(String url){
        strictUrls.put(url,1);
    }

    /**
     * 获取HttpClient处理类
     * @param context 上下文
     * @return HttpClient处理类
     */
    public static HttpClient getHttpClient(final Context context) {
        // init() creates the client on first use and refreshes the retry and timeout settings, so
        // this never returns a client built before init ran.
        init(context);
        return httpClient;
    }

    /**
     * 组装URL参数
     * <p>
     *   URL参数列表支持“？参数列表”、“；载体变量”格式，本方法会判断url后面是否带？号，
     *   若有?号就加&，若没有"?"就自动添加一个。
     * </p>
     * @param url       待拼接的完整URL
     * @param urlParams URL参数
     * @return  URL+URL参数
     */
    public static String appendUrlParams(String url, String urlParams) {
        if (LangUtil.isBlank(url)) {
            return null;
        }

        if (LangUtil.isBlank(urlParams)) {
            return url;
        }

        // Only the part before the first ';' gets the parameters; later ';' segments are kept and
        // rejoined. Example: url "a/b;x=1" with "k=v" gives "a/b?k=v;x=1".
        String[] segments = url.split(";");
        String parms = null;
        String first = segments[0];
        // Example: "p" with "b=2" becomes "p?b=2"; "p?a=1" becomes "p?a=1&b=2"; "p?a=1&" becomes
        // "p?a=1&b=2" without a doubled '&'.
        if (first.indexOf("?") == -1) {
            parms = first.concat("?").concat(urlParams);
        } else if (!url.endsWith("&")) {
            parms = first.concat("&").concat(urlParams);
        } else {
            parms = first.concat(urlParams);
        }

        segments[0] = parms;
        return LangUtil.join(LangUtil.array2List(segments), ";");
    }

    /**
     * 清理Cookie
     */
    public static void clearCookie() {
        if (httpClient != null) {
            httpClient.clearCookie();
        }
    }

    /**
     * Blank URLs are never strict, so no checksum work is done for them.
     */
    private static boolean isStrictUrl(String url){
        return !LangUtil.isBlank(url)&&strictUrls.containsKey(url);
    }
    /**
     * 初始化
     * @return 上下文
     * @see AdManager
     */
    static Context init() {
        return init(null);
    }

    /**
     * 初始化
     * @param context 上下文
     * @return 上下文
     * @see AdManager
     */
    synchronized static Context init(Context context) {
        AdManager adMgr = AdManager.getIt();
        context = context == null ?  adMgr.getContext() : context;
        //重新初始化HTTP配置
        Settings settings = adMgr.getSettings();
        // Retry count and timeout are re-read on every call; a non-positive retry setting becomes
        // 1 so every retry loop runs at least once. The timeout reaches the client only when it is
        // created below.
        RETRY_TIME = settings.httpConnectRetryTimes > 0 ? settings.httpConnectRetryTimes : 1;
        CONN_TIMEOUT = settings.httpConnectTimeout;

        if (httpClient == null) {
            httpClient = new HttpClient(context);
            httpClient.setConnectTimeout(CONN_TIMEOUT);
        }
        if(trackParams==null){
            SystemInfo sysInfo = adMgr.getSystemInfo();
            // The two tracking parameters are the app id and the hashed user id.
            trackParams = MapBuilder.create(HashMap.class).add("h",AdManager.env.appid).add("hid",sysInfo.md5UserId).map();
            trackParamsStr = toUrlParams(trackParams);
        }
        return context;
    }

    /**
     * 获取运行时的"跟踪参数"信息。
     * @return 跟踪参数串
     */
    public static String getTrackParamStr() {
        init();
        return trackParamsStr;
    }

    /**
     * Sends a single GET and returns true once a non-502 response body has been read, false on any
     * exception. The break ends the loop after one pass, except that a 502 reply skips it through
     * continue and tries again while attempts remain.
     */
    public final boolean track(String url, Map<String,String> params, Map<String, String> headers) {
        boolean result = false;
        Context ctx = init();
        if (params == null) {
            params = new HashMap<String, String>();
        }
        boolean needChecksum = isStrictUrl(url);
        String checksum= null;
        //需要检查checksum
        if(needChecksum){
            // Strict URLs get the tracking parameters and a millisecond timestamp before signing,
            // so both are covered by the checksum, which for GET also includes the URL's query
            // parameters.
            params.putAll(trackParams);
            params.put("timestamp",getTimeStamp());
            checksum = genChecksum(url, params,HTTP_GET);
            //get 请求中参数是在url中的
            if(params != null){
                // The query parameters move into the map and are cut from the URL, so they are
                // sent through builder.params together with the rest, the same set genChecksum
                // merged.
                params = joinUrlParamsToMap(url, params);
                int pos = url.indexOf("?");
                // pos>0 leaves a URL that starts with '?' unchanged; one without '?' is left as is
                // too.
                if(pos>0){
                    url = url.substring(0,pos);
                }
            }
        }

        int i = 0;
        while (i < RETRY_TIME) {
            try {
                HttpRequestBuilder builder = httpClient.get(url);
                // 优先设置自定义headers
                if (headers != null && !headers.isEmpty()) {
                    for (String key : headers.keySet()) {
                        builder.header(key, headers.get(key));
                    }
                    // 优先处理用户代理自定义字符串
                    if(headers.containsKey("User-Agent")) {
                        // A custom User-Agent is both added as a plain header above and passed to
                        // customUA.
                        builder.customUA(headers.get("User-Agent"));
                    }
                }

                if(needChecksum){
                    // Strict requests carry the SDK version, whether ProxyServer can handle Ajax
                    // in this context, and the settings version.
                    builder.header("sv", Env.sdkVer)
                            .header("mb", String.valueOf(ProxyServer.canHandleAjax(ctx)))
                            .header("cv",String.valueOf(AdManager.getIt().getSettings().version));
                    if(checksum!=null){
                        builder.header("checksum", checksum);
                    }
                }
                // if post,"params" are in a request body,if get, "params" is in url
                if(params!=null)builder.params(params);
                // 301 and 302 are among the expected codes so redirects can be followed by hand
                // below.
                HttpResponse response = builder.expect(200,502,204,301,302).execute();
                //通过响应HEADER更新设置
                AdManager.getIt().updateSetting(url,response.getHeaders());
                // 502时重新试一次
                if(response.getStatusCode() == 502) {
                    LogUtils.warn("服务器502(Bad gateway!)错误，重新试一次。");
                    i++;
                    continue;
                }
                StringBuilder out = new StringBuilder();
                response.read(out);
                // The body is read in full and handed to AndroidUtil.updateNetIp whatever the
                // status.
                AndroidUtil.updateNetIp(out.toString());
                //处理发送请求后302重定向的问题
                if (response.getStatusCode() == 301 || response.getStatusCode() == 302) {
                    String location = response.getFirstHeaderValue("Location");
                    // The redirect target is tracked without parameters; its result does not
                    // change this call's return value.
                    track(location, null, headers);
                }
                result = true;
            } catch (Exception e) {
                LogUtils.warn("请求数据异常！", e);
                LogUtils.info("非超时原因导致异常，本次track结束。");
            }
            break;
        }

        return result;
    }

    /**
     * All GET and POST shortcuts go through request; the forms without a flag retry on socket
     * timeouts.
     */
    public final String get(String url) {
        return request(url, null, HTTP_GET,true);
    }

    public final String get(String url, Map<String,String> params) {
        return request(url, params, HTTP_GET,true);
    }

    public final String get(String url, Map<String,String> params,boolean retryWhenTiemout) {
        return request(url, params, HTTP_GET,retryWhenTiemout);
    }

    public final String post(String url) {
        return request(url, null, HTTP_POST,true);
    }

    public final String post(String url, Map<String,String> params) {
        return request(url, params, HTTP_POST,true);
    }

    public final String post(String url, Map<String, String> params,boolean retryWhenTiemout) {
        return request(url,params, HTTP_POST,retryWhenTiemout);
    }

    /**
     * Sends a raw body with the given content type and headers; params start empty inside request,
     * so only strict URLs add parameters.
     */
    public String post(String url, Map<String, String> headers,
                       byte[] content, String contentType,boolean retryWhenTiemout) {

        return request(url, null,headers,content,contentType,HTTP_POST,retryWhenTiemout);
    }

    public final String request(String url, Map<String,String> params, String method,boolean retryWhenTiemout) {
        return request(url, params, null, null, null,method,retryWhenTiemout);
    }

    /**
     * Same flow as the string request below but returns the body as bytes, and strict calls send
     * only the sv, mb, checksum and cv headers. Returns null after the last attempt, after a
     * non-retryable exception, or on any exception when retryWhenTiemout is false.
     */
    public final byte[] requestSecritData(String url, Map<String,String> params, Map<String, String> headers, byte[] content,
                           String contentType,String method,boolean retryWhenTiemout) {

        Context ctx = init();
        if (params == null) {
            params = new HashMap<String, String>();
        }
        boolean needChecksum = isStrictUrl(url);
        String checksum=null;
        if (LangUtil.isBlank(method)) {
            method = HTTP_GET;
        }
        if(needChecksum){
            params.putAll(trackParams);
            checksum = genChecksum(url,params,method);
            if(method == HTTP_GET && params != null){
                //get 请求中参数是在url中的
                params = joinUrlParamsToMap(url,params);
                int pos = url.indexOf("?");
                if(pos>0){
                    url = url.substring(0,pos);
                }
            }
        }
        //按重试次数尝试
        for(int i=0;i<RETRY_TIME;i++){
            HttpRequestBuilder builder = null;
            HttpResponse response = null;
            try {
                //创建请求
                if (HTTP_POST.equalsIgnoreCase(method)) {
                    builder = httpClient.post(url);
                } else {
                    builder = httpClient.get(url);
                }
                // 优先设置自定义headers
                if (headers != null && !headers.isEmpty()) {
                    for (String key : headers.keySet()) {
                        builder.header(key, headers.get(key));
                    }
                    // 优先处理用户代理自定义字符串
                    if(headers.containsKey("User-Agent")) {
                        builder.customUA(headers.get("User-Agent"));
                    }
                }

                if (content != null && contentType != null) {
                    builder.content(content, contentType);
                }

                if(needChecksum){
                    builder.header("sv", Env.sdkVer)
                            .header("mb", String.valueOf(ProxyServer.canHandleAjax(ctx)))
                            .header("checksum", checksum);
                    builder.header("cv", String.valueOf(AdManager.getIt().getSettings().version));
                }
                response = builder.params(params).expect(200,204,502).execute();
                //通过响应HEADER更新设置
                AdManager.getIt().updateSetting(url,response.getHeaders());
                // 非502时读取响应
                if(response.getStatusCode()!=502){
                    // 5670 is only the buffer's starting capacity; it grows as the body is read.
                    ByteArrayBuffer dest = new ByteArrayBuffer(5670);
                    response.read(dest);
                    return dest.toByteArray();
                }else{
                    LogUtils.warn("服务器502(Bad gateway!)错误，重新试一次。");
                }
            }catch (Exception e) {
                LogUtils.warn("请求数据异常！", e);
                //当需要重试且异常导致重试时，再次重试。不需要重试时跳出本次，返回NULL
                if(retryWhenTiemout&&needRetry(e.getCause())){
                    LogUtils.info("发送"+method+"超时，重试一次");
                    LangUtil.delay(RETRY_DELAY);
                }else{
                    LogUtils.info("非超时原因导致异常或者程序本身设置不重试，本次"+method+"结束。");
                    return null;
                }
            }
        }
        return null;
    }
    /**
     * Main string request: fills params, signs strict URLs, uses POST when method equals "post"
     * ignoring case and GET otherwise, and returns the body of the first non-502 response, or null
     * in the same cases as requestSecritData.
     */
    public final String request(String url, Map<String,String> params, Map<String, String> headers, byte[] content,
                           String contentType, String method,boolean retryWhenTiemout) {

        Context ctx = init();
        if (params == null) {
            params = new HashMap<String, String>();
        }
        boolean needChecksum = isStrictUrl(url);
        String checksum=null;
        if(needChecksum){
            // Merged before signing so the tracking values are part of the checksum; putAll
            // overwrites any caller value under the same key.
            params.putAll(trackParams);
        }
        if (LangUtil.isBlank(method)) {
            method = HTTP_GET;
        }
        if(needChecksum){
            checksum = genChecksum(url,params,method);
            // Only GET moves query parameters into the map; a POST keeps its query on the URL, and
            // genChecksum then signs only the map.
            if(method.equals(HTTP_GET) && params != null){
                //get 请求中参数是在url中的
                params = joinUrlParamsToMap(url,params);
                int pos = url.indexOf("?");
                if(pos>0){
                    url = url.substring(0,pos);
                }
            }
        }
        //按重试次数尝试
        for(int i=0;i<RETRY_TIME;i++){
            HttpRequestBuilder builder = null;
            HttpResponse response = null;
            try {
                //创建请求
                if (HTTP_POST.equalsIgnoreCase(method)) {
                    builder = httpClient.post(url);
                } else {
                    builder = httpClient.get(url);
                }
                // 优先设置自定义headers
                if (headers != null && !headers.isEmpty()) {
                    for (String key : headers.keySet()) {
                        builder.header(key, headers.get(key));
                    }
                    // 优先处理用户代理自定义字符串
                    if(headers.containsKey("User-Agent")) {
                        builder.customUA(headers.get("User-Agent"));
                    }
                }

                if (content != null && contentType != null) {
                    builder.content(content, contentType);
                }

                if(needChecksum){
                    // The checksum is sent under both "checksum" and "ck", beside the app id as
                    // "h".
                    builder.header("sv", Env.sdkVer)
                            .header("mb", String.valueOf(ProxyServer.canHandleAjax(ctx)))
                            .header("checksum", checksum)
                            .header("ck",checksum)
                            .header("h",Env.load().appid);
                    builder.header("cv", String.valueOf(AdManager.getIt().getSettings().version));
                }
                response = builder.params(params).expect(200,204,502).execute();
                //通过响应HEADER更新设置
                AdManager.getIt().updateSetting(url,response.getHeaders());
                // 非502时读取响应
                if(response.getStatusCode()!=502){
                    StringBuilder dest = new StringBuilder(512);
                    response.read(dest);
                    return dest.toString();
                }else{
                    LogUtils.warn("服务器502(Bad gateway!)错误，重新试一次。");
                }
            }catch (Exception e) {
                LogUtils.warn("请求数据异常！", e);
                //当需要重试且异常导致重试时，再次重试。不需要重试时跳出本次，返回NULL
                if(retryWhenTiemout&&needRetry(e.getCause())){
                    LogUtils.info("发送"+method+"超时，重试一次");
                    LangUtil.delay(RETRY_DELAY);
                }else{
                    LogUtils.info("非超时原因导致异常或者程序本身设置不重试，本次"+method+"结束。");
                    return null;
                }
            }
        }
        return null;
    }
    /**
     * Hook for subclasses; when it returns false, download refuses .apk files by returning an
     * empty string.
     */
    protected boolean canAccessNetwork(){
        return true;
    }
    public String download(String url, File localDir) {
        return download(url,localDir,null);
    }

    /**
     * Returns the saved file's path, the existing path when the file is already there, "" for a
     * refused .apk, or null for a blank URL or a failed download. localDir must be non-null
     * whenever the URL is not blank.
     */
    public String download(String url, File localDir,String fileName) {
        Context context = init();
        String filePath = null;
        if(!LangUtil.isBlank(url)) {
            String localPath = localDir.getAbsolutePath();
            localDir.mkdirs();
            
            if(LangUtil.isBlank(fileName)) {
                // Without a name, the file is named by the hash code of the URL returned by
                // LangUtil.removeUrlParams plus the last segment's extension. Example: for a URL
                // ending "/a/b.png" the last '.' comes after the last '/', so the extension is
                // ".png"; for "/a.b/c" it is empty.
                url = LangUtil.removeUrlParams(url);
                int start = url.lastIndexOf(".");
                int end = url.lastIndexOf("/");
                // The last path segment's extension, or none when that segment has no dot.
                String filetype = "";
                if(start>end){
                    filetype = url.substring(start);
                }
                fileName = String.valueOf(url.hashCode()).concat(filetype);
            }
            if(!canAccessNetwork()&&fileName.toLowerCase().endsWith(".apk")){
                return "";
            }
            filePath = localPath.concat(File.separator).concat(fileName);
            File file = new File(filePath);
            // 已经存在直接返回
            if(file.exists()){
                return filePath;
            }
            Exception saveEx = null;
            // 尝试N次
            for(int i=0; i<RETRY_TIME; i++) {
                try {
                    // file is set to null after a failed attempt and recreated here for the next
                    // one.
                    if (file == null) {
                        file = new File(filePath);
                    }
                    // The empty file exists before the request; on failure it is deleted so the
                    // exists check above never takes a partial file as a finished download.
                    file.createNewFile();
                    HttpRequestBuilder downloadReq = httpClient.get(url);
                    // Downloads always send the sv, mb and cv headers, strict URL or not, but
                    // never a checksum.
                    downloadReq.header("sv", Env.sdkVer)
                            .header("mb", String.valueOf(ProxyServer.canHandleAjax(context)))
                            .header("cv",String.valueOf(AdManager.getIt().getSettings().version))
                            .expect(200).to(file).execute();
                    LogUtils.info("下载文件成功，文件：" + filePath);
                    return filePath;
                } catch (Exception e) {
                    LogUtils.warn("下载文件异常！", e);
                    saveEx = e;
                    if (file != null){
                        file.delete();
                        file = null;
                    }
                    // Only a socket timeout carried as the cause leads to another attempt after
                    // RETRY_DELAY; any other error stops the loop at once.
                    if (needRetry(saveEx.getCause())) {
                        LogUtils.info("下载文件超时，重试一次");
                        LangUtil.delay(RETRY_DELAY);
                    } else {
                        LogUtils.info("非超时原因导致异常，本次下载结束。");
                        break;
                    }
                }
            }
            // Reached when attempts run out or a non-timeout error breaks the loop; null tells the
            // caller the file is absent.
            LogUtils.warn("文件下载失败！");
            filePath = null;
        }

        return filePath;
    }

    /**
     * Flattens the client's in-memory cookies: each outer key maps to its inner cookie map turned
     * into one string by MethodUtils.cookieMapToString. Returns null when no client exists yet or
     * it has no cookie map.
     */
    public Map<String, String> getCookies() {
        if (httpClient != null) {
            Map<String,HashMap<String,String>> cookies = httpClient.getInMemoryCookies();
            HashMap<String,String> oneCookie = null;
            if (cookies != null) {
                Map<String,String> result = new HashMap<String, String>();
                for (String key : cookies.keySet()) {
                    oneCookie = cookies.get(key);
                    result.put(key, MethodUtils.cookieMapToString(oneCookie));
                }
                return result;
            }
        }
        return null;
    }

    public void replaceCookies(Map<String,String> cookiesMap) {
        if(httpClient!=null) {
            httpClient.replaceCookies(cookiesMap);
        }
    }

    /**
     * Joins entries as key=value with '&', skipping blank keys and passing values through
     * LangUtil.replaceNull; nothing is URL-encoded. Example: {a=1, c=x y} gives "a=1&c=x y", in
     * the map's iteration order.
     */
    public static String toUrlParams(Map<String, String> urlParams) {
        if (urlParams == null) {
            return null;
        }

        List<String> strings = new ArrayList<String>();
        String key, value;
        for (Map.Entry<String, String> entry : urlParams.entrySet()) {
            key = entry.getKey();
            if (!LangUtil.isBlank(key)) {
                value = entry.getValue();
                strings.add(key.concat("=").concat(LangUtil.replaceNull(value)));
            }
        }

        return LangUtil.join(strings, "&");
    }

    /**
     * Copies the URL's query parameters into the given map, which is changed and returned, turning
     * null values into ""; query values overwrite same-named entries, and a URL that URI.create or
     * parsing rejects adds nothing.
     */
    private Map<String,String> joinUrlParamsToMap(String url,Map<String, String> urlParams){
        if (urlParams == null) {
            urlParams = new HashMap<String, String>();
        }
        List<NameValuePair> params = null;
        try {
            // 解析URL参数可能抛出异常
            params = URLEncodedUtils.parse(URI.create(url), "UTF-8");
        } catch (Exception e) {
            params = null;
        }
        if (!LangUtil.isEmpty(params)) {
            for (NameValuePair param : params) {
                urlParams.put(param.getName(), param.getValue() == null ? "" : param.getValue());// 防止空值抛出异常。
            }
        }
        return urlParams;
    }
    //计算checksum
    final String genChecksum(String url, Map<String,String> params,String method){
        String result = "";
        try {
            List<NameValuePair> urlParams = null;
            if (method == null || HTTP_GET.equalsIgnoreCase(method)) {
                urlParams = URLEncodedUtils.parse(URI.create(url), "UTF-8");
                if (!LangUtil.isEmpty(urlParams)) {
                    params = params == null ? new HashMap<String, String>() : MapBuilder.create(HashMap.class).addAll(params).map();
                    for (NameValuePair param : urlParams) {
                        params.put(param.getName(), param.getValue() == null ? "" : param.getValue()/*防止空值抛出异常。*/);
                    }
                }
            }
        } catch (Exception e) {
            return result;
        }
        if(LangUtil.isEmpty(params)){
            return "";
        }
        try {
            String[] keySet = params.keySet().toArray(new String[]{});
            Arrays.sort(keySet);
            StringBuilder orginStr = new StringBuilder();
            // The first pair is written without '&' so there is no leading separator; a null value
            // leaves nothing after '='.
            orginStr.append(keySet[0]).append("=");
            String value = params.get(keySet[0]);
            if (value != null) {
                orginStr.append(URLEncoder.encode(value, "UTF-8"));
            }
            for (int i = 1; i < keySet.length; i++) {
                orginStr.append("&").append(keySet[i]).append("=");

                value = params.get(keySet[i]);
                if (value != null) {
                    orginStr.append(URLEncoder.encode(value, "UTF-8"));
                }
            }
            // 日志中不输出密钥
            String paramStr = orginStr.toString();
            orginStr.append("|").append(AdManager.env.appsecret);
            result = LangUtil.md5(orginStr.toString());
            LogUtils.info("原始串：" + paramStr + ", 加密：" + result);
        } catch (UnsupportedEncodingException e) {
            LogUtils.warn("生成checksum失败。", e);
            result = "";
        }
        return result;
    }
    /**
     * Milliseconds since the epoch, added by track before signing.
     */
    final private String getTimeStamp(){
        return String.valueOf(System.currentTimeMillis());
    }
    /**
    * 判断是否需要重试请求。
    * @param ex 原因
    * @return 是否需要重试（true/false）
    */
    public final static boolean needRetry(Throwable ex){
        // Only a SocketTimeoutException counts; callers pass the exception's cause, so null or any
        // other type means no retry.
        return ex != null && ex instanceof SocketTimeoutException;
    }
    
}
