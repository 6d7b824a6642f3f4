/*
 * Runs one network request for a NetAction off the main thread and reports the outcome to an
 * OnApiResult callback. doInBackground builds an HTTP client with one-minute timeouts. When the
 * action URL's fifth character is 's', it adds an HTTPS scheme that trusts the bundled
 * certificate. It then sends a GET or a POST, depending on the action. The background result's
 * type carries the outcome: null, an Integer error or status code, or whatever ResponseParser
 * returns. onPostExecute turns these into onError or onSuccess on the UI thread.
 */
package com.telledex.sdk.statistics.network;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.telledex.sdk.statistics.network.config.NetConfig.ErrorInfo;
import com.telledex.sdk.statistics.network.config.NetConfig.NetAction;
import com.telledex.sdk.statistics.utils.LogCat;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;

public class ApiTask extends AsyncTask<Void, Void, Object> {


    private OnApiResult resultCallback;
    private NetAction action;
    /**
     * For GET this is the full request URL. For POST it is the JSON body, and the URL comes from
     * action instead.
     */
    private String urlOrParams;
    /**
     * Checked both before parsing and before the callback; if it is an Activity that is finishing,
     * the result is dropped.
     */
    private Context context ;

    HttpGet get;           //GET方法请求实体
    HttpResponse response; //Http请求响应实体

    /**
     * cb may be null, in which case the request still runs but onPostExecute reports nothing.
     */
    ApiTask(Context context,NetAction action, String urlOrParams, OnApiResult cb) {
        this.context = context;
        this.action = action;
        this.urlOrParams = urlOrParams;
        this.resultCallback = cb;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Object doInBackground(Void... params) {
    	
        HttpParams httpParams = new BasicHttpParams();
        // Connect and read timeouts are both 60000 ms, so a stalled server fails after one minute
        // with an IOException, which doGet and doPost map to the NETWORK code.
        HttpConnectionParams.setConnectionTimeout(httpParams, 60000);
        HttpConnectionParams.setSoTimeout(httpParams, 60000);
        HttpClient client = new DefaultHttpClient(httpParams);

        // Must run before execute so that an https URL is served by the socket factory built from
        // the bundled certificate.
        registerHttpsIfNeeded(client);
        
        Object result = null;
        if (action.isGet()) {
            result = doGet(client);
        } else {
            result = doPost(client);
        }
        // Each task builds its own client, so shutting down its connection manager here releases
        // every connection the request opened.
        client.getConnectionManager().shutdown();
        return result;
    }

    private void registerHttpsIfNeeded(HttpClient client) {

        String requestUrl = action.getUrl();
        String preStr = null;

        // length > 4 guarantees index 4 exists; a null or shorter URL leaves preStr null, which
        // never equals "s".
        if (requestUrl != null && requestUrl.length() > 4) preStr = requestUrl.substring(4, 5);

        if (!TextUtils.isEmpty(requestUrl)) {
            LogCat.d("ApiTask", requestUrl);
            if ("s".equals(preStr)) {
                try {
                    registerHttps(client);
                } catch (KeyManagementException e) {
                    LogCat.e(ApiTask.class, "KeyManagementException", e);
                } catch (UnrecoverableKeyException e) {
                    LogCat.e(ApiTask.class, "UnrecoverableKeyException", e);
                } catch (KeyStoreException e) {
                    LogCat.e(ApiTask.class, "KeyStoreException", e);
                } catch (NoSuchProviderException e) {
                    LogCat.e(ApiTask.class, "NoSuchProviderException", e);
                } catch (NoSuchAlgorithmException e) {
                    LogCat.e(ApiTask.class, "NoSuchAlgorithmException", e);
                } catch (CertificateException e) {
                    LogCat.e(ApiTask.class, "CertificateException", e);
                } catch (IOException e) {
                    LogCat.e(ApiTask.class, "registerHttps ---> IOException", e);
                }
            }
        }
    }

    /**
     * Sends urlOrParams as a UTF-8 JSON body to action's URL and turns each outcome into a return
     * value. A non-200 status comes back as its Integer, and I/O or protocol failures as the
     * NETWORK code. An unsupported encoding gives UNKNOWN, and a body that fails to parse gives
     * PARSE_EPT.
     */
    private Object doPost(HttpClient client) {
        HttpPost httpPost = null;
        try {
            httpPost = new HttpPost(action.getUrl());
            httpPost.setHeader("Content-Type", "application/json");
            StringEntity se = new StringEntity(urlOrParams, HTTP.UTF_8);
            httpPost.setEntity(se);

            HttpResponse httpResponse = client.execute(httpPost);
            int statusCode = httpResponse.getStatusLine().getStatusCode();

            // A 404, for example, returns Integer 404, which onPostExecute passes to onError
            // unchanged, so raw HTTP statuses and ErrorInfo codes reach the caller through the
            // same int.
            if (HttpStatus.SC_OK != statusCode) {
                abortHttpRequest(httpPost, null);
                LogCat.out(this.getClass(), "HttpStatus.SC_OK != statusCode", "服务器返回的错误状态码: " + statusCode);
                return statusCode;
            }

            // Checked after the response arrives so a closed screen skips reading and parsing the
            // body; onPostExecute checks again and suppresses the callback.
            if (context instanceof Activity && ((Activity) context).isFinishing()) {
                abortHttpRequest(httpPost, null);
                LogCat.out(this.getClass(), "context instanceof Activity && ((Activity) context).isFinishing()", "这个请求的当前Activity"+((Activity) context).getClass().getSimpleName()+"已经停止");

                return null;
            }

            // EntityUtils reads the whole body as UTF-8 before parsing; a JSONException from
            // ResponseParser lands in the catch below.
            return ResponseParser.parse(action, EntityUtils.toString(httpResponse.getEntity(), HTTP.UTF_8));

        } catch (UnsupportedEncodingException e) {
            abortHttpRequest(httpPost, null);
            LogCat.e(this.getClass(), "doPost", e);
            return ErrorInfo.UNKNOWN.getErrorCode();
        } catch (ClientProtocolException e) {
            abortHttpRequest(httpPost, null);
            LogCat.e(this.getClass(), "doPost", e);
            return ErrorInfo.NETWORK.getErrorCode();
        } catch (IOException e) {
            abortHttpRequest(httpPost, null);
            LogCat.e(this.getClass(), "doPost", e);
            return ErrorInfo.NETWORK.getErrorCode();
        } catch (ParseException e) {
            abortHttpRequest(httpPost, null);
            LogCat.e(this.getClass(), "doPost", e);
            return ErrorInfo.PARSE_EPT.getErrorCode();
        } catch (JSONException e) {
            abortHttpRequest(httpPost, null);
            LogCat.e(this.getClass(), "doPost", e);
            return ErrorInfo.PARSE_EPT.getErrorCode();
        }


    }

    /**
     * Uses the same result mapping as doPost, but requests urlOrParams itself as the URL, so for
     * GET it must hold the full address with its query string.
     */
    private Object doGet(HttpClient client) {

        HttpGet get = null;
        HttpResponse response = null;

        try {
            get = new HttpGet(urlOrParams);
            get.setHeader("Content-Type","application/json");
            response = client.execute(get);

            // A null response returns null, which onPostExecute reports as the NETWORK error code.
            if (response == null) {
                abortHttpRequest(null,get);
                LogCat.out(this.getClass(), "response == null", "服务器返回空");
                return null;
            }

            int statusCode = response.getStatusLine().getStatusCode();
            if (HttpStatus.SC_OK != statusCode) {
                abortHttpRequest(null,get);
                LogCat.out(this.getClass(), "HttpStatus.SC_OK != statusCode", "服务器返回的错误状态码: "+statusCode);
                return statusCode;
            }

            if (context instanceof Activity && ((Activity) context).isFinishing()) {
                abortHttpRequest(null,get);
                LogCat.out(this.getClass(), "context instanceof Activity && ((Activity) context).isFinishing()","这个请求的当前Activity"+((Activity) context).getClass().getSimpleName()+"已经停止");
                return null;
            }

            return ResponseParser.parse(action, EntityUtils.toString(response.getEntity(), HTTP.UTF_8));

        } catch (ClientProtocolException e) {
            abortHttpRequest(null, get);
            LogCat.e(this.getClass(), "ClientProtocolException", e);
            return ErrorInfo.NETWORK.getErrorCode();
        } catch (IOException e) {
            abortHttpRequest(null, get);
            LogCat.e(this.getClass(), "IOException", e);
            return ErrorInfo.NETWORK.getErrorCode();
        } catch (ParseException e) {
            abortHttpRequest(null, get);
            LogCat.e(this.getClass(), "ParseException", e);
            return ErrorInfo.PARSE_EPT.getErrorCode();
        } catch (JSONException e) {
            abortHttpRequest(null, get);
            LogCat.e(this.getClass(), "JSONException", e);
            return ErrorInfo.PARSE_EPT.getErrorCode();
        } finally {
            if(response != null)
                response.getEntity();
        }
    }

    @Override
    protected void onPostExecute(Object response) {
        if (resultCallback != null && !(context instanceof Activity && ((Activity) context).isFinishing())) {
            if (response == null) {
                resultCallback.onError(action, ErrorInfo.NETWORK.getErrorCode());
            } else if (response instanceof Integer) {
                resultCallback.onError(action, (Integer) response);
            } else {
                resultCallback.onSuccess(action, response);
            }
        }
    }






    /**
     * 关闭HTTP请求
     * @param httpPost
     * @param get
     */
    private void abortHttpRequest(HttpPost httpPost, HttpGet get) {
        // Either argument may be null; each caller passes only the request it created, so at most
        // one abort runs.
        if (get != null) {
            get.abort();
        }

        if (httpPost != null) {
            httpPost.abort();
        }
    }

    /**
     * 为HttpClient注册 HTTPS
     * @param httpClient
     * @throws KeyStoreException
     * @throws NoSuchProviderException
     * @throws NoSuchAlgorithmException
     * @throws CertificateException
     * @throws IOException
     * @throws KeyManagementException
     * @throws UnrecoverableKeyException
     */
    private static void registerHttps(HttpClient httpClient)
            throws KeyStoreException, NoSuchProviderException,
            NoSuchAlgorithmException, CertificateException, IOException,
            KeyManagementException, UnrecoverableKeyException {

        // An empty PKCS12 store from the BC provider, loaded with no stream or password, so it
        // holds only the one certificate added below.
        KeyStore trustStore = KeyStore.getInstance("PKCS12", "BC");
        trustStore.load(null, null);
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        // The resource name is resolved relative to FileLoader's package, so sdk_pay.cer must sit
        // in that package's resource folder.
        Certificate caCert = cf.generateCertificate(FileLoader.class.getResourceAsStream("sdk_pay.cer"));
        trustStore.setCertificateEntry("trust", caCert);

        // 仅信任打包的证书
        SSLSocketFactory socketFactory = new SSLSocketFactory(
                trustStore);
        // Only the https scheme on port 443 is replaced; plain http requests keep the client's
        // default scheme.
        Scheme sch = new Scheme("https", socketFactory, 443);
        httpClient.getConnectionManager().getSchemeRegistry().register(sch);
    }

    /**
     * Gets one call per task, on the UI thread, unless the task's context is an Activity that is
     * finishing.
     */
    public interface OnApiResult {

        void onSuccess(NetAction action, Object object);

        void onError(NetAction action, int errorCode);

    }


}
