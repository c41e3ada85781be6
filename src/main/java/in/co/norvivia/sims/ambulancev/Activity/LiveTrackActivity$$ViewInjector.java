/*
 * Binds the call-driver button from the layout into the `_btn_calldriver` field of
 * `LiveTrackActivity` when ButterKnife injects, and clears that field again on reset.
 */
package in.co.norvivia.sims.ambulancev.Activity;

import android.view.View;

import butterknife.ButterKnife;

import in.co.norvivia.sims.ambulancev.R;

public class LiveTrackActivity$$ViewInjector<T extends LiveTrackActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    // `findRequiredView` makes injection fail if the layout has no view with this id.
    view = finder.findRequiredView(source, R.id.btn_calldriver, "field '_btn_calldriver'");
    target._btn_calldriver = finder.castView(view, R.id.btn_calldriver, "field '_btn_calldriver'");
  }

  @Override public void reset(T target) {
    target._btn_calldriver = null;
  }
}
