/*
 * Sends one JSON request line to a socket server in the background and passes a reply line to a
 * listener on the UI thread. The constructor records the caller's package name and starts a
 * ServerConnect task at once. That task builds the JSON, picks a port from the package name,
 * writes the line, reads the reply and closes the socket. onPostExecute calls the listener, so
 * setCustomObjectListener must run before the task finishes.
 */
package com.zenrolio.gwala.rsslibrary;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;

import org.json.JSONObject;

public class rssSocketRead {
    String applicationName = "";
    private MyCustomObjectListener listener;
    /**
     * Holds the open connection only while a request is in flight; set back to null after a normal
     * close.
     */
    Socket socket;

    private class ServerConnect extends AsyncTask<String, Void, String> {
        public ServerConnect() {
        }

        protected void onPreExecute() {
        }

        /**
         * args[0] and args[1] are read before the try block, so fewer than two arguments throw out
         * of the task. Arguments three to seven are optional and default to "". For example, three
         * arguments fill param3 and leave param4 to param7 empty; anything past the seventh is
         * ignored.
         */
        protected String doInBackground(String... args) {
            String param1 = args[0];
            String param2 = args[1];
            String param3 = "";
            if (args.length > 2) {
                param3 = args[2];
            }
            String param4 = "";
            String param5 = "";
            String param6 = "";
            String param7 = "";
            String recv = "";
            if (args.length > 3) {
                param4 = args[3];
            }
            if (args.length > 4) {
                param5 = args[4];
            }
            if (args.length > 5) {
                param6 = args[5];
            }
            if (args.length > 6) {
                param7 = args[6];
            }
            try {
                JSONObject params = new JSONObject();
                params.put("AndroidAppName", rssSocketRead.this.applicationName);
                params.put("AppName", "JalritecSales");
                params.put("param1", param1);
                params.put("param2", param2);
                params.put("param3", param3);
                params.put("param4", param4);
                params.put("param5", param5);
                params.put("param6", param6);
                params.put("param7", param7);
                Log.e("params", params.toString());
                // Each known application talks to its own server port
                int ServerPort = 29971;
                // Only exact package-name matches change the port; any other name keeps the
                // default.
                if (rssSocketRead.this.applicationName.equals("com.zenrolio.saleorder")) {
                    ServerPort = 63591;
                } else if (rssSocketRead.this.applicationName.equals("com.zenrolio.sanskrit.dict")) {
                    ServerPort = 37915;
                } else if (rssSocketRead.this.applicationName.equals("jalritec.sales.crm")) {
                    ServerPort = 47591;
                }
                rssSocketRead.this.socket = new Socket(InetAddress.getByName(System.getProperty("rss.socket.host", "203.0.113.10")), ServerPort);
                // Auto-flush is on, so println sends the whole JSON line before the read below
                // starts waiting.
                new PrintWriter(new BufferedWriter(new OutputStreamWriter(rssSocketRead.this.socket.getOutputStream())), true).println(params.toString());
                long startTime = System.currentTimeMillis();
                BufferedReader input = new BufferedReader(new InputStreamReader(rssSocketRead.this.socket.getInputStream()));
                // readLine blocks until a line or end of stream arrives, and the 5000 ms limit is
                // only checked between lines. After each line the task sleeps 1500 ms, then stops
                // on a non-empty line. For example, an empty line followed by "ok" takes two reads
                // and returns "ok".
                do {
                    recv = input.readLine();
                    // A server that closes without a line leaves nothing to read.
                    if (recv == null) {
                        recv = "";
                        break;
                    }
                    Thread.sleep(1500);
                    if (recv.length() > 0) {
                        break;
                    }
                } while (System.currentTimeMillis() - startTime < 5000);
                rssSocketRead.this.socket.close();
                rssSocketRead.this.socket = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return recv;
        }

        protected void onPostExecute(String result) {
            rssSocketRead.this.listener.onDataLoaded(result);
        }
    }

    public rssSocketRead(Context context, String... params) {
        this.applicationName = context.getPackageName();
        this.listener = null;
        loadDataAsync(params);
    }

    public interface MyCustomObjectListener {
        void onDataLoaded(String str);

        void onObjectReady(String str);
    }

    public void setCustomObjectListener(MyCustomObjectListener listener) {
        this.listener = listener;
    }

    /**
     * Each call runs a new task with its own connection, but all tasks share the socket field.
     */
    public void loadDataAsync(String... params) {
        new ServerConnect().execute(params);
    }
}
