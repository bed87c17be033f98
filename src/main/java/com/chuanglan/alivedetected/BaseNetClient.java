/*
 * Sends one HTTP or HTTPS request to the URL given at construction, writes either an encoded body
 * or a compressed and AES-encrypted one, and reports the outcome to a NetListener. The public
 * entry points (synchronousExecution, asynchronousExecution on an AsyncPool thread, and
 * synchronousPost) check the URL first. performRequest then opens the connection, applies timeouts
 * and headers and writes the body. The matching handle*Connection method reads the status and
 * body. Results go out through onSuccess or onFailure: local errors use code 1007, and responses
 * outside 2xx use their HTTP status.
 */
package com.chuanglan.alivedetected;

import com.chuanglan.sdk.async.AsyncPool;
import com.chuanglan.sdk.net.NetConfig;
import com.chuanglan.sdk.net.NetListener;
import com.chuanglan.sdk.tools.KVPair;
import com.chuanglan.sdk.tools.LogTool;
import com.chuanglan.sdk.utils.DataProcessUtils;
import com.chuanglan.sdk.utils.StringUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public class BaseNetClient {
    /**
     * Target address fixed at construction; a "https" prefix selects the HttpsURLConnection path,
     * and anything else uses the plain HttpURLConnection path.
     */
    private String url;

    public BaseNetClient(String url) {
        this.url = url;
    }
    /**
     * @param returnArrayJson 是否以json数组编码请求参数
     */
    private void performRequest(String requestMethod, Map<String, Object> postParams, Map<String, Object> header, NetConfig config, NetListener callback, boolean returnArrayJson) {
        // These are declared outside the try so the finally block can disconnect whichever
        // connection was opened and close the body stream even when a later step throws.
        HttpsURLConnection httpsURLConnection = null;
        HttpURLConnection httpURLConnection = null;
        OutputStream out = null;
        try {
            LogTool.v("PROCESS_LOGTAG<TAG->", "url", this.url);
            URL url = new URL(this.url);
            byte[] postData;
            if (this.url.startsWith("https")) {
                httpsURLConnection = (HttpsURLConnection) url.openConnection();
                // Without a config the connection keeps its default timeouts.
                if (config != null) {
                    httpsURLConnection.setConnectTimeout(config.getConnectTimeout());
                    httpsURLConnection.setReadTimeout(config.getReadTimeout());
                }
                //设置http头信息
                if (header != null) {
                    applyHeaders(httpsURLConnection, header);
                }
                // The method must be set before getOutputStream connects, because
                // HttpURLConnection rejects a method change once connected.
                httpsURLConnection.setRequestMethod(requestMethod);
                httpsURLConnection.setDoOutput(true);
                if (config != null && config.isHandleGzip()) {
                    byte[] gzipParams = DataProcessUtils.gzipPostParams(postParams);
                    String uuid = config.getUuid();
                    // The uuid's first 16 characters are one encryption argument and the remainder
                    // is the other; a null uuid or one shorter than 16 characters throws here and
                    // is reported as failure 1007.
                    byte[] encryptedParams = DataProcessUtils.aesEncrypt(gzipParams, uuid.substring(0, 16), uuid.substring(16));
                    out = httpsURLConnection.getOutputStream();
                    out.write(encryptedParams);
                } else {
                    // When gzip is off, encoding follows this precedence: the postParamsJson flag,
                    // then the returnArrayJson argument, then the form-urlencoded flag, else JSON.
                    // For example, a null config with returnArrayJson false falls through to
                    // encodePostParamsJson.
                    if (config != null && config.isPostParamsJson()) {
                        postData = DataProcessUtils.encodePostParams(postParams);
                    } else if(returnArrayJson){
                        postData = DataProcessUtils.encodePostParamsJsonArray(postParams);
                    } else if (config != null && config.isPostXWWWFormUrlencoded()) {
                        postData = DataProcessUtils.encodePostParams(postParams);
                    } else {
                        postData = DataProcessUtils.encodePostParamsJson(postParams);
                    }
                    //发送请求参数
                    out = httpsURLConnection.getOutputStream();
                    out.write(postData);
                }
                //开始获取后台返回值
                handleHttpsConnection(httpsURLConnection, callback);
            } else {
                // The plain-HTTP path repeats the HTTPS branch step for step, so a change to one
                // branch normally needs the same change in the other.
                httpURLConnection = (HttpURLConnection) url.openConnection();
                if (config != null) {
                    httpURLConnection.setConnectTimeout(config.getConnectTimeout());
                    httpURLConnection.setReadTimeout(config.getReadTimeout());
                }
                //设置http头信息
                if (header != null) {
                    applyHeaders(httpURLConnection, header);
                }
                httpURLConnection.setRequestMethod(requestMethod);
                httpURLConnection.setDoOutput(true);
                if (config != null && config.isHandleGzip()) {
                    byte[] gzipParams = DataProcessUtils.gzipPostParams(postParams);
                    String uuid = config.getUuid();
                    byte[] encryptedParams = DataProcessUtils.aesEncrypt(gzipParams, uuid.substring(0, 16), uuid.substring(16));
                    out = httpURLConnection.getOutputStream();
                    out.write(encryptedParams);
                } else {
                    if (config != null && config.isPostParamsJson()) {
                        postData = DataProcessUtils.encodePostParams(postParams);
                    } else if(returnArrayJson){
                        postData = DataProcessUtils.encodePostParamsJsonArray(postParams);
                    } else if (config != null && config.isPostXWWWFormUrlencoded()) {
                        postData = DataProcessUtils.encodePostParams(postParams);
                    } else {
                        postData = DataProcessUtils.encodePostParamsJson(postParams);
                    }
                    //发送请求参数
                    out = httpURLConnection.getOutputStream();
                    out.write(postData);
                }
                //开始获取后台返回值
                handleHttpConnection(httpURLConnection, callback);
            }
        } catch (Exception e) {
            // Any exception while opening, configuring or writing, such as a malformed URL or an
            // encoding failure, becomes failure code 1007 carrying the exception text.
            onFailure(1007, e.toString(), callback);
        } finally {
            // Cleanup disconnects first and then flushes and closes the body stream; errors while
            // closing are only printed and never reach the callback.
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
            if (httpsURLConnection != null) {
                httpsURLConnection.disconnect();
            }
            try {
                if (out != null) {
                    out.flush();
                    out.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 组装请求头参数
     */
    private void applyHeaders(HttpsURLConnection httpsURLConnection, Map<String, Object> header) {
        // Each value is turned into text with String.valueOf, so a null value is sent as "null";
        // setRequestProperty replaces any earlier value for the same key.
        for (Map.Entry<String, Object> entry : header.entrySet()) {
            httpsURLConnection.setRequestProperty(entry.getKey(), String.valueOf(entry.getValue()));
        }
    }

    /**
     * 组装请求头参数
     */
    private void applyHeaders(HttpURLConnection httpURLConnection, Map<String, Object> header) {
        // Same conversion and replacement rule as the HTTPS overload.
        for (Map.Entry<String, Object> entry : header.entrySet()) {
            httpURLConnection.setRequestProperty(entry.getKey(), String.valueOf(entry.getValue()));
        }
    }

    /**
     * 从url中取文件名
     */
    private String getUrlFileName(String fileName) {
        try {
            int index = this.url.indexOf("?");
            fileName = this.url.substring(this.url.lastIndexOf("/")).replace("/", "");
            if (index != -1) {
                fileName = fileName.substring(0, fileName.lastIndexOf("?"));
            }
        } catch (Throwable ignored) {
        }
        return fileName;
    }

    /**
     * 异步调用
     */
    public void asynchronousExecution(String requestMethod, final Map<String, Object> postParams, final Map<String, Object> header, final NetConfig config, final NetListener callback) {
        // The command name is derived on the calling thread, with requestMethod as the fallback.
        // The request and its callback run on the pool thread, so listeners cannot assume they are
        // called on the caller's thread.
        AsyncPool.newThreadCommand(new AsyncPool.AsyncCommand(getUrlFileName(requestMethod)) {
            @Override
            public void command(KVPair<Integer, String> result) {
                startRequest(requestMethod, postParams, header, config, callback);
            }
        });
    }

    /**
     * 同步调用
     */
    public void synchronousExecution(String requestMethod, final Map<String, Object> postParams, final Map<String, Object> header, final NetConfig config, final NetListener callback) {
        // The whole request, including the callback, runs on the caller's thread before this
        // returns.
        startRequest(requestMethod, postParams, header, config, callback);
    }
    /**
     * Always uses POST. Unlike startRequest, it lets the caller ask for JSON-array encoding, which
     * only applies when gzip and the postParamsJson flag are both off.
     */
    public void synchronousPost(final Map<String, Object> postParams, final Map<String, Object> header, final NetConfig config, final NetListener callback, boolean returnArrayJson){
        try {
            // An empty URL is reported as failure 1007 without opening any connection.
            if (StringUtils.isEmpty(url)) {
                onFailure(1007, "request url is empty", callback);
            } else {
                performRequest(RequestMethod.POST.name(), postParams, header, config, callback, returnArrayJson);
            }
        } catch (Exception e) {
            onFailure(1007, e.toString(), callback);
        }
    }

    /**
     * Always passes returnArrayJson as false, so requests started here never use array encoding.
     */
    public void startRequest(String requestMethod, final Map<String, Object> postParams, final Map<String, Object> header, final NetConfig config, final NetListener callback) {
        try {
            if (StringUtils.isEmpty(url)) {
                onFailure(1007, "request url is empty", callback);
            } else {
                performRequest(requestMethod, postParams, header, config, callback, false);
            }
        } catch (Exception e) {
            onFailure(1007, e.toString(), callback);
        }
    }

    /**
     * http请求返回结果处理
     */
    public void handleHttpConnection(HttpURLConnection httpURLConnection, NetListener callback) {
        BufferedInputStream bis = null;
        try {
            //取得返回状态
            int status = httpURLConnection.getResponseCode();
            //HttpStatus.SC_OK 只判断状态在200到300之间，
            if (status < 200 || status >= 300) {
                // Any status outside 200–299, e.g. 404 or 500, goes to onFailure with that status
                // and the server's reason phrase, and no body is read.
                onFailure(status, httpURLConnection.getResponseMessage(), callback);
            } else {
                bis = new BufferedInputStream(httpURLConnection.getInputStream());
                //取得返回数据
                byte[] respByte = readStream(bis);
                // The body is decoded as UTF-8 whatever charset the response declares.
                String responseData = new String(respByte, "utf-8");
                //状态在200到300之间回调成功

                onSuccess(status, responseData, callback);
            }
        } catch (Exception e) {
            // getResponseCode also throws on I/O errors, so failures while waiting for or reading
            // the response map to 1007 as well.
            onFailure(1007, e.toString(), callback);
        } finally {
            if (bis != null) {
                try {
                    bis.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * https请求返回结果处理，返回结果的类型一致
     */
    public void handleHttpsConnection(HttpsURLConnection httpsURLConnection, NetListener callback) {
        BufferedInputStream bis = null;
        try {
            // Applies the same status range, UTF-8 decoding and 1007 mapping as
            // handleHttpConnection.
            int status = httpsURLConnection.getResponseCode();
            //HttpStatus.SC_OK 只判断状态在200到300之间，
            if (status < 200 || status >= 300) {
                onFailure(status, httpsURLConnection.getResponseMessage(), callback);
            } else {
                bis = new BufferedInputStream(httpsURLConnection.getInputStream());
                byte[] respByte = readStream(bis);
                String responseData = new String(respByte, "utf-8");
                onSuccess(status, responseData, callback);
            }
        } catch (Exception e) {
            onFailure(1007, e.toString(), callback);
        } finally {
            if (bis != null) {
                try {
                    bis.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // 读取失败时抛出异常，不返回部分数据
    private byte[] readStream(InputStream in) throws IOException {
        ByteArrayOutputStream bos = null;
        try {
            bos = new ByteArrayOutputStream();
            int len = 0;
            // Reads 2048-byte chunks until end of stream. An exception mid-read is printed and
            // rethrown, so a truncated body goes to onFailure as 1007.
            byte[] buf = new byte[2048];
            while ((len = in.read(buf, 0, buf.length)) != -1) {
                bos.write(buf, 0, len);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            if (bos != null) {
                try {
                    bos.flush();
                    bos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // toByteArray still works after close, because closing a ByteArrayOutputStream has no
        // effect on its buffer.
        return bos.toByteArray();
    }

    public void onFailure(int statusCode, String errorResponse, NetListener callback) {
        // With a null callback both reporting methods do nothing, so the result is dropped.
        if (callback != null) {
            callback.onFailure(statusCode, errorResponse);
        }
    }

    public void onSuccess(int statusCode, String content, NetListener callback) {
        if (callback != null) {
            // statusCode is not forwarded; the listener receives only the body text.
            callback.onSuccess(content);
        }
    }
}
