package in.co.norvivia.sims.ambulancev.Mclass;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The booking server's address, and a blocking form POST to it. The system property
 * "ambulance.server" points the app at another server; the default is this machine.
 */
public class Basefn {

    public static String strurlapi = System.getProperty("ambulance.server", "http://127.0.0.1:8080/");

    /**
     * Posts params, already form-encoded ("cmd=Get_User&..."), and returns the reply's body. Runs
     * on the caller's thread, so callers use it from a background task.
     */
    public String GetdataFromURL(String params) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(strurlapi).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(57500);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(params.getBytes("UTF-8"));
            out.close();
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) != -1; ) {
                body.write(buf, 0, n);
            }
            in.close();
            conn.disconnect();
            return body.toString("UTF-8");
        } catch (Exception ev) {
            return "";
        }
    }
}
