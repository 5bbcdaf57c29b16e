/*
 * Sends a GET request to the given URL and returns only the HTTP status code as a string, such as
 * "200" or "404". The response body is opened and closed unread, and I/O failures are printed and
 * swallowed. An empty string is returned when the connection field is null or reading the code
 * throws.
 */
package com.prisazo.find.number.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class HttpGetter {
    private HttpURLConnection connection;
    private static BufferedReader reader;
    private Map<String, String> headers = new HashMap<String, String>();

    private StringBuffer buffer;

    public String fetchStatusCode(String apiUrl) {

        StringBuilder sbParams = new StringBuilder();

        try {
            URL url = new URL(apiUrl);

            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded");

            connection.setRequestMethod("GET");
            buffer = new StringBuffer();
            // the response stream is opened and closed right away; only the status code is used
            new BufferedReader(new InputStreamReader(connection.getInputStream())).close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                reader.close();
            } catch (Exception ex) {
            }
        }
        String statusCode = "";
        try {
            // no connection when the URL could not be opened
            if (connection != null) {
                // The status line is read when the stream is requested, so the code is still
                // available after the stream is closed, and also after getInputStream has thrown
                // for a 4xx or 5xx response.
                statusCode = String.valueOf(connection.getResponseCode());
            }
        } catch (IOException e) {
        }
        return statusCode;
    }
}
