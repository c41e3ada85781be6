package in.co.norvivia.sims.ambulancev.Mclass;

import android.content.Context;

import com.android.volley.Request;

import in.co.norvivia.sims.ambulancev.app.AppController;

/**
 * The screens' way onto the application's one Volley queue, which AppController holds.
 */
public class MyVolley {

    private static final MyVolley mInstance = new MyVolley();

    public static MyVolley getInstance(Context context) {
        return mInstance;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        AppController.getInstance().addToRequestQueue(req, AppController.TAG);
    }
}
