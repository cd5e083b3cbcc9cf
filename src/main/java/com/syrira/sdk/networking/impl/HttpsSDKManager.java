/*
 * Sends a JSON array of events as one HTTPS POST to the endpoint stored by setSpec and returns the
 * status code and body as a Response. post needs setSpec to have run first; a null, malformed or
 * non-HTTPS spec fails in the catch block, because the opened connection is cast to
 * HttpsURLConnection. Headers include an HMAC-SHA256 signature of the exact JSON text sent, app
 * and device values from WParameters, and the stored referrer. Only a 200 reply has its body read,
 * capped at 100000 characters; any exception is printed, logged and turned into status -1 with an
 * empty body.
 */
package com.syrira.sdk.networking.impl;

import com.syrira.sdk.agent.WManager;
import com.syrira.sdk.agent.WParameters;
import com.syrira.sdk.log.Logger;
import com.syrira.sdk.model.Response;
import com.syrira.sdk.networking.HMACHelper;
import com.syrira.sdk.networking.interfaces.SDKManager;
import com.syrira.sdk.session.SessionManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;

public class HttpsSDKManager implements SDKManager {

    /**
     * Endpoint URL string; null until setSpec is called.
     */
    private String spec;

    @Override
    public Response post(final JSONArray events) {

        HttpsURLConnection urlConnection = null;
        InputStream in = null;
        Response response = null;
        try {
            URL url = new URL(this.spec);
            WManager manager = WManager.getInstance();
            WParameters parameters = WParameters.getInstance();
            // Serialized once so the signed string and the written body are identical.
            String json = events.toString();
            urlConnection = (HttpsURLConnection) url.openConnection();

            //post specific parameters
            urlConnection.setUseCaches(false);
            // Output must be enabled before connect, or getOutputStream would refuse to open a
            // request body.
            urlConnection.setDoOutput(true);
            urlConnection.setDoInput(true);
            //end post specific parameters

            urlConnection.setRequestProperty("Content-Type", "application/json");
            urlConnection.setRequestProperty("Accept", "application/json");
            urlConnection.setRequestProperty("X-Signature", HMACHelper.calculateHMAC(json));
            urlConnection.setRequestProperty("X-Uuid", parameters.getUUID());
            // "noReferrer" is sent when no referrer has been saved in the session preferences.
            urlConnection.setRequestProperty("X-Syrira-Referrer", manager.getSessionManager().getStringPreference(SessionManager.REFERRER, "noReferrer"));
            // For example package "a.b" with version "1.2" gives the header value "a.b-1.2".
            urlConnection.setRequestProperty("X-App", String.format("%s-%s", parameters.getPackageName(), parameters.getVersionName()));
            urlConnection.setRequestProperty("User-Agent", parameters.getUserAgent());
            urlConnection.connect();

            //post specific
            OutputStreamWriter osw = new OutputStreamWriter(urlConnection.getOutputStream());
            osw.write(json);
            // Closing the writer flushes the JSON and finishes the request body before the
            // response code is read.
            osw.close();
            //end post specific

            switch (urlConnection.getResponseCode()) {
                case 200:
                    Logger.info(url + ": ** 200 OK **");
                    in = urlConnection.getInputStream();
                    String result = null;
                    if (in != null) {
                        result = readStream(in, 100000);
                        Logger.info("Response: " + result);
                    }
                    // result is null when no input stream was available.
                    response = new Response(urlConnection.getResponseCode(), result);
                    break;
                case 503:
                    Logger.info(url + ": ** unavailable **");
                    response = new Response(urlConnection.getResponseCode(), null);
                    break;
                case 504:
                    Logger.info(url + ": ** gateway timeout **");
                    response = new Response(urlConnection.getResponseCode(), null);
                    break;
                default:
                    Logger.info(url + ": ** unknown response code **");
                    response = new Response(urlConnection.getResponseCode(), null);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("Connection exception : " + e.getMessage());
            // -1 stands for a request that never produced a usable reply; the empty string
            // distinguishes it from the null body of non-200 replies.
            response = new Response(-1, "");
        } finally {
            // Guards the case where readStream threw before closing the stream; after a normal
            // read this is a second close of the same stream.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return response;
    }


    /**
     * Reads up to maxReadSize UTF-8 characters, stopping early at end of stream; a body of 150000
     * chars with a limit of 100000 returns just the first 100000.
     */
    private String readStream(InputStream in, int maxReadSize) throws IOException {
        String content = null;
        InputStreamReader reader = new InputStreamReader(in, "UTF-8");
        char[] rawBuffer = new char[maxReadSize];
        int readSize = 0;
        int readRaw;
        // Each read is limited to the free space left, so the buffer offset stays within
        // maxReadSize.
        while (readSize < maxReadSize && (readRaw = reader.read(rawBuffer, readSize, rawBuffer.length - readSize)) != -1) {
            readSize += readRaw;
        }
        if (readSize != -1) {
            content = new String(rawBuffer, 0, Math.min(readSize, maxReadSize));
        }
        // Closes the stream passed in, which the caller then must not reuse.
        in.close();
        return content;
    }

    @Override
    public void setSpec(String endPoint) {
        this.spec = endPoint;
    }
}
