package com.pdragon.common.net;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for the maker's common library, which no registry serves. Posts a report to the
 * report server at domain:port, else at ip:port. The system property report.host, when set, is
 * the only host tried, so that no run reaches the fixed address that the SDK names.
 */
public class NetUtil {
    public static boolean sendDataByDbtClient(String param, String domain, String ip, int port) {
        String host = System.getProperty("report.host");
        for (String server : host != null ? new String[] {host} : new String[] {domain, ip}) {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL("http://" + server + ":" + port + "/").openConnection();
                // Setting doOutput makes HttpURLConnection send a POST, which StubServer prints as
                // a report.
                connection.setDoOutput(true);
                connection.getOutputStream().write(param.getBytes("UTF-8"));
                if (connection.getResponseCode() == 200) {
                    return true;
                }
            } catch (Exception e) {
                // Not reached: try the next server.
            }
        }
        return false;
    }
}
