/*
 * Builds the command query strings the app sends to its server and returns the raw replies, and
 * also passes a few calls through to the SQLite helper. Each request method creates a new Basefn,
 * URL-encodes every user value with enc, and hands the assembled "cmd=...&key=value" string to
 * GetdataFromURL. Methods that send a token read it from column 2 of the first loginuser row, and
 * send an empty token when that table has no rows.
 */
package in.co.norvivia.sims.ambulancev.Mclass;

import android.content.Context;
import android.database.Cursor;

import in.co.norvivia.sims.ambulancev.VELODB.VELOSoftwareSolutionsDBAccess;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class Mvodel {

    String strtag = "Mvodel";

    /**
     * Static, so each new Mvodel replaces the context for every instance.
     */
    private static Context context;

    VELOSoftwareSolutionsDBAccess ova;
    String passkey = "";
    String token = "";

    public Mvodel(Context c)
    {
        context = c;
        ova = new VELOSoftwareSolutionsDBAccess(context);
    }

    /**
     * Encodes form style in UTF-8, so "a b&c" becomes "a+b%26c". A null value is sent as the
     * literal text "null", and if the encoding were unavailable the value would go out unencoded.
     */
    private static String enc(String value)
    {
        if (value == null)
            return "null";
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    public String loginuser(String email,String password)
    {
        Basefn obf = new Basefn();
        // Email or mobile number share the single emailormobile parameter, and the password is
        // also sent in the query string.
        String rtndata = obf.GetdataFromURL("cmd=Get_User" +
                    "&emailormobile="+enc(email)+"&password="+enc(password));
        return rtndata;
    }

    public String signupuser(String name,String age,String gender,String mobile,String email,String password,
                            String address,String landmark,String city)
    {
        Basefn obf = new Basefn();
        String rtndata = obf.GetdataFromURL("cmd=Save_User" +
                "&name="+enc(name)+"&age="+enc(age)+"&gender="+enc(gender)+"&mobile="+enc(mobile)+"&email="+enc(email)+"&password="+enc(password)+
                "&address="+enc(address)+"&landmark="+enc(landmark)+"&city="+enc(city));
        return rtndata;
    }

    public String booknow(String crappid,String name,String age,String gender,String emergency,String callfrom,String peoplehurt,String conscious,String breath,
                          String saddress,String sarea,String city,double lat,double lng,double book_lat,double book_lng)
    {
        Basefn obf = new Basefn();
        // The loginuser cursor is closed before the request is built.
        Cursor rs = ova.GetLogin();
        if (rs.getCount() > 0) {
            rs.moveToFirst();
            rs.getString(2);
        }
        rs.close();
        // bookby, userid, selfothers and featurebooking are sent as fixed values, then every field
        // of the form. The coordinates are doubles appended without encoding, for example 12.5
        // becomes "12.5".
        String rtndata = obf.GetdataFromURL("cmd=bookampbulance" + "&bookby=Mobile&userid=1&selfothers=Others&featurebooking=No&featurenote=&featuretime=&" +
                "crappid="+enc(crappid)+"&emergencyaddress="+enc(saddress)+"&contactno="+enc(callfrom)+"&conscious="+enc(conscious)+"&"
                +"name="+enc(name)+"&age="+enc(age)+"&gender="+enc(gender)+"&emergency="+enc(emergency)+"&peoplehurt="+enc(peoplehurt)
                +"&breath="+enc(breath)+"&area="+enc(sarea)+"&city="+enc(city)+"&"
        +"lat="+lat+"&lng="+lng+"&book_lat="+book_lat+"&book_lng="+book_lng);
        return rtndata;
    }

    /**
     * Walks every loginuser row and keeps the token of the last one, at column 2 per the table
     * layout; with no rows the loop never runs and "" is returned.
     */
    public String GetToken(VELOSoftwareSolutionsDBAccess ovaa)
    {
        String logintok = "";
        Cursor arryobj = ovaa.GetLogin();
        arryobj.moveToFirst();

        while(!arryobj.isAfterLast()){
            logintok = arryobj.getString(2);
            arryobj.moveToNext();
        }
        arryobj.close();
        return logintok;
    }
    /**
     * Returns the helper's row id; the helper clears the live table before inserting.
     */
    public long Insertbookingid(VELOSoftwareSolutionsDBAccess ovaa, String bookingid)
    {
        return ovaa.Insertbookingid(bookingid);
    }

    public String GetAllocatedDriver(String bookingid)
    {
        Basefn obf = new Basefn();
        String logintok = "";
        // Only the first loginuser row is read; an empty table leaves logintok as "", and enc("")
        // sends an empty token.
        Cursor rs = ova.GetLogin();
        if (rs.getCount() > 0) {
            rs.moveToFirst();
            logintok = rs.getString(2);
        }
        rs.close();
        String rtndata = obf.GetdataFromURL("cmd=Get_Allocated_Driver" + "&bookingid="+enc(bookingid)
                +"&token="+enc(logintok));
        return rtndata;
    }

    public String GetLive(String bookingid,String imei)
    {
        Basefn obf = new Basefn();
        String logintok = "";
        Cursor rs = ova.GetLogin();
        if (rs.getCount() > 0) {
            rs.moveToFirst();
            logintok = rs.getString(2);
        }
        rs.close();
        // Sends the same bookingid and token pair as GetAllocatedDriver, but with the
        // live-location command.
        String rtndata = obf.GetdataFromURL("cmd=Get_Live_Location" + "&bookingid="+enc(bookingid)
                +"&token="+enc(logintok));
        return rtndata;
    }

    /**
     * Returns true when the helper raised no exception, even when no row matched.
     */
    public boolean Updatebook_Live(VELOSoftwareSolutionsDBAccess ovaa,String bookingid,String time,String lat,String lng,String speed,String angle)
    {
        return ovaa.Update_Live(bookingid, time, lat, lng, speed, angle);
    }
}
