package in.co.norvivia.sims.ambulancev;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import in.co.norvivia.sims.ambulancev.VELODB.VELOSoftwareSolutionsDBAccess;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/**
 * Test helper: the stand-in booking server (stubs/server) in its own process on a free loopback
 * port, once per JVM, with the app pointed at it; posts to it; and idles the main looper.
 */
public final class StubServer {
    private static final File OUT = new File("target/stub-server.out");
    private static final AtomicLong MOBILES = new AtomicLong(java.util.concurrent.ThreadLocalRandom.current().nextLong(900000000L));

    public static synchronized String url() throws Exception {
        String url = System.getProperty("ambulance.server");
        if (url == null) {
            Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/server/BookingServer.java", "0")
                    .redirectErrorStream(true).redirectOutput(OUT).start();
            Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
            for (int i = 0; i < 300 && url == null; i++) {
                Thread.sleep(100);
                List<String> lines = Files.readAllLines(OUT.toPath());
                if (!lines.isEmpty() && lines.get(0).startsWith("Listening on ")) {
                    url = lines.get(0).substring("Listening on ".length());
                }
            }
            System.setProperty("ambulance.server", url);
        }
        return url;
    }

    /** A mobile number no other test has used. */
    public static String newMobile() {
        return "9" + String.format("%09d", MOBILES.incrementAndGet() % 1000000000L);
    }

    /** Posts a form straight to the server, as the control room or the driver's app does. */
    public static JSONObject post(String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url()).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8))) {
            return new JSONObject(in.readLine());
        }
    }

    /** The last OTP that the server printed for the mobile. */
    public static String lastOtp(String mobile) throws Exception {
        String otp = null;
        for (String line : Files.readAllLines(OUT.toPath())) {
            if (line.startsWith("OTP " + mobile + " ")) {
                otp = line.substring(line.lastIndexOf(' ') + 1);
            }
        }
        return otp;
    }

    /** Registers and verifies a user on the server; returns Get_User's mydata. */
    public static JSONObject activeUser(String mobile, String password) throws Exception {
        String token = post("cmd=Save_User&name=Asha&mobile=" + mobile + "&password=" + password)
                .getJSONObject("mydata").getString("token");
        return post("cmd=Check_Otp&token=" + token + "&my_otp=" + lastOtp(mobile)).getJSONObject("mydata");
    }

    /** A new Active user on the server, stored in the app as its login; returns its data. */
    public static JSONObject loggedInUser() throws Exception {
        JSONObject user = activeUser(newMobile(), "secret1");
        new VELOSoftwareSolutionsDBAccess(RuntimeEnvironment.getApplication()).insertuser(user);
        return user;
    }

    /** Books on the server for the user with that token, as the booking form does; returns the id. */
    public static String booking(String token, String reason) throws Exception {
        return post("cmd=bookampbulance&crappid=" + token + "&emergencyaddress=Park+Street&peoplehurt=2&selfothers=Others"
                + "&emergency=" + reason + "&lat=12.9&lng=77.5&book_lat=12.91&book_lng=77.51").getString("mydata");
    }

    /** The class name of the next activity that a started, or null. */
    public static String started(Activity a) {
        return shadowOf(a).peekNextStartedActivity() == null ? null : shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    /** Runs the main looper until done says so, while replies arrive from other threads. */
    public static void idleUntil(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out waiting for the app");
    }

    private StubServer() {
    }
}
