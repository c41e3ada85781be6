/*
 * Binds seven views of the book-now screen to fields of a BookNowActivity. inject looks up each
 * view by resource id through the finder, casts it to the field's type and stores it. reset sets
 * the same seven fields back to null.
 */
package in.co.norvivia.sims.ambulancev.Activity;

import android.view.View;

import butterknife.ButterKnife;

import in.co.norvivia.sims.ambulancev.R;

public class BookNowActivity$$ViewInjector<T extends in.co.norvivia.sims.ambulancev.Activity.BookNowActivity> implements ButterKnife.Injector<T> {
    @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // The quoted description is what the finder reports if this id is missing from the source,
        // so it names the field being filled.
        view = finder.findRequiredView(source, R.id.name, "field '_name'");
        target._name = finder.castView(view, R.id.name, "field '_name'");
        view = finder.findRequiredView(source, R.id.age, "field '_age'");
        target._age = finder.castView(view, R.id.age, "field '_age'");
        view = finder.findRequiredView(source, R.id.callfrom, "field '_callfrom'");
        target._callfrom = finder.castView(view, R.id.callfrom, "field '_callfrom'");
        view = finder.findRequiredView(source, R.id.peoplehurt, "field '_peoplehurt'");
        target._peoplehurt = finder.castView(view, R.id.peoplehurt, "field '_peoplehurt'");
        view = finder.findRequiredView(source, R.id.btn_booknow, "field '_btnbooknow'");
        target._btnbooknow = finder.castView(view, R.id.btn_booknow, "field '_btnbooknow'");
        view = finder.findRequiredView(source, R.id.btn_book_back, "field '_btn_book_back'");
        target._btn_book_back = finder.castView(view, R.id.btn_book_back, "field '_btn_book_back'");
        view = finder.findRequiredView(source, R.id.btn_book_cancel, "field '_btn_book_cancel'");
        target._btn_book_cancel = finder.castView(view, R.id.btn_book_cancel, "field '_btn_book_cancel'");
    }

    /**
     * Clears each reference that inject sets, so a field added to inject needs a matching line
     * here.
     */
    @Override public void reset(T target) {
        target._name = null;
        target._age = null;
        target._callfrom = null;
        target._peoplehurt = null;
        target._btnbooknow = null;
        target._btn_book_back = null;
        target._btn_book_cancel = null;
    }
}
