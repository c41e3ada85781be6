/*
 * Walks sign up, OTP verification and the profile screen through Robolectric against the stub
 * server, checking both what the app stores locally and what the server holds afterwards. Users
 * are set up directly with server posts where a test needs a given state, such as a Pending token
 * for the OTP screen or an Active login for the profile. Toasts carry most server answers, and
 * ShadowToast counts every toast shown in a test, so each wait names how many toasts were already
 * there. Fresh mobiles from newMobile keep tests apart on the shared server.
 */
package in.co.norvivia.sims.ambulancev;

import static in.co.norvivia.sims.ambulancev.StubServer.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.RadioButton;

import in.co.norvivia.sims.ambulancev.Activity.MapsActivity;
import in.co.norvivia.sims.ambulancev.Activity.ProfileActivity;
import in.co.norvivia.sims.ambulancev.VELODB.VELOSoftwareSolutionsDBAccess;

import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Sign up, verify by OTP and the profile, each through its screen against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SignupOtpProfileTest {
    /**
     * The app's local store, used to read and to seed the stored login.
     */
    private VELOSoftwareSolutionsDBAccess ova;

    @Before
    public void serverUp() throws Exception {
        StubServer.url();
        ova = new VELOSoftwareSolutionsDBAccess(RuntimeEnvironment.getApplication());
    }

    /**
     * Fills all three fields, picks a gender and taps sign up without waiting for the reply.
     */
    private SignupActivity signup(String name, String mobile, String password) {
        SignupActivity a = Robolectric.buildActivity(SignupActivity.class).setup().get();
        a._name.setText(name);
        a._mobile.setText(mobile);
        a._password.setText(password);
        ((RadioButton) a.findViewById(R.id.signup_female)).setChecked(true);
        a._SignupButton.performClick();
        return a;
    }

    /**
     * The count only grows within a test, so passing the number already shown waits for the next
     * toast, not an old one.
     */
    private void waitForToast(int before) throws Exception {
        StubServer.idleUntil(() -> ShadowToast.shownToastCount() > before);
    }

    @Test
    public void signupStoresTokenAndOpensOtpAndRefusesATakenMobile() throws Exception {
        String mobile = StubServer.newMobile();
        SignupActivity a = signup("Meera", mobile, "pw");
        StubServer.idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(OTPActivity.class.getName(), started(a));
        HashMap<String, String> stored = ova.GetLoginHT();
        // Sign up stores the new user as Pending with the token the server issued.
        assertEquals("Pending", stored.get("status"));
        // The server's token is 32 characters long.
        assertEquals(32, stored.get("token").length());

        // Same mobile, different name and password: the server must refuse it, so no new screen
        // opens.
        SignupActivity again = signup("Other", mobile, "pw2");
        waitForToast(0);
        assertEquals("Mobile number already registered", ShadowToast.getTextOfLatestToast());
        assertNull(started(again));
    }

    @Test
    public void signupWithEmptyRequiredFieldsShowsErrorsAndSendsNothing() {
        SignupActivity a = signup("", "", "");
        assertEquals("Please enter a name", a._name.getError().toString());
        assertEquals("Please enter a mobile", a._mobile.getError().toString());
        assertEquals("Please enter a password", a._password.getError().toString());

        // Text fields are filled but no gender is chosen, which the screen catches with a toast.
        SignupActivity noGender = Robolectric.buildActivity(SignupActivity.class).setup().get();
        noGender._name.setText("Meera");
        noGender._mobile.setText(StubServer.newMobile());
        noGender._password.setText("pw");
        noGender._SignupButton.performClick();
        assertEquals("Please select a gender", ShadowToast.getTextOfLatestToast());
        // Both bad forms are refused on the screen, so no dialog is ever shown.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void otpVerifiesOnlyTheLatestCodeAndOpensTheMap() throws Exception {
        String mobile = StubServer.newMobile();
        // Save_User returns the new token and its status; storing them with insertusernototp gives
        // the OTP screen the same Pending login that sign up would leave.
        JSONObject mydata = StubServer.post("cmd=Save_User&name=Ravi&mobile=" + mobile + "&password=pw").getJSONObject("mydata");
        ova.insertusernototp(mydata.getString("token"), mydata.getString("status"));
        String firstCode = StubServer.lastOtp(mobile);
        OTPActivity a = Robolectric.buildActivity(OTPActivity.class).setup().get();

        // A code with a letter in it is refused with the first toast.
        a._otptxt.setText("12345x");
        a._btn_verifyotpnow.performClick();
        waitForToast(0);
        assertEquals("Invalid OTP", ShadowToast.getTextOfLatestToast());

        // Resending asks for a new code; one toast is already counted, so the wait needs a second.
        a._btn_sendotp.performClick();
        waitForToast(1);
        String newCode = StubServer.lastOtp(mobile);
        assertNotEquals(firstCode, newCode);
        // The first code, though once valid, is now refused, so only the latest code counts.
        a._otptxt.setText(firstCode);
        a._btn_verifyotpnow.performClick();
        waitForToast(2);
        assertEquals("Invalid OTP", ShadowToast.getTextOfLatestToast());

        a._otptxt.setText(newCode);
        a._btn_verifyotpnow.performClick();
        StubServer.idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(MapsActivity.class.getName(), started(a));
        // After verification the stored login turns Active and gains the mobile.
        assertEquals("Active", ova.GetLoginHT().get("status"));
        assertEquals(mobile, ova.GetLoginHT().get("mobile"));
    }

    @Test
    public void profileLoadsUpdatesAndChangesPassword() throws Exception {
        // loggedInUser registers the user with password "secret1", used below as the current
        // password.
        JSONObject user = StubServer.loggedInUser();
        String token = user.getString("token");
        ProfileActivity a = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        // The profile is fetched from the server, so the test waits until the name field shows
        // "Asha", the name activeUser registers.
        StubServer.idleUntil(() -> a.findViewById(R.id.editname) != null
                && "Asha".equals(((android.widget.EditText) a.findViewById(R.id.editname)).getText().toString()));
        android.widget.EditText name = a.findViewById(R.id.editname), phone = a.findViewById(R.id.editphone),
                email = a.findViewById(R.id.editemail), status = a.findViewById(R.id.editstatus),
                current = a.findViewById(R.id.editcurrentpass), newPass = a.findViewById(R.id.editnewpass),
                retype = a.findViewById(R.id.editretypepass);
        assertEquals(user.getString("mobileno"), phone.getText().toString());
        assertEquals("Active", status.getText().toString());

        // A fresh mobile keeps the changed phone number from clashing with another user.
        String newMobile = StubServer.newMobile();
        name.setText("Asha Rao");
        phone.setText(newMobile);
        email.setText("asha" + newMobile + "@mail.example");
        a.findViewById(R.id.btnupdate_profile).performClick();
        waitForToast(0);
        assertEquals("Profile updated", ShadowToast.getTextOfLatestToast());
        // The update is read back with View_Profile to prove the server saved all three fields.
        JSONObject profile = StubServer.post("cmd=View_Profile&token=" + token).getJSONObject("mydata");
        assertEquals("Asha Rao", profile.getString("name"));
        assertEquals(newMobile, profile.getString("mobileno"));
        assertEquals("asha" + newMobile + "@mail.example", profile.getString("emailid"));

        current.setText("wrong");
        newPass.setText("newpw");
        retype.setText("newpw");
        a.findViewById(R.id.btnchange_pass).performClick();
        waitForToast(1);
        assertEquals("Current password is wrong", ShadowToast.getTextOfLatestToast());

        // Right current password but a mismatched retype: the toast is asserted with no wait, so
        // the check runs before any request.
        current.setText("secret1");
        retype.setText("other");
        a.findViewById(R.id.btnchange_pass).performClick();
        assertEquals("Please enter same password!", ShadowToast.getTextOfLatestToast());

        retype.setText("newpw");
        a.findViewById(R.id.btnchange_pass).performClick();
        // Three toasts so far (updated, wrong password, mismatch), so this waits for the fourth.
        waitForToast(3);
        assertEquals("Password changed", ShadowToast.getTextOfLatestToast());
        // The login uses the new mobile, since the profile update changed it.
        assertEquals("s", StubServer.post("cmd=Get_User&emailormobile=" + newMobile + "&password=newpw").getString("tyv"));
    }
}
