/*
 * Runs HTTP downloads and form posts, each on a new thread of its own. On completion it invokes an
 * owner's named one-String method by reflection, posted onto the game thread through EngineBridge.
 * It also holds the MainActivity reference and user tag that EngineBridge reads for most platform
 * calls, so setActivity must run before those calls. download and post fill an HttpTask, give it
 * the next request number and start it.
 */
package com.jalveno.engine;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class NetworkHub {
    private MainActivity activity = null;
    private String userTag = "";
    public static NetworkHub instance = null;
    /**
     * Numbers request threads. For example, the third request since launch runs on a thread named
     * HttpConnection2.
     */
    public static int requestCounter = 0;

    /**
     * Holds one request's settings and result. response stays empty unless a post reads a body,
     * and the callback receives it either way.
     */
    public class HttpTask {
        Object callbackTarget;
        String callbackMethod;
        String method;
        Map<String, String> postParams;
        String url;
        String fileName;
        BufferedReader reader;
        String response = "";
        int requestId;

        public HttpTask() {
        }

        /**
         * The method string picks the work: "httpDownload" downloads, "get" does nothing and never
         * calls back, and any other value posts the form. Exceptions end the thread silently.
         */
        public void start() {
            String threadName = "HttpConnection" + this.requestId;
            new Thread(threadName) {
                @Override
                public void run() {
                    try {
                        if (HttpTask.this.method == "get") {
                            HttpTask.this.noOp();
                        } else if (HttpTask.this.method == "httpDownload") {
                            HttpTask.this.downloadFile();
                        } else {
                            HttpTask.this.postForm();
                        }
                    } catch (Exception e) {
                    }
                }
            }.start();
        }

        /**
         * Finds the callback only among the owner class's own declared methods that take one
         * String, so an inherited method is not found. The call runs on the game thread, and
         * lookup or invocation errors are swallowed.
         */
        private void invokeCallback() {
            try {
                EngineBridge.getInstance().postTask(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Method callback = HttpTask.this.callbackTarget.getClass().getDeclaredMethod(HttpTask.this.callbackMethod, String.class);
                            callback.invoke(HttpTask.this.callbackTarget, HttpTask.this.response);
                        } catch (Exception e) {
                        }
                    }
                });
            } catch (Exception e) {
            }
        }

        /**
         * Streams the body in 4 KiB chunks into the named file under the data directory, flushing
         * each chunk. The callback then runs whether or not the download succeeded, always with an
         * empty response.
         */
        private void downloadFile() {
            HttpURLConnection conn = null;
            InputStream dlIn = null;
            FileOutputStream fileOut = null;
            try {
                URL dlUrl = new URL(url);
                conn = (HttpURLConnection) dlUrl.openConnection();
                dlIn = conn.getInputStream();
                String savePath = EngineBridge.getInstance().getDataDirectory() + fileName;
                File outFile = new File(savePath);
                outFile.createNewFile();
                fileOut = new FileOutputStream(outFile);
                byte[] buffer = new byte[4096];
                int bytesRead = dlIn.read(buffer);
                while (bytesRead != -1) {
                    fileOut.write(buffer, 0, bytesRead);
                    fileOut.flush();
                    bytesRead = dlIn.read(buffer);
                }
                fileOut.close();
                dlIn.close();
                conn.disconnect();
            } catch (Exception e) {
                try {
                    if (fileOut != null) fileOut.close();
                    if (dlIn != null) dlIn.close();
                } catch (Exception closeError) {
                }
                if (conn != null) conn.disconnect();
            }
            invokeCallback();
        }

        /**
         * Sends each parameter URL-encoded in UTF-8 as key=value followed by "&" in map order, so
         * a map of a to "1 2" sends "a=1+2&". Body lines are joined without line breaks into
         * response, and on any error the callback still runs with whatever response holds.
         */
        private void postForm() {
            try {
                URL postUrl = new URL(url);
                HttpURLConnection conn = (HttpURLConnection) postUrl.openConnection();
                conn.setRequestProperty("accept", "*/*");
                conn.setRequestProperty("connection", "Keep-Alive");
                conn.setRequestProperty("user-agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)");
                conn.setDoOutput(true);
                conn.setDoInput(true);
                conn.setRequestMethod("POST");
                conn.setUseCaches(false);
                PrintWriter writer = new PrintWriter(conn.getOutputStream());
                String params = "";
                for (Map.Entry<String, String> entry : postParams.entrySet()) {
                    params = (params + URLEncoder.encode(entry.getKey(), "UTF-8") + "=" + URLEncoder.encode(entry.getValue(), "UTF-8")) + "&";
                }
                writer.print(params);
                writer.flush();
                writer.close();
                reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String server_result = "";
                while (true) {
                    String line = reader.readLine();
                    if (line != null) {
                        server_result = server_result + line;
                    } else {
                        reader.close();
                        conn.disconnect();
                        response = server_result;
                        invokeCallback();
                        return;
                    }
                }
            } catch (Exception e) {
                invokeCallback();
            }
        }

        private void noOp() {
        }
    }

    public static NetworkHub getInstance() {
        if (instance == null) {
            instance = new NetworkHub();
        }
        return instance;
    }

    public void setActivity(MainActivity act) {
        activity = act;
    }

    public void setUserTag(String tag) {
        userTag = tag;
    }

    public String getUserTag() {
        return userTag;
    }

    public MainActivity getActivity() {
        return activity;
    }

    public void download(String url, String localFileName, Object owner, String onCompletion) {
        HttpTask task = new HttpTask();
        task.requestId = requestCounter;
        requestCounter++;
        task.url = url;
        task.callbackMethod = onCompletion;
        task.callbackTarget = owner;
        task.method = "httpDownload";
        task.fileName = localFileName;
        task.start();
    }

    public void post(String url, Map<String, String> parameters, Object owner, String onCompletion) {
        HttpTask task = new HttpTask();
        task.requestId = requestCounter;
        requestCounter++;
        task.url = url;
        task.callbackMethod = onCompletion;
        task.callbackTarget = owner;
        task.method = "post";
        task.postParams = parameters;
        task.start();
    }
}
