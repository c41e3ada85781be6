/*
 * Keeps the app's local SQLite database in three tables: loginuser for the signed-in user and
 * token, emergency for the list of emergency types, and live for the booking being tracked. Each
 * insert method opens the writable database, clears its table and then inserts, so loginuser and
 * live normally hold one row. Failures are caught and logged under TAG, and the method returns 0,
 * false or a partly filled result instead of throwing. Readers either return open cursors that the
 * caller must close, or copy the data into a map or list.
 */
package in.co.norvivia.sims.ambulancev.VELODB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class VELOSoftwareSolutionsDBAccess extends SQLiteOpenHelper {

    public static String TAG = "VELOSoftwareS";
    public static final String DATABASE_NAME = "gpsHospital_F2.db";

    public VELOSoftwareSolutionsDBAccess(Context context) {
        // Version 1; raising the version runs onUpgrade, which discards every table.
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            // Create tables
            db.execSQL("create TABLE loginuser (user_id integer ,name text,token text,age text,gender text,mobile text,email text,address text,landmark text,city text,create_date text,status text)");
            db.execSQL("create TABLE emergency (id integer ,name text)");
            db.execSQL("create TABLE  live (vehicleno text,imei text,time text,lat real,lng real,speed text,angle text,bookingid text,driverphone text)");
        } catch (Exception ev) {Log.d(TAG,ev.toString());}
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // All local data, including the login token, is lost on upgrade, and onCreate then
        // rebuilds empty tables.
        db.execSQL("DROP TABLE IF EXISTS loginuser");
        db.execSQL("DROP TABLE IF EXISTS emergency");
        db.execSQL("DROP TABLE IF EXISTS live");
        onCreate(db);
    }

    public Integer deleteall() {
        Integer itot = 0;
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            // The where clause "1" is always true, so every row is removed. The result is the
            // total from loginuser and live, for example 1 + 1 = 2, and the emergency list is
            // kept.
            itot = db.delete("loginuser", "1", null);
            itot += db.delete("live", "1", null);
        } catch (Exception ev) {
            Log.d(TAG, ev.toString());
        }
        return itot;
    }

    public Integer deletelive() {
        Integer itot = 0;
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            // Returns the number of live rows removed, or 0 if the table was empty or the delete
            // failed.
            itot += db.delete("live", "1", null);
        } catch (Exception ev) {
            Log.d(TAG, ev.toString());
        }
        return itot;
    }

    /**
     * Replaces the stored user with a row holding only a token and status, with user_id always 3
     * and the other columns null. Returns the new row id, -1 if the insert fails, or 0 if an
     * exception is thrown before it.
     */
    public long insertusernototp(String token,String status) {
        SQLiteDatabase db = this.getWritableDatabase();
        long  iv = 0;
        try {
            db.delete("loginuser", "1", null);
            ContentValues contentValues = new ContentValues();
            contentValues.put("user_id", 3);
            contentValues.put("token", token);
            contentValues.put("status", status);
            iv = db.insert("loginuser", "1", contentValues);
        } catch (Exception ev) {
            Log.d(TAG,ev.toString());
        }
        return iv;
    }

    public long insertuser(JSONObject jsnobjmydata) {
        SQLiteDatabase db = this.getWritableDatabase();
        long  iv = 0;
        try {
            // The old row is deleted before the JSON is read, with no transaction around both. A
            // missing key such as "token" therefore makes getString throw, leaves loginuser empty,
            // and returns 0.
            db.delete("loginuser", "1", null);
            ContentValues contentValues = new ContentValues();
            contentValues.put("user_id", 3);
            // The JSON keys differ from the column names: mobileno goes to mobile, emailid to
            // email and contactaddress to address.
            contentValues.put("name", jsnobjmydata.getString("name"));
            contentValues.put("mobile", jsnobjmydata.getString("mobileno"));
            contentValues.put("email", jsnobjmydata.getString("emailid"));
            contentValues.put("address", jsnobjmydata.getString("contactaddress"));
            contentValues.put("landmark", jsnobjmydata.getString("landmark"));
            contentValues.put("city", jsnobjmydata.getString("city"));
            contentValues.put("create_date", jsnobjmydata.getString("create_date"));
            contentValues.put("age", jsnobjmydata.getString("age"));
            contentValues.put("gender", jsnobjmydata.getString("gender"));
            contentValues.put("token", jsnobjmydata.getString("token"));
            contentValues.put("status", jsnobjmydata.getString("status"));
            iv = db.insert("loginuser", "1", contentValues);
        } catch (Exception ev) {
            Log.d(TAG,ev.toString());
        }
        return iv;
    }

    /**
     * The JSON argument is not read; the table is refilled with 24 fixed labels.
     */
    public long insertemergency(JSONObject jsnobjmydata) {
        SQLiteDatabase db = this.getWritableDatabase();
        long iv = 0;
        try {
            db.delete("emergency", "1", null);
            ContentValues contentValues = new ContentValues();
            // The same ContentValues is reused, so every insert carries id 3 and only name changes
            // between inserts. iv ends as the row id of the last insert, "24.Unknown".
            contentValues.put("id", 3);
            contentValues.put("name","1.Allergic Rx");
            iv = db.insert("emergency", "1", contentValues);
            contentValues.put("name","2.Animal Bite/Attack");
            iv = db.insert("emergency", "1", contentValues);
            contentValues.put("name","3.Assault");
            iv = db.insert("emergency", "1", contentValues);
            contentValues.put("name","4.Breathing Problems");
            iv = db.insert("emergency", "1", contentValues);
            contentValues.put("name","5.Burns");
            iv = db.insert("emergency", "1", contentValues);
            contentValues.put("name","6.Cardiac/Respiratory Arrest");
            iv = db.insert("emergency", "1", contentValues);
            contentValues.put("name","7.Chest Pain/Heart Problems");
            iv = db.insert("emergency", "1", contentValues);
            contentValues.put("name","8.Choking");
            iv = db.insert("emergency", "1", contentValues);
            contentValues.put("name","9.Diabetic");
            iv = db.insert("emergency", "1", contentValues);
            contentValues.put("name","10.Drowning");
            iv = db.insert("emergency", "1", contentValues);
            contentValues.put("name","11.Electrocution/Lightening Strike");
            iv = db.insert("emergency", "1", contentValues);
            contentValues.put("name","12.Falls");
            iv = db.insert("emergency", "1", contentValues);
            contentValues.put("name","13.Heat Stroke/Problems");
            iv = db.insert("emergency", "1", contentValues);
            contentValues.put("name","14.Hanging/Strangulation/ Suffocation");
            iv = db.insert("emergency", "1", contentValues);
            contentValues.put("name","15.MVC/Traffic Accident");
            iv = db.insert("emergency", "1", contentValues);
            contentValues.put("name","16.Overdose/Poisoning");
            iv = db.insert("emergency", "1", contentValues);
            contentValues.put("name","17.Pregnancy");
            iv = db.insert("emergency", "1", contentValues);
            contentValues.put("name","18.Psychiatric");
            iv = db.insert("emergency", "1", contentValues);
            contentValues.put("name","19.Seizure");
            iv = db.insert("emergency", "1", contentValues);
            contentValues.put("name","20.Sick/Non-Traumatic Pain");
            iv = db.insert("emergency", "1", contentValues);
            contentValues.put("name","21.Stroke");
            iv = db.insert("emergency", "1", contentValues);
            contentValues.put("name","22.Trauma/Lacerations");
            iv = db.insert("emergency", "1", contentValues);
            contentValues.put("name","23.Unconscious");
            iv = db.insert("emergency", "1", contentValues);
            contentValues.put("name","24.Unknown");
            iv = db.insert("emergency", "1", contentValues);
        } catch (Exception ev) {
            Log.d(TAG,ev.toString());
        }
        return iv;
    }
    /**
     * Clearing live first means only one booking is tracked at a time. vehicleno, imei and
     * driverphone start as empty strings, while time, lat, lng, speed and angle stay null until
     * Update_Live.
     */
    public long Insertbookingid(String bookingid) {
        SQLiteDatabase db = this.getWritableDatabase();
        long  iv = 0;
        try {
            db.delete("live", "1", null);
            ContentValues contentValues = new ContentValues();
            contentValues.put("bookingid", bookingid);
            contentValues.put("vehicleno", "");
            contentValues.put("imei", "");
            contentValues.put("driverphone", "");
            iv = db.insert("live", "1", contentValues);
        } catch (Exception ev) {
            Log.d(TAG,ev.toString());
        }
        return iv;
    }

    /**
     * Finds the live row by bookingid and resets imei to "". An unknown booking id updates no rows
     * but still returns true, because false only reports an exception.
     */
    public boolean Update_Driver(String vehicleno,String driverphone,String bookingid) {

        boolean response = true;
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("vehicleno", vehicleno);
            contentValues.put("driverphone", driverphone);
            contentValues.put("imei","");
            db.update("live", contentValues, "bookingid=?", new String[]{String.valueOf(bookingid)});
        } catch (Exception ev) {
            Log.d(TAG,ev.toString());
            response = false;
        }
        return response;
    }
    public boolean Update_Live(String bookingid,String time,String lat,String lng,String speed,String angle) {

        boolean response = true;
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("time", time);
            // lat and lng arrive as text, and the REAL column affinity stores numeric text such as
            // "12.97" as a real number.
            contentValues.put("lat", lat);
            contentValues.put("lng", lng);
            contentValues.put("speed", speed);
            contentValues.put("angle", angle);
            db.update("live", contentValues, "bookingid=?", new String[]{String.valueOf(bookingid)});
        } catch (Exception ev) {
            Log.d(TAG,ev.toString());
            response = false;
        }
        return response;
    }

    /**
     * Returns an open cursor over all loginuser rows; the caller must close it.
     */
    public Cursor GetLogin()
    {
        Cursor res = null;
        SQLiteDatabase db = this.getReadableDatabase();
        res = db.rawQuery("select * from loginuser", null);
        return res;
    }

    /**
     * Copies only the first row into a map keyed by column name, reading each value by its
     * position in the create order; with no rows the map is empty.
     */
    public HashMap<String, String> GetLoginHT()
    {
        HashMap<String, String> User = new HashMap<String, String>();
        Cursor rest = getReadableDatabase().rawQuery( "select * from "
                + "loginuser" + " ", null );
        if (rest.getCount() > 0) {
            rest.moveToFirst();

            User.put("user_id",rest.getString(0));
            User.put("name",rest.getString(1));
            User.put("token",rest.getString(2));
            User.put("age",rest.getString(3));
            User.put("gender",rest.getString(4));
            User.put("mobile",rest.getString(5));
            User.put("email",rest.getString(6));
            User.put("address",rest.getString(7));
            User.put("landmark",rest.getString(8));
            User.put("city",rest.getString(9));
            User.put("create_date",rest.getString(10));
            User.put("status",rest.getString(11));
            rest.moveToNext();
        }
        rest.close();

        return User;
    }

    public Cursor GetLive()
    {
        Cursor res = null;
        SQLiteDatabase db = this.getReadableDatabase();
        res = db.rawQuery("select * from live", null);
        return res;
    }
    /**
     * getReadableDatabase opens the database if it is not already open, then it is closed; the
     * next call on the helper reopens it.
     */
    public void closeDB() {
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            if (db != null && db.isOpen())
                db.close();

        } catch (Exception ev) {Log.d(TAG,ev.toString());}
    }

    /**
     * Returns the prompt "What is the emergency?" followed by every stored label, so a filled
     * table gives 25 entries and an empty one gives only the prompt. If a step fails, the list
     * keeps whatever was added before the exception.
     */
    public List<String> getAllLabels(){
        List<String> labels = new ArrayList<String>();
        try{
        // Select all emergency names
        String selectQuery = "SELECT  id,name FROM emergency order by id";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        labels.add("What is the emergency?");
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                labels.add(cursor.getString(1));
            } while (cursor.moveToNext());
        }
        // closing connection
        cursor.close();
        // Closes the database the helper opened, so the next call reopens it.
        db.close();
        }
        catch (Exception ev) {Log.d(TAG,ev.toString());}
        // returning labels
        return labels;
    }
}
