/*
 * Manages HTTP requests by integer handle. openHTTP creates a GaHTTP record with its own
 * AsyncHttpClient and stores it in a static SparseArray. The caller then passes that id to
 * addHeaderHTTP and addPostDataHTTP, then to requestHTTP or requestSyncHTTP, and finally to
 * updateHTTP, getHTTP and closeHTTP. The asynchronous handlers run later and write the body and
 * the m_done/m_failed flags into the record, which the polling calls read. closeHTTP releases a
 * finished record, can check the body's MD5 against an expected hex string, and can write the body
 * to a file under the app's cache or files directory. downloadHTTP combines the open step with a
 * binary GET for such a save path, and httpProtocol is a separate blocking form POST.
 */
package com.syranor.EngineV4s.utils;

import android.util.Log;
import android.util.SparseArray;

import com.syranor.EngineV4s.GaApp;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.ByteArrayEntity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

public class GaHTTP
{
    private static String TAG = "GaHTTP";

    /**
     * Chosen at open time: NORMAL sends form fields with a GET or POST, while WCF sends the fields
     * as a JSON body POST with content type application/json.
     */
    public static final int HTTP_TYPE__NORMAL = 0;
    public static final int HTTP_TYPE__WCF = 1;

    /**
     * Holds live records under the id that openHTTP returns. A record leaves the list when
     * closeHTTP gets past its failure check; a failed close keeps the record here with its client
     * cleared.
     */
    public static SparseArray<GaHTTP> _mHTTPRequestList = new SparseArray<>();

    public int m_type = HTTP_TYPE__NORMAL;

    public AsyncHttpClient m_client = null;
    public boolean m_started = false;
    /**
     * Set by the response handlers, or by the catch in requestHTTP; updateHTTP and getHTTP read
     * it.
     */
    public boolean m_done = false;
    public boolean m_failed = false;
    public String m_response = "";
    /**
     * Only downloadHTTP's binary handler fills this. getHTTP and closeHTTP use it in preference to
     * m_response.
     */
    public byte[] m_responseBin = null;
    /**
     * When GaUtil.isNull holds for this value, closeHTTP writes no file.
     */
    public String m_savePath = "";
    /**
     * Expected lowercase hex digest of the body; closeHTTP skips the check when GaUtil.isNull
     * holds for it.
     */
    public String m_md5 = "";
    public String m_url;
    /**
     * Milliseconds, used only by requestSyncHTTP's wait loop, where 0 means 10000.
     */
    public int m_timeout;
    /**
     * While this is null a NORMAL request goes out as a GET; the first addPostDataHTTP call
     * creates it, which makes the request a form POST.
     */
    RequestParams m_params = null;
    /**
     * WCF fields are stored here with each value already URL-encoded as UTF-8.
     */
    public JSONObject m_paramsJson;

    // Posts the buffer as form data ('+' sent as '!') and returns the response ('!' restored to '+').
    public static byte[] httpProtocol(String address, byte[] buffer, int timeout)
    {
        // Decodes the buffer with the platform default charset, although the body is later written
        // as UTF-8.
        String strBuffer = new String(buffer);
        // If sending or reading throws an IOException, the caller receives the bytes of this
        // string.
        String strResult = "FALSE";

        URL url = null; // url 생성.
        try
        {
            url = new URL(address);
        }
        catch (MalformedURLException e)
        {
            e.printStackTrace(); // 예외 발생시 스택 출력.
        }

        HttpURLConnection conn = null; // HttpURLConnection 변수.
        try
        {
            conn = (HttpURLConnection) url.openConnection(); // 해당 URL 접속 HttpURLconnection
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        try
        {
            // set attributes.
            conn.setConnectTimeout(timeout);
            // The same millisecond value limits both the connect and each read.
            conn.setReadTimeout(timeout);
            conn.setDefaultUseCaches(false); // 캐시 없이 접속.
            conn.setDoInput(true); // 입력 스트림 허용.
            conn.setDoOutput(true); // 출력 스트림 허용.

            conn.setRequestMethod("POST"); //// Method 설정.
            conn.setRequestProperty("content-type", "application/x-www-form-urlencoded"); // 프로퍼티 설정.

            // 값 전달 처리
            OutputStreamWriter osw = new OutputStreamWriter(conn.getOutputStream(), "UTF-8");
            PrintWriter writer = new PrintWriter(osw);
            StringBuffer reqData = new StringBuffer();
            // The data is not URL-encoded, and form decoding would turn a literal '+' into a
            // space, so '+' travels as '!' instead.
            reqData.append("data=" + strBuffer.replace('+', '!'));
            reqData.append("&encoding_type=1");
            reqData.append("&security_type=1");

            writer.write(reqData.toString());
            // The PrintWriter buffers its output, so without this flush the body would not reach
            // the connection before the response is read.
            writer.flush();

            InputStreamReader isr = new InputStreamReader(conn.getInputStream(), "UTF-8");
            BufferedReader reader = new BufferedReader(isr);

            StringBuilder responseData = new StringBuilder();
            // readLine strips the line breaks, so a response such as "a\nb" comes back as "ab".
            while (true)
            {
                String line = reader.readLine();

                if (line == null)
                {
                    break;
                }

                responseData.append(line);
            }

            strResult = responseData.toString();
            strResult = strResult.replace('!', '+');
        }
        catch (MalformedURLException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            conn.disconnect();
        }

        // Encodes the result with the platform default charset.
        return strResult.getBytes();
    }

    /**
     * Only builds and registers the record and sends nothing. The returned id is the client's
     * hashCode(); if two clients ever produced the same value, the put would replace the older
     * record.
     */
    public static int openHTTP(final String _url, final int _timeout, final int _postType)
    {
        final GaHTTP http = new GaHTTP();
        http.m_type = _postType;
        http.m_client = new AsyncHttpClient();
        http.m_started = false;
        http.m_done = false;
        http.m_response = "";

        http.m_url = _url;
        http.m_timeout = _timeout;
        http.m_params = null;

        int id = http.m_client.hashCode();
        _mHTTPRequestList.put(id, http);

        return id;
    }

    /**
     * The header applies to every request this record's client sends. An unknown id is ignored,
     * and the value bytes are decoded with the default charset.
     */
    public static void addHeaderHTTP(final int _requestId, final String _key, final byte[] _value)
    {
        final GaHTTP http = _mHTTPRequestList.get(_requestId);
        if (http == null)
        {
            return;
        }

        http.m_client.addHeader(_key, new String(_value));
    }

    /**
     * Adds a form field for NORMAL or a JSON field for WCF, and does nothing for an unknown id or
     * any other type. JSONObject.put replaces an earlier value under the same key.
     */
    public static void addPostDataHTTP(final int _requestId, final String _key, final byte[] _value)
    {
        final GaHTTP http = _mHTTPRequestList.get(_requestId);
        if (http == null)
        {
            return;
        }

        switch(http.m_type)
        {
            case HTTP_TYPE__NORMAL:
            {
                if (http.m_params == null)
                {
                    http.m_params = new RequestParams();
                }

                http.m_params.put(_key, new String(_value));
            }
            break;
            
            case HTTP_TYPE__WCF:
            {
                if (http.m_paramsJson == null)
                {
                    http.m_paramsJson = new JSONObject();
                }
                try
                {
                    // URLEncoder turns a space into '+', so a value of "a b" is stored as "a+b".
                    String encoded = URLEncoder.encode(new String(_value), "UTF-8");
                    http.m_paramsJson.put(_key, encoded);
                }
                catch (UnsupportedEncodingException e)
                {
                    e.printStackTrace();
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
            break;
        }
    }

    /**
     * The send is posted to the UI thread, so this returns before the request starts. Both
     * handlers set m_done and keep the body. A failure (an error status, a refused connection or
     * an exception while sending) sets m_failed, so getHTTP returns null and closeHTTP 0.
     */
    public static void requestHTTP(final int _requestId)
    {
        GaApp._myActivity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                // The lookup runs on the UI thread, so a record closed before this runnable runs
                // is skipped.
                final GaHTTP http = _mHTTPRequestList.get(_requestId);

                if (http == null || http.m_started)
                {
                    return;
                }

                AsyncHttpResponseHandler mResponse = new AsyncHttpResponseHandler()
                {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
                    {
                        // The handler looks the record up again by id, so a response that arrives
                        // after closeHTTP has removed the record is dropped.
                        GaHTTP http = _mHTTPRequestList.get(_requestId);

                        if (http != null)
                        {
                            // A null body becomes "", so getHTTP then returns a zero-length array
                            // rather than null.
                            if (responseBody != null)
                            {
                                http.m_response = new String(responseBody);
                            }
                            else
                            {
                                http.m_response = "";
                            }

                            http.m_done = true;
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
                    {
                        GaHTTP http = _mHTTPRequestList.get(_requestId);

                        if (http != null)
                        {
                            if (responseBody != null)
                            {
                                // The error body is kept in m_response, but getHTTP will not
                                // return it because m_failed is set.
                                http.m_response = new String(responseBody);
                            }
                            else
                            {
                                http.m_response = "";
                            }

                            http.m_failed = true;
                            http.m_done = true;
                        }
                    }
                };

                try
                {
                    switch(http.m_type)
                    {
                        case HTTP_TYPE__NORMAL:
                        {
                            // With no post data added the request is a GET; otherwise the
                            // collected fields go out as a form POST.
                            if (http.m_params == null)
                            {
                                http.m_client.get(http.m_url, mResponse);
                            }
                            else
                            {
                                http.m_client.post(http.m_url, http.m_params, mResponse);
                            }
                        }
                        break;
                        
                        case HTTP_TYPE__WCF:
                        {
                            try
                            {
                                // If no post data was added, m_paramsJson is still null here, so
                                // toString throws and the outer catch marks the request done and
                                // failed.
                                ByteArrayEntity entity = new ByteArrayEntity(http.m_paramsJson.toString().getBytes("UTF-8"));
                                http.m_client.post(null, http.m_url, entity, "application/json", mResponse);
                            }
                            catch (UnsupportedEncodingException e)
                            {
                                e.printStackTrace();
                            }
                        }
                        break;
                    }
                }
                catch(Exception e)
                {
                    e.printStackTrace();

                    http.m_done = true;
                    http.m_failed = true;
                }
            }
        });
    }

    /**
     * Sends through requestHTTP and then blocks the calling thread, checking m_done every 100 ms.
     * For example, m_timeout 250 counts down 250, 150, 50, -50, so the thread sleeps three times
     * and the time-out is logged. Reaching the limit does not cancel the request; the caller reads
     * the result with getHTTP.
     */
    public static void requestSyncHTTP(final int _requestId)
    {
        GaHTTP http = _mHTTPRequestList.get(_requestId);

        if (http == null)
        {
            return;
        }

        requestHTTP(_requestId);

        int timeOut = http.m_timeout;

        if (timeOut == 0)
        {
            timeOut = 10000;
        }

        while (!http.m_done && timeOut > 0)
        {
            try
            {
                Thread.sleep(100);
            }
            catch (InterruptedException e)
            {
                // An interrupt is only printed, and the countdown continues.
                e.printStackTrace();
            }

            timeOut -= 100;
        }

        if (timeOut < 0)
        {
            Log.e(TAG, "requestSyncHTTP - time out !!");
        }
    }

    /**
     * Returns 0 for an unknown or already closed id, 1 while the request is pending, and 2 once it
     * has finished, whether it succeeded or failed.
     */
    public static int updateHTTP(final int _requestId)
    {
        GaHTTP http = _mHTTPRequestList.get(_requestId);

        if (http == null)
        {
            return 0;
        }

        if (!http.m_done)
        {
            return 1;
        }

        return 2;
    }

    /**
     * Returns the 32-character lowercase hex MD5 of the string's default-charset bytes, or null if
     * MD5 is unavailable.
     */
    public static String getMD5(String str)
    {
        String md5 = null;
        try
        {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(str.getBytes());
            byte byteData[] = md.digest();

            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < byteData.length; i++)
            {
                // Adding 0x100 forces three hex digits, and substring(1) drops the leading 1, so
                // each byte yields exactly two digits: 0x0a gives "10a", which becomes "0a".
                sb.append(Integer.toString((byteData[i] & 0xff) + 0x100, 16).substring(1));
            }

            md5 = sb.toString();

        }
        catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
            md5 = null;
        }
        return md5;
    }

    /**
     * Computes the same lowercase hex digest as the String variant, but over the given bytes as
     * they are.
     */
    public static String getMD5(byte[] buffer)
    {
        String md5 = null;
        try
        {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(buffer);
            byte byteData[] = md.digest();

            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < byteData.length; i++)
            {
                sb.append(Integer.toString((byteData[i] & 0xff) + 0x100, 16).substring(1));
            }

            md5 = sb.toString();

        }
        catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
            md5 = null;
        }
        return md5;
    }

    /**
     * Returns null for an unknown, pending or failed request. Otherwise it returns the binary body
     * array itself when present, or else the default-charset bytes of the text body.
     */
    public static byte[] getHTTP(int requestId)
    {
        byte[] rtnData = null;

        GaHTTP http = _mHTTPRequestList.get(requestId);

        if (http == null)
        {
            return rtnData;
        }

        if (!http.m_done)
        {
            return rtnData;
        }

        if (http.m_failed)
        {
            return rtnData;
        }

        if (http.m_responseBin != null)
        {
            rtnData = http.m_responseBin;
        }
        else if (http.m_response != null)
        {
            rtnData = http.m_response.getBytes();
        }

        return rtnData;
    }

    /**
     * Returns 0 for an unknown or failed request, 1 on success, -1 when the MD5 check fails, and
     * -2 when there was nothing to save or the file could not be opened or written. A pending
     * request is not failed, so it is removed and checked against its current empty body; with an
     * expected MD5 set, that gives -1.
     */
    public static int closeHTTP(int requestId)
    {
        int rtnData = 0;

        GaHTTP http = _mHTTPRequestList.get(requestId);

        if (http == null)
        {
            return rtnData;
        }

        if (http.m_failed)
        {
            // The failed record stays in the list, so updateHTTP still reports 2 and a repeated
            // close returns 0 again.
            http.m_client = null;

            return 0;
        }

        // The record is removed before the checks, so the -1 and -2 outcomes also release it.
        _mHTTPRequestList.remove(requestId);

        rtnData = 1;

        // The MD5 check runs before the save step, so a body that does not match is never written
        // to disk.
        if (!GaUtil.isNull(http.m_md5))
        {
            String md5 = null;

            if (http.m_responseBin != null)
            {
                md5 = getMD5(http.m_responseBin);
            }
            else
            {
                // An empty text body leaves md5 null, which never equals the expected string, so
                // the result is -1.
                if (!GaUtil.isNull(http.m_response))
                {
                    md5 = getMD5(http.m_response);
                }
            }

            if (!http.m_md5.equals(md5))
            {
                Log.i("closeHTTP", http.m_md5);
                Log.i("closeHTTP", String.valueOf(md5));

                return -1;
            }
        }

        // save file..
        if (!GaUtil.isNull(http.m_savePath))
        {
            byte[] byteBuffer = http.m_responseBin;

            if (byteBuffer == null)
            {
                if (!GaUtil.isNull(http.m_response))
                {
                    byteBuffer = http.m_response.getBytes();
                }
                else
                {
                    // With no body at all, the path is still computed below, but nothing is
                    // written because byteBuffer stays null.
                    rtnData = -2;
                }
            }

            // Keeps only the directory part: "a/b/c.png" becomes "a/b". A name with no slash is
            // kept whole here.
            String savePath = http.m_savePath;
            if(savePath.contains("/"))
            {
                savePath = savePath.substring(0, savePath.lastIndexOf("/"));
            }
            Log.i("closeHTTP", savePath);

            // check saved path
            String fullPath;

            // Paths that start with GaUtil.strCacheKeyword lose that prefix and go under the
            // external cache directory when GaUtil.getFreeSpaceExternal() reports more than 0, or
            // else under the internal cache. All other paths go under getFilesDir().
            if (savePath.startsWith(GaUtil.strCacheKeyword))
            {
                savePath = savePath.substring(GaUtil.strCacheKeyword.length());
                if (GaUtil.getFreeSpaceExternal() > 0)
                {
                    fullPath = GaApp._myActivity.getExternalCacheDir() + File.separator + savePath;
                }
                else
                {
                    fullPath = GaApp._myActivity.getCacheDir() + File.separator + savePath;
                }
            }
            else
            {
                fullPath = GaApp._myActivity.getFilesDir() + File.separator + savePath;
            }

            // Appends the file name together with its leading separator: "a/b/c.png" ends as
            // filesDir/a/b/c.png, while "c.png" ends as filesDir/c.png because the name was
            // already used as the last segment.
            if (http.m_savePath.contains(File.separator))
            {
                fullPath += http.m_savePath.substring(http.m_savePath.lastIndexOf(File.separator));
            }

            Log.i(TAG, "http download fullpath - " + fullPath);

            FileOutputStream fos = null;

            if (byteBuffer != null)
            {
                try
                {
                    // A save path that starts with "!" is opened exactly as given, and the
                    // computed fullPath is not used.
                    if (http.m_savePath.startsWith("!"))
                    {
                        fos = new FileOutputStream(http.m_savePath);
                    }
                    else
                    {
                        File file = new File(fullPath);

                        if (!file.exists())
                        {
                            try
                            {
                                // A failure to create the directories or the file is only printed;
                                // the FileOutputStream constructor then throws
                                // FileNotFoundException, which gives -2.
                                if (!file.getParentFile().exists())
                                {
                                    file.getParentFile().mkdirs();
                                }

                                file.createNewFile();
                            }
                            catch (IOException e)
                            {
                                e.printStackTrace();
                            }
                        }

                        fos = new FileOutputStream(file);
                    }

                    try
                    {
                        fos.write(byteBuffer);
                    }
                    catch (IOException e)
                    {
                        Log.e(TAG, "http download write failed !! - " + http.m_savePath + " from : " + http.m_url);

                        e.printStackTrace();
                        rtnData = -2;
                    }
                }
                catch (FileNotFoundException e)
                {
                    Log.e(TAG, "http download open failed !! - " + http.m_savePath + " from : " + http.m_url);

                    e.printStackTrace();
                    rtnData = -2;
                }

                if (fos != null)
                {
                    try
                    {
                        fos.close();
                        fos.flush();
                    }
                    catch (IOException e)
                    {
                        Log.e(TAG, "http download close failed !! - " + http.m_savePath + " from : " + http.m_url);

                        e.printStackTrace();
                    }
                }
            }
        }

        http.m_client = null;

        return rtnData;
    }

    /**
     * Opens a NORMAL record, stores the save path and expected MD5, posts a binary GET to the UI
     * thread, and returns the id at once. The caller polls updateHTTP and then calls closeHTTP,
     * which verifies the body and writes the file.
     */
    public static int downloadHTTP(final String _url, final String _savePath, final String _md5, int _timeout)
    {
        final int _requestId = openHTTP(_url, _timeout, HTTP_TYPE__NORMAL);

        final GaHTTP http = _mHTTPRequestList.get(_requestId);

        if (http == null)
        {
            return 0;
        }

        http.m_savePath = _savePath;
        http.m_md5 = _md5;

        GaApp._myActivity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                GaHTTP http = _mHTTPRequestList.get(_requestId);

                if (http == null || http.m_started)
                {
                    return;
                }

                // ".*" is a pattern that matches any content type, so BinaryHttpResponseHandler
                // accepts the response whatever its Content-Type header says.
                String[] allowedTypes = new String[]
                        {
                                ".*"
                        };

                BinaryHttpResponseHandler mResponse = new BinaryHttpResponseHandler(allowedTypes)
                {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] binaryData)
                    {
                        GaHTTP http = _mHTTPRequestList.get(_requestId);

                        if (http != null)
                        {
                            // The body goes into m_responseBin, and m_response keeps the "" it was
                            // given at open time.
                            http.m_responseBin = binaryData;
                            http.m_failed = false;
                            http.m_done = true;
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error)
                    {
                        GaHTTP http = _mHTTPRequestList.get(_requestId);

                        Log.e("downloadHTTP", "downloadHTTP - run : failed !! " + _requestId + " / " + http + " / " + (http != null && http.m_started));

                        if (http != null)
                        {
                            // The error body is kept as text, and m_responseBin stays null.
                            http.m_response = binaryData != null ? new String(binaryData) : "";
                            http.m_failed = true;
                            http.m_done = true;
                        }
                    }
                };

                // m_params is null unless addPostDataHTTP ran before this runnable; in that case
                // the fields are sent as query parameters of the GET.
                if (http.m_params == null)
                {
                    http.m_client.get(http.m_url, mResponse);
                }
                else
                {
                    http.m_client.get(http.m_url, http.m_params, mResponse);
                }
            }
        });

        return _requestId;
    }
}
