/*
 * Binds ProfileActivity's ten view fields to the views with matching ids in a layout, and unbinds
 * them again. inject looks up each id in the given source through the finder and casts the view
 * into the target's field. reset sets every one of those fields back to null so the target no
 * longer holds those views.
 */
package in.co.norvivia.sims.ambulancev.Activity;

import android.view.View;

import butterknife.ButterKnife;

import in.co.norvivia.sims.ambulancev.R;

public class ProfileActivity$$ViewInjector<T extends ProfileActivity>  implements ButterKnife.Injector<T>{
  /**
   * Each lookup is required. If an id is absent from the source, or the view has a type the field
   * cannot hold, ButterKnife throws with the quoted field description. So a layout change that
   * drops or retypes one of these ids fails here rather than later as a null field.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.editname, "field 'veditname'");
    target.veditname = finder.castView(view, R.id.editname, "field 'veditname'");
    view = finder.findRequiredView(source, R.id.editphone, "field 'veditphone'");
    target.veditphone = finder.castView(view, R.id.editphone, "field 'veditphone'");
    view = finder.findRequiredView(source, R.id.editemail, "field 'veditemail'");
    target.veditemail = finder.castView(view, R.id.editemail, "field 'veditemail'");
    view = finder.findRequiredView(source, R.id.editdoj, "field 'veditdoj'");
    target.veditdoj = finder.castView(view, R.id.editdoj, "field 'veditdoj'");
    view = finder.findRequiredView(source, R.id.editstatus, "field 'veditstatus'");
    target.veditstatus = finder.castView(view, R.id.editstatus, "field 'veditstatus'");
    view = finder.findRequiredView(source, R.id.editcurrentpass, "field 'veditcurrentpass'");
    target.veditcurrentpass = finder.castView(view, R.id.editcurrentpass, "field 'veditcurrentpass'");
    view = finder.findRequiredView(source, R.id.editnewpass, "field 'veditnewpass'");
    target.veditnewpass = finder.castView(view, R.id.editnewpass, "field 'veditnewpass'");
    view = finder.findRequiredView(source, R.id.editretypepass, "field 'veditretypepass'");
    target.veditretypepass = finder.castView(view, R.id.editretypepass, "field 'veditretypepass'");
    view = finder.findRequiredView(source, R.id.btnupdate_profile, "field 'btn_profile_update'");
    target.btn_profile_update = finder.castView(view, R.id.btnupdate_profile, "field 'btn_profile_update'");
    view = finder.findRequiredView(source, R.id.btnchange_pass, "field 'btn_profile_changepass'");
    target.btn_profile_changepass = finder.castView(view, R.id.btnchange_pass, "field 'btn_profile_changepass'");
  }

  /**
   * Clears exactly the fields that inject assigns, so a field added to inject needs a matching
   * line here.
   */
  @Override public void reset(T target) {
    target.veditname = null;
    target.veditphone = null;
    target.veditemail = null;
    target.veditdoj = null;
    target.veditstatus = null;
    target.veditcurrentpass = null;
    target.veditnewpass = null;
    target.veditretypepass = null;
    target.btn_profile_update = null;
    target.btn_profile_changepass = null;
  }
}
