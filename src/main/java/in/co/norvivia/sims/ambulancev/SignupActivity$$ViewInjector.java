/*
 * Binds the signup form's eleven views into SignupActivity's fields when ButterKnife.inject runs,
 * and nulls them again on reset. Each field is found by layout id and cast to the field's declared
 * type, so the layout must contain every id listed. A missing view or a wrong type fails, and the
 * quoted field text appears in the message.
 */
package in.co.norvivia.sims.ambulancev;

import android.view.View;

import butterknife.ButterKnife;

public class SignupActivity$$ViewInjector<T extends in.co.norvivia.sims.ambulancev.SignupActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.name, "field '_name'");
    target._name = finder.castView(view, R.id.name, "field '_name'");
    view = finder.findRequiredView(source, R.id.age, "field '_age'");
    target._age = finder.castView(view, R.id.age, "field '_age'");
    view = finder.findRequiredView(source, R.id.mobile, "field '_mobile'");
    target._mobile = finder.castView(view, R.id.mobile, "field '_mobile'");
    view = finder.findRequiredView(source, R.id.email, "field '_email'");
    target._email = finder.castView(view, R.id.email, "field '_email'");
    view = finder.findRequiredView(source, R.id.password, "field '_password'");
    target._password = finder.castView(view, R.id.password, "field '_password'");
    view = finder.findRequiredView(source, R.id.address, "field '_address'");
    target._address = finder.castView(view, R.id.address, "field '_address'");
    view = finder.findRequiredView(source, R.id.landmark, "field '_landmark'");
    target._landmark = finder.castView(view, R.id.landmark, "field '_landmark'");
    view = finder.findRequiredView(source, R.id.city, "field '_city'");
    target._city = finder.castView(view, R.id.city, "field '_city'");
    // Here the id and field names differ: btn_login fills _loginButton, btn_signupnew fills
    // _SignupButton, and link_signup fills _signupLink, which is a TextView rather than a Button.
    view = finder.findRequiredView(source, R.id.btn_login, "field '_loginButton'");
    target._loginButton = finder.castView(view, R.id.btn_login, "field '_loginButton'");
    view = finder.findRequiredView(source, R.id.btn_signupnew, "field '_SignupButton'");
    target._SignupButton = finder.castView(view, R.id.btn_signupnew, "field '_SignupButton'");
    view = finder.findRequiredView(source, R.id.link_signup, "field '_signupLink'");
    target._signupLink = finder.castView(view, R.id.link_signup, "field '_signupLink'");
  }

  /**
   * Drops all eleven view references held by the activity; inject must run again before they are
   * used.
   */
  @Override public void reset(T target) {
    target._name = null;
    target._age = null;
    target._mobile = null;
    target._email = null;
    target._password = null;
    target._address = null;
    target._landmark = null;
    target._city = null;
    target._loginButton = null;
    target._SignupButton = null;
    target._signupLink = null;
  }
}
