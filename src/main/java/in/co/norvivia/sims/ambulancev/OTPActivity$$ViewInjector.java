/*
 * Binds the four views of the OTP screen into OTPActivity's fields when ButterKnife.inject runs,
 * and clears them again on reset. Each view is looked up by layout id and cast to the field's
 * type; findRequiredView fails if a view is absent, and the quoted field text names the field in
 * that failure.
 */
package in.co.norvivia.sims.ambulancev;

import android.view.View;

import butterknife.ButterKnife;

public class OTPActivity$$ViewInjector<T extends in.co.norvivia.sims.ambulancev.OTPActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.otp, "field '_otptxt'");
    target._otptxt = finder.castView(view, R.id.otp, "field '_otptxt'");
    view = finder.findRequiredView(source, R.id.btn_verifyotpnow, "field '_btn_verifyotpnow'");
    target._btn_verifyotpnow = finder.castView(view, R.id.btn_verifyotpnow, "field '_btn_verifyotpnow'");
    view = finder.findRequiredView(source, R.id.btn_sendotp, "field '_btn_sendotp'");
    target._btn_sendotp = finder.castView(view, R.id.btn_sendotp, "field '_btn_sendotp'");
    view = finder.findRequiredView(source, R.id.btn_backtologin, "field '_btn_backtologin'");
    target._btn_backtologin = finder.castView(view, R.id.btn_backtologin, "field '_btn_backtologin'");
  }

  /**
   * Sets every bound field back to null so the activity no longer holds the views; inject must run
   * again before they are used.
   */
  @Override public void reset(T target) {
    target._otptxt = null;
    target._btn_verifyotpnow = null;
    target._btn_sendotp = null;
    target._btn_backtologin = null;
  }
}
