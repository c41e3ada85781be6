/*
 * Binds the five view fields of ForgetActivity to their layout views by id and clears them again.
 * inject looks up each id as a required view under the given source and casts it to the field's
 * type. reset sets every one of those fields back to null.
 */
package in.co.norvivia.sims.ambulancev;

import android.view.View;

import butterknife.ButterKnife;

public class ForgetActivity$$ViewInjector<T extends in.co.norvivia.sims.ambulancev.ForgetActivity> implements ButterKnife.Injector<T> {

  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is absent under source, and the quoted text names the
    // field in that failure; each lookup is paired with a cast to the field's declared type.
    view = finder.findRequiredView(source, R.id.txtforgetotp, "field '_otptxt'");
    target._otptxt = finder.castView(view, R.id.txtforgetotp, "field '_otptxt'");
    view = finder.findRequiredView(source, R.id.txtnewpassword, "field '_password'");
    target._password = finder.castView(view, R.id.txtnewpassword, "field '_password'");
    view = finder.findRequiredView(source, R.id.txtnewpasswordretype, "field '_passwordretype'");
    target._passwordretype = finder.castView(view, R.id.txtnewpasswordretype, "field '_passwordretype'");
    view = finder.findRequiredView(source, R.id.btn_verifyforgetnow, "field '_btn_verifyotpnow'");
    target._btn_verifyotpnow = finder.castView(view, R.id.btn_verifyforgetnow, "field '_btn_verifyotpnow'");
    view = finder.findRequiredView(source, R.id.btnloginfromFG, "field '_btn_backtologin'");
    target._btn_backtologin = finder.castView(view, R.id.btnloginfromFG, "field '_btn_backtologin'");
  }

  /**
   * After reset the activity's view fields are null, so they must not be touched until inject runs
   * again.
   */
  @Override public void reset(T target) {
    target._otptxt = null;
    target._password = null;
    target._passwordretype = null;
    target._btn_verifyotpnow = null;
    target._btn_backtologin = null;
  }
}
