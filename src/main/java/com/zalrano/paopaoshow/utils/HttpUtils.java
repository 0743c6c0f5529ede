/*
 * HTTP helpers for the app: form POSTs to the app server, a multipart image upload, image
 * downloads backed by a disk and memory cache, and Wi-Fi and data-saving checks. Each form-POST
 * variant and each image download gets a fresh client from getHttpClient, whose response
 * interceptor unwraps gzip bodies so callers always read plain text or bytes. The POST variants
 * differ only in what the user sees: toasts for network errors and server messages, silence, or
 * callbacks on an AsynHttpTask. The upload method re-encodes the chosen image into a temporary
 * JPEG, sized by isSmallImage and the image width, before streaming it. Downloads try the cached
 * file (decoded by readBitmap) before going to the network.
 */
package com.zalrano.paopaoshow.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.widget.Toast;

import ch.boye.httpclientandroidlib.Header;
import ch.boye.httpclientandroidlib.HeaderElement;
import ch.boye.httpclientandroidlib.HttpEntity;
import ch.boye.httpclientandroidlib.HttpException;
import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.HttpResponseInterceptor;
import ch.boye.httpclientandroidlib.NameValuePair;
import ch.boye.httpclientandroidlib.client.ClientProtocolException;
import ch.boye.httpclientandroidlib.client.HttpClient;
import ch.boye.httpclientandroidlib.client.entity.GzipDecompressingEntity;
import ch.boye.httpclientandroidlib.client.entity.UrlEncodedFormEntity;
import ch.boye.httpclientandroidlib.client.methods.HttpGet;
import ch.boye.httpclientandroidlib.client.methods.HttpPost;
import ch.boye.httpclientandroidlib.impl.client.DefaultHttpClient;
import ch.boye.httpclientandroidlib.params.BasicHttpParams;
import ch.boye.httpclientandroidlib.params.CoreConnectionPNames;
import ch.boye.httpclientandroidlib.params.CoreProtocolPNames;
import ch.boye.httpclientandroidlib.params.HttpParams;
import ch.boye.httpclientandroidlib.protocol.HttpContext;
import ch.boye.httpclientandroidlib.util.EntityUtils;

import com.zalrano.paopaoshow.MApplication;
import com.zalrano.paopaoshow.PaopaoshowConfig;
import com.zalrano.paopaoshow.R;
import com.zalrano.paopaoshow.beans.ErrJson;
import com.zalrano.paopaoshow.json.JsonUtls;
import com.zalrano.paopaoshow.utils.asynchttp.AsynHttpTask;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HttpUtils {

    /**
     * Log tag used only by the logging inside communication.
     */
    private static final String TAG = "HttpUtils";

    /**
     * Sends a URL-encoded form POST and returns the response body as a string. It returns null on
     * a non-200 status or on a failure before the body is read. Network failures also show the
     * net_err string to the user.
     */
    public static String ExecuteHttpPost(String url, List<NameValuePair> params) {
        HttpPost httpPost = null;
        String result = null;
        if (url != null) {
            httpPost = new HttpPost(url);
        } else {
            // A null url falls back to the configured default server address, so callers may pass
            // null for the main endpoint.
            httpPost = new HttpPost(PaopaoshowConfig.getInstance().getDefault_url());
        }
        try {
            httpPost.addHeader("Content-type", "application/x-www-form-urlencoded");
            httpPost.addHeader("Connection", "close");
            // Identifies the client build to the server: the app version from MApplication
            // followed by fixed customer and variant fields.
            httpPost.addHeader("X-Zalrano-UA", "ANDROID_HY" + "/" + MApplication.getInstance().getVersion()
                    + " (customerid=" + "OBD1" + ",variant=" + "OBD1" + ")");
            // Advertising gzip is safe because the interceptor added in getHttpClient replaces a
            // gzip entity with a decompressing one before EntityUtils reads it.
            httpPost.addHeader("Accept-Encoding", "gzip, deflate");
            if (params != null) {
                // Parameters are encoded as UTF-8; with null params the POST is sent with no body.
                httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
            }
            HttpResponse response = getHttpClient().execute(httpPost);
            if (response.getStatusLine().getStatusCode() == 200) {
                result = EntityUtils.toString(response.getEntity());
                Log.i("http_", result);
            } else {
                // Any status other than 200 yields null; the finally block still aborts the
                // request on this early return.
                return null;
            }

            // When the body parses as an ErrJson whose rsp is "0", its message is shown as a short
            // toast, but the raw body is still returned so the caller can act on it.
            ErrJson errJson = JsonUtls.JsonToObject(result, ErrJson.class);
            if (errJson != null && "0".equals(errJson.getRsp())) {
                MApplication.getInstance().showMsg(errJson.getMessage(), Toast.LENGTH_SHORT);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // Each I/O failure shows the net_err string and returns whatever result holds, which
            // stays null when the failure came before or during reading the body.
            MApplication.getInstance().showMsg(MApplication.getInstance().getString(R.string.net_err));
            return result;
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            MApplication.getInstance().showMsg(MApplication.getInstance().getString(R.string.net_err));
            return result;
        } catch (IOException e) {
            e.printStackTrace();
            MApplication.getInstance().showMsg(MApplication.getInstance().getString(R.string.net_err));
            return result;
        } finally {
            // Aborting in finally releases the connection on every path, including the early
            // returns; the client itself is created per call and not kept.
            httpPost.abort();
        }
        return result;
    }

    /**
     * Same request as ExecuteHttpPost but without toasts or ErrJson handling; completion is
     * reported through asynHttpTask, which must not be null once the request starts.
     */
    public static String ExecuteAsyncHttpPost(String url, List<NameValuePair> params, AsynHttpTask asynHttpTask) {
        HttpPost httpPost = null;
        String result = null;
        if (url != null) {
            httpPost = new HttpPost(url);
        } else {
            httpPost = new HttpPost(PaopaoshowConfig.getInstance().getDefault_url());
        }
        try {
            httpPost.addHeader("Content-type", "application/x-www-form-urlencoded");
            httpPost.addHeader("Connection", "close");
            httpPost.addHeader("X-Zalrano-UA", "ANDROID_HY" + "/" + MApplication.getInstance().getVersion()
                    + " (customerid=" + "OBD1" + ",variant=" + "OBD1" + ")");
            httpPost.addHeader("Accept-Encoding", "gzip, deflate");
            if (params != null) {
                httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
            }
            HttpResponse response = getHttpClient().execute(httpPost);
            if (response.getStatusLine().getStatusCode() == 200) {
                result = EntityUtils.toString(response.getEntity());
            }
            // commit runs whenever execute and the body read did not throw, including non-200
            // responses, where result is still null.
            asynHttpTask.commit();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            // Protocol and I/O failures report fail on the task instead of commit; the method then
            // returns null.
            asynHttpTask.fail();
        } catch (IOException e) {
            e.printStackTrace();
            asynHttpTask.fail();
        } finally {
            httpPost.abort();
        }
        return result;
    }

    /**
     * Silent variant of ExecuteHttpPost: no toasts and no ErrJson check, returning the body on 200
     * and null on any other status or failure.
     */
    public static String ExecuteHttpPostNoPrompt(String url, List<NameValuePair> params) {
        HttpPost httpPost = null;
        String result = null;
        if (url != null) {
            httpPost = new HttpPost(url);
        } else {
            httpPost = new HttpPost(PaopaoshowConfig.getInstance().getDefault_url());
        }
        try {
            httpPost.addHeader("Content-type", "application/x-www-form-urlencoded");
            httpPost.addHeader("Connection", "close");
            httpPost.addHeader("X-Zalrano-UA", "ANDROID_HY" + "/" + MApplication.getInstance().getVersion()
                    + " (customerid=" + "OBD1" + ",variant=" + "OBD1" + ")");
            httpPost.addHeader("Accept-Encoding", "gzip, deflate");
            if (params != null) {
                httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
            }
            HttpResponse response = getHttpClient().execute(httpPost);
            if (response.getStatusLine().getStatusCode() == 200) {
                result = EntityUtils.toString(response.getEntity());
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return result;
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            return result;
        } catch (IOException e) {
            e.printStackTrace();
            return result;
        } finally {
            httpPost.abort();
        }
        return result;
    }

    /**
     * Returns a new empty, mutable list on each call, for building the params passed to the POST
     * methods.
     */
    public static ArrayList<NameValuePair> getNVlist() {
        ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
        return list;
    }

    /**
     * Uploads params plus one image as multipart/form-data and returns {first response line,
     * BitmapFactory.Options}. Both are null when file is null, since nothing is sent then.
     * IOExceptions other than the two caught types reach the caller after the cleanup in finally.
     */
    public static Object[] communication(String path, Map<String, Object> params, File file, String newName) throws IOException {
        String result = null;
        String end = "\r\n";
        String twoHyphens = "--";
        String MULTIPART_FORM_DATA = "multipart/form-data";
        // Fixed multipart boundary; it must not appear inside any part's content or the server
        // would split the body there.
        String boundary = "0xKhTmLbOuNdArY";
        File newFile = null;
        Bitmap bitmap = null;
        Bitmap bitmap2 = null;
        BitmapFactory.Options options = null;
        HttpURLConnection conn = null;
        try {
            if (path == null) {
                path = PaopaoshowConfig.getInstance().getDefault_url();
            }
            URL url = new URL(path);
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            // Connect and read each time out after 10 seconds, shorter than the 20 seconds used by
            // getHttpClient.
            conn.setConnectTimeout(10 * 1000);
            conn.setReadTimeout(10 * 1000);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Connection", "close");
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setRequestProperty("Content-Type", MULTIPART_FORM_DATA + "; boundary=" + boundary);

            // Each entry becomes "--boundary\r\nContent-Disposition: form-data;
            // name=\"key\"\r\n\r\nvalue\r\n".
            StringBuilder sb = new StringBuilder();
            if (params != null) {
                for (Map.Entry<String, Object> entry : params.entrySet()) {
                    sb.append(twoHyphens);
                    sb.append(boundary);
                    sb.append(end);
                    sb.append("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + end + end);
                    // The value is appended through its string form, so a null value is sent as
                    // the text "null".
                    sb.append(entry.getValue());
                    sb.append(end);
                }
            }
            // Opening delimiter of the file part; the part headers are written only later, inside
            // the file branch.
            sb.append(twoHyphens);
            sb.append(boundary);
            sb.append(end);
            DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
            // The text parts are converted with the platform default charset, not the UTF-8 named
            // in the Charset header.
            dos.write(sb.toString().getBytes());
            // The re-encoded image is written to this external-storage path and deleted again in
            // finally.
            String filePath = Environment.getExternalStorageDirectory().toString() + "/PaoPaoShow/temp.jpg";
            // The request is only sent and its response read when a file is attached
            if (file != null && !file.equals("")) {
                options = new BitmapFactory.Options();
                Log.i(TAG, file.getAbsolutePath());
                // With inJustDecodeBounds set, decodeFile only fills outWidth and outHeight and
                // allocates no pixels.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                int whith = options.outWidth;
                int hight = options.outHeight;
                Log.i(TAG, "=========   Width" + options.outWidth + " Height:" + options.outHeight);
                // Images 320 pixels wide or narrower go to the final else and are re-encoded
                // without scaling.
                if (whith > 320) {
                    // Example: a 640x480 image gives scale 0.5, and in data-saving mode the target
                    // becomes 320x240.
                    float scale = 320.0f / options.outWidth;
                    if (isSmallImage(MApplication.getInstance())) {
                        options.inJustDecodeBounds = false;
                        // outWidth and outHeight are overwritten with the target size, so the
                        // Options returned to the caller report the uploaded dimensions, not the
                        // source ones.
                        options.outWidth = 320;
                        options.outHeight = (int) (hight * scale);
                        bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                        bitmap2 = ImageUtil.scaleBitmap(bitmap, scale);
                        newFile = FileUtil.bitmapToFile(MApplication.getInstance(), bitmap2, filePath);
                        Log.i(TAG, "Width " + options.outWidth + " Height:" + options.outHeight);
                        if (bitmap != null) {
                            Log.i(TAG, "bmp1 Width " + bitmap.getWidth() + " bmp1 Height:" + bitmap.getHeight());
                        }
                        if (bitmap2 != null) {
                            Log.i(TAG, "bmp2 Width " + bitmap2.getWidth() + " bmp2 Height:" + bitmap2.getHeight());
                        }
                    } else {
                        if (whith > 1080) {
                            // Example: a 1280x960 image gives scale 0.84375, a width of 1080 and a
                            // height of (int)(960 * 0.84375) = 810.
                            scale = 1080.0f / options.outWidth;
                            options.outWidth = 1080;
                            options.outHeight = (int) (hight * scale);
                            options.inJustDecodeBounds = false;
                            options.inSampleSize = 2;
                            bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                            bitmap2 = ImageUtil.scaleBitmap(bitmap, scale);
                            newFile = FileUtil.bitmapToFile(MApplication.getInstance(), bitmap2, filePath);
                        } else {
                            options.inJustDecodeBounds = false;
                            bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), null);
                            // Here outWidth and outHeight still hold the decoded bounds, so this
                            // copies the whole image unchanged before re-encoding it.
                            bitmap2 = Bitmap.createBitmap(bitmap, 0, 0, options.outWidth, options.outHeight);
                            newFile = FileUtil.bitmapToFile(MApplication.getInstance(), bitmap2, filePath);
                        }
                    }
                } else {
                    options.inJustDecodeBounds = false;
                    bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                    newFile = FileUtil.bitmapToFile(MApplication.getInstance(), bitmap, filePath);
                }
                // newName serves as both the form field name and the file name the server sees.
                dos.writeBytes("Content-Disposition: form-data; name=\"" + newName + "\"; filename=" + "\"" + newName + "\"" + "\r\n");
                dos.writeBytes("Content-Type: image/jpeg\r\n\r\n");
                FileInputStream fis = new FileInputStream(newFile);
                try {
                    byte[] buffer = new byte[1024];
                    int count = 0;
                    while ((count = fis.read(buffer)) != -1) {
                        dos.write(buffer, 0, count);
                    }
                    dos.writeBytes(end);
                } finally {
                    fis.close();
                }
                // Closing delimiter "--boundary--" ends the multipart body; flush pushes it out
                // before the response is requested.
                dos.writeBytes(twoHyphens + boundary + twoHyphens + "\r\n");
                dos.flush();
                // getInputStream sends the request and waits for the response.
                InputStream is = conn.getInputStream();
                InputStreamReader isr = new InputStreamReader(is, "utf-8");
                BufferedReader br = new BufferedReader(isr);
                try {
                    // Only the first line of the response is kept; any further lines are
                    // discarded.
                    result = br.readLine();
                } finally {
                    br.close();
                }
            }
        } catch (UnsupportedEncodingException e) {
            // Only these two exception types are absorbed with a net_err message; result then
            // stays null.
            e.printStackTrace();
            MApplication.getInstance().showMsg(MApplication.getInstance().getString(R.string.net_err));
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            MApplication.getInstance().showMsg(MApplication.getInstance().getString(R.string.net_err));
        } finally {
            // Cleanup runs on every path: the temporary file is deleted, both bitmaps are recycled
            // and the connection is closed.
            if (newFile != null && newFile.exists()) {
                newFile.delete();
            }
            if (bitmap != null) {
                bitmap.recycle();
            }
            if (bitmap2 != null) {
                bitmap2.recycle();
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        // Same server-message check as ExecuteHttpPost, applied to the upload response.
        ErrJson errJson = JsonUtls.JsonToObject(result, ErrJson.class);
        if (errJson != null && "0".equals(errJson.getRsp())) {
            MApplication.getInstance().showMsg(errJson.getMessage(), Toast.LENGTH_SHORT);
        }
        return new Object[] {
                result, options
        };
    }

    /**
     * @return HttpClient
     */
    public static HttpClient getHttpClient() {
        // A new client with its own parameters is built on every call, so no connections or
        // settings carry over between requests; connect and socket read timeouts are both 20
        // seconds.
        final HttpParams params = new BasicHttpParams();
        params.setParameter(CoreProtocolPNames.USER_AGENT, "paopao/1.0");
        params.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 20000);
        params.setParameter(CoreConnectionPNames.SO_TIMEOUT, 20000);
        HttpClient client = new DefaultHttpClient(params);
        ((DefaultHttpClient) client).log.enableDebug(true);
        ((DefaultHttpClient) client).addResponseInterceptor(new HttpResponseInterceptor() {
            @Override
            public void process(final HttpResponse response, final HttpContext context) throws HttpException, IOException {
                // Responses without a body, such as those to some error statuses, pass through
                // unchanged.
                HttpEntity entity = response.getEntity();
                if (entity == null) {
                    return;
                }
                Header ceheader = entity.getContentEncoding();
                if (ceheader != null) {
                    HeaderElement[] codecs = ceheader.getElements();
                    for (HeaderElement codec : codecs) {
                        if (codec.getName().equalsIgnoreCase("gzip")) {
                            // The first gzip element swaps in a decompressing wrapper and stops
                            // the scan; any other content encoding leaves the entity as received.
                            response.setEntity(new GzipDecompressingEntity(response.getEntity()));
                            return;
                        }
                    }
                }
            }
        });
        return client;
    }

    /**
     * Fetches a URL with a GET and returns its body as bytes, or null. The connection is closed by
     * inputStreamToByte, which also does the reading.
     */
    public static byte[] getHtmlByteArray(final String url) {

        URL htmlUrl = null;
        InputStream inStream = null;
        HttpURLConnection httpConnection = null;
        // 根据url建立输入流
        try {
            htmlUrl = new URL(url);
            httpConnection = (HttpURLConnection) htmlUrl.openConnection();
            httpConnection.setDoInput(true);
            httpConnection.setDoOutput(false);
            // On any non-OK status inStream stays null. The read in inputStreamToByte then throws
            // and is caught there, so the result is null.
            if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                inStream = new BufferedInputStream(httpConnection.getInputStream());
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A null httpConnection, left after a malformed URL or failed open, is passed on and
        // skipped when disconnecting.
        byte[] data = inputStreamToByte(inStream, httpConnection);
        return data;
    }

    /**
     * Reads one byte at a time until end of stream. Any exception gives null. A null
     * httpConnection is skipped when disconnecting in finally.
     */
    public static byte[] inputStreamToByte(InputStream is, HttpURLConnection httpConnection) {
        int ch;
        byte[] data = null;
        try {
            ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
            while ((ch = is.read()) != -1) {
                bytestream.write(ch);
            }
            is.close();
            // The bytes are copied into the array before the finally block disconnects, so the
            // returned data does not depend on the connection.
            data = bytestream.toByteArray();
            bytestream.close();
            return data;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (httpConnection != null) {
                httpConnection.disconnect();
            }
        }
        return null;
    }

    /**
     * 根据url下载在线图片
     */
    public static Bitmap downBitmap(Context context, String url, boolean isSave) {

        // Returns the cached image when there is one, otherwise downloads it; returns null on a
        // non-200 status, an empty body or any throwable.
        HttpClient httpclient = null;
        HttpGet httpget = null;
        Bitmap bitmap = null;
        if (url != null) {
            Log.i("url", url);
            // Lookup order is the saved file on disk first, then ImageManager's memory cache; only
            // a miss in both reaches the network.
            File file = ImageUtil.getSavedBitmapFile(url);
            bitmap = readBitmap(file);
            if (bitmap == null) {
                bitmap = ImageManager.getInstance().getBitmapFromCache(url);
            }
            if (bitmap != null) {
                Log.i("downBitmap", "读取缓存图片");
                return bitmap;
            }
            Log.i("downBitmap", "网络下载图片");

        }
        try {
            httpclient = HttpUtils.getHttpClient();
            httpget = new HttpGet(url);
            HttpResponse response = httpclient.execute(httpget);
            if (response.getStatusLine().getStatusCode() == 200) {
                byte[] byteResult = EntityUtils.toByteArray(response.getEntity());
                if (byteResult != null) {
                    // Bytes are decoded through FileUtil.webpToRGB, the same decoder readBitmap
                    // uses for the cached copy.
                    bitmap = FileUtil.webpToRGB(byteResult);
                    if (isSave) {
                        // The raw downloaded bytes, not the decoded bitmap, are written to the
                        // file keyed by url, which readBitmap decodes on the next call.
                        ImageUtil.saveBitmapToFile(url, byteResult);
                    }
                    return bitmap;
                } else {
                    return null;
                }
            } else {
                Log.v("DownloadManager#error Code:" + response.getStatusLine().getStatusCode());
                return null;
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            // The returns inside try still pass through here; the connection manager is shut down
            // because each call owns a fresh client.
            if (httpget != null) {
                httpget.abort();
            }
            if (httpclient != null) {
                httpclient.getConnectionManager().shutdown();
            }
        }
        return null;

    }

    /**
     * 根据url下载在线图片
     */
    public static Bitmap downBitmapForDel(Context context, String url, boolean isSave) {

        // Same as downBitmap but uses the ForDel file location for reading and saving, and does
        // not consult the memory cache.
        HttpClient httpclient = null;
        HttpGet httpget = null;
        Bitmap bitmap = null;
        if (url != null) {
            Log.i("url", url);
            File file = ImageUtil.getSavedBitmapFileForDel(url);
            bitmap = readBitmap(file);
            if (bitmap != null) {
                Log.i("downBitmap", "读取缓存图片");
                return bitmap;
            }
            Log.i("downBitmap", "网络下载图片");

        }
        try {
            httpclient = HttpUtils.getHttpClient();
            httpget = new HttpGet(url);
            HttpResponse response = httpclient.execute(httpget);
            if (response.getStatusLine().getStatusCode() == 200) {
                byte[] byteResult = EntityUtils.toByteArray(response.getEntity());
                if (byteResult != null) {
                    bitmap = FileUtil.webpToRGB(byteResult);
                    if (isSave) {
                        ImageUtil.saveBitmapToFileForDel(url, byteResult);
                    }
                    return bitmap;
                } else {
                    return null;
                }
            } else {
                Log.v("DownloadManager#error Code:" + response.getStatusLine().getStatusCode());
                return null;
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (httpget != null) {
                httpget.abort();
            }
            if (httpclient != null) {
                httpclient.getConnectionManager().shutdown();
            }
        }
        return null;

    }

    public static Bitmap readBitmap(File f) {

        // Decodes a cached image file into a Bitmap; returns null for a null file, a missing or
        // unreadable file, or an OutOfMemoryError while decoding.
        Bitmap image = null;
        if (f != null) {
            InputStream inputStream = null;
            ByteArrayOutputStream baos = null;
            try {
                // Each read sets the file's modification time to now, so the timestamp shows the
                // last use rather than the time it was written.
                f.setLastModified(System.currentTimeMillis());
                inputStream = new FileInputStream(f);
                if (inputStream != null) {
                    // The file is copied in 5 KB chunks into memory so the whole byte array can be
                    // handed to webpToRGB at once.
                    byte[] buf = new byte[5 * 1024];
                    baos = new ByteArrayOutputStream();
                    int len = 0;
                    while ((len = inputStream.read(buf)) != -1) {
                        baos.write(buf, 0, len);
                    }
                    byte[] data = baos.toByteArray();
                    image = FileUtil.webpToRGB(data);
                }

            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    if (baos != null) {
                        baos.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return image;
    }

    /**
     * 判断是否有Wifi连接，如果有连接就返回true，没有就返回false
     * @param inContext
     * @return
     */
    public static boolean isWiFiActive(Context inContext) {
        // The parameter is ignored; the application context from MApplication is used for the
        // system service lookup.
        Context context = MApplication.getInstance();
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    // Returns true on the first network whose type name is exactly "WIFI" and
                    // which is connected; mobile data alone gives false.
                    if (info[i].getTypeName().equals("WIFI") && info[i].isConnected()) {
                        Log.i("TAG", "It is wifi");
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 没有Wifi连接且开启了省流量模式时返回true
     * @param context
     * @return
     */
    public static boolean isSmallImage(Context context) {
        // True only when there is no Wi-Fi connection and the data-saving setting is on;
        // communication then scales uploads down to 320 pixels wide.
        if (!isWiFiActive(context) && ApplicationSettings.getSpareFlowModle(context)) {
            return true;
        } else
            return false;
    }
}
