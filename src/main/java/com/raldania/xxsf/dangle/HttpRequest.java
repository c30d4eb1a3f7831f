/*
 * Sends a form-encoded HTTP request on a new thread and blocks the caller until the response body,
 * or an error text, comes back. The caller sets the address and parameters through the chained
 * setters, then calls post. execute runs doRequest inside a FutureTask, doRequest gets a
 * connection from openConnection and reads the reply, and openConnection has already written the
 * POST form before it returns. Address, parameters and timeouts are instance state, so one object
 * keeps them between calls.
 */
package com.raldania.xxsf.dangle;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import org.json.JSONObject;

/**
 * 简易post请求封装
 */
public class HttpRequest {
    /**
     * A zero timeout means unset; openConnection replaces it with 8000 ms and stores that back in
     * the field, so later calls keep it.
     */
    private int connectTimeout;
    /**
     * Like connectTimeout, zero means unset and is replaced by 8000 ms in openConnection, which
     * also stores it back.
     */
    private int readTimeout;
    /**
     * Form fields for the POST body. Each key becomes key=value with the value URL-encoded as
     * UTF-8; null sends an empty body.
     */
    private JSONObject params;
    private String url;

    /**
     * Only POST is reachable through the public methods; the GET branch in openConnection writes
     * no body.
     */
    private enum HttpMethod {
        GET, POST
    }

    public HttpRequest setUrl(String url) {
        this.url = url;
        return this;
    }

    public HttpRequest setParams(JSONObject params) {
        this.params = params;
        return this;
    }

    /**
     * post请求
     *
     * @return 返回post返回值
     */
    public String post() {
        return execute(HttpMethod.POST);
    }


    /**
     * The network I/O itself happens on the new thread, but the caller still waits on get() for
     * the whole request. Returns null when doRequest throws or the wait is interrupted, since both
     * cases are only printed.
     */
    private String execute(final HttpMethod method) {
        FutureTask<String> futureTask = new FutureTask<>(new Callable<String>() {
            @Override
            public String call() throws IOException {
                return request();
            }

            public String request() throws IOException {
                return doRequest(method);
            }
        });

        Thread thread = new Thread(futureTask);
        thread.start();
        String result = null;
        try {
            // get() blocks until call() returns; an IOException from doRequest arrives here
            // wrapped in an ExecutionException.
            result = futureTask.get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 底层get/post封装
     *
     * @param method 请求方式
     * @return 响应内容，出错时返回异常信息
     */
    private String doRequest(HttpMethod method) throws IOException {
        String json = null;
        StringBuffer result = new StringBuffer();
        BufferedReader bufferedReader = null;
        HttpURLConnection connection = openConnection(method);
        try {
            InputStream inputStream;
            // Any status other than 200 reads the error stream instead, so an error body is
            // returned the same way as a normal one.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                inputStream = connection.getInputStream();
            } else {
                inputStream = connection.getErrorStream();
            }
            bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            // readLine drops line terminators, so lines are joined with nothing between them; a
            // body with lines a and b comes back as ab.
            for (String temp; (temp = bufferedReader.readLine()) != null; ) {
                result.append(temp);
            }
            json = result.toString();
        } catch (Exception e) {
            e.printStackTrace();
            json = e.getMessage();
        } finally {
            // Runs even when reading fails; an IOException thrown by close leaves doRequest and
            // reaches execute.
            if (bufferedReader != null) {
                bufferedReader.close();
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        return json;
    }

    /**
     * 创建连接
     *
     * @param method 请求方式
     * @return 连接，地址为空或出错时可能为null
     */
    private HttpURLConnection openConnection(HttpMethod method) {
        // For POST the body is written and the stream closed in here, so when this returns the
        // request is sent and getResponseCode only waits for the reply.
        HttpURLConnection connection = null;
        // A null or empty address skips all setup and returns null.
        if (this.url != null && !this.url.equals("")) {
            try {
                connection = (HttpURLConnection) new URL(this.url).openConnection();
                if (connectTimeout == 0) {
                    connectTimeout = 8000;
                }
                if (readTimeout == 0) {
                    readTimeout = 8000;
                }
                connection.setConnectTimeout(connectTimeout);
                connection.setReadTimeout(readTimeout);
                if (method == HttpMethod.GET) {
                    connection.setRequestMethod("GET");
                } else {
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setDoInput(true);
                    connection.setUseCaches(false);
                    connection.setInstanceFollowRedirects(true);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    // Opening the output stream starts the connection, so every setter on the
                    // connection has to come before this line.
                    DataOutputStream out = new DataOutputStream(connection.getOutputStream());
                    StringBuilder content = new StringBuilder();
                    if (params != null) {
                        Iterator<String> keys = params.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            // Pairs follow the order params.keys() gives and each ends with &,
                            // e.g. {a:1, b:"x y"} gives a=1&b=x+y&. Only values are encoded, keys
                            // are written as they are.
                            content.append(key + "=" + URLEncoder.encode(params.optString(key), "UTF-8") + "&");
                        }
                    }
                    out.writeBytes(content.toString());
                    out.flush();
                    out.close();
                }
            } catch (MalformedURLException e) {
                // Failures are only printed, and the connection object, if one was already opened,
                // is returned as is.
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return connection;
    }
}
