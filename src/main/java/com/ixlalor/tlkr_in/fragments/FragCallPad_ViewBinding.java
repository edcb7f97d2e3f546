/*
 * Connects a FragCallPad fragment to the views of its inflated layout. The constructor looks up
 * every required view under source, stores tvInput on the fragment, and attaches listeners that
 * call onBack, onNumberClick, onNumberLongClick and onCancel. All fourteen pad keys, including
 * del, asterisk and sharp, share onNumberClick and pass in the tapped view. Clickable views are
 * kept in private fields so that unbind can detach their listeners, and unbind may run only once.
 */
package com.ixlalor.tlkr_in.fragments;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixlalor.tlkr_in.R;

public final class FragCallPad_ViewBinding implements Unbinder {
  private FragCallPad target;

  /**
   * These views are held only so unbind can remove their listeners, which capture target. tvInput
   * is not held here because it has no listener.
   */
  private View ivBackView;

  private View number0View;

  private View number1View;

  private View number2View;

  private View number3View;

  private View number4View;

  private View number5View;

  private View number6View;

  private View number7View;

  private View number8View;

  private View number9View;

  private View numberDelView;

  private View numberAsteriskView;

  private View numberSharpView;

  private View btCancelView;

  /**
   * Every lookup runs in this constructor, so a layout without one of these ids fails at binding
   * time instead of on first tap. The first absent id throws, so later views stay unbound.
   */
  public FragCallPad_ViewBinding(final FragCallPad target, View source) {
    this.target = target;

    // Throws IllegalStateException, quoting the description string, if the id is not under source
    // or the view is not a TextView.
    target.tvInput = Utils.findRequiredViewAsType(source, R.id.tvInput, "field 'tvInput'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.ivBack, "method 'onBack'");
    ivBackView = view;
    // The debouncing listener ignores any further click, on this or any other debounced view,
    // until the main thread runs the re-enable task that the first click posted.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBack();
      }
    });
    // number_0 is the only key with two handlers, so its description names both methods for the
    // error message.
    view = Utils.findRequiredView(source, R.id.number_0, "method 'onNumberClick' and method 'onNumberLongClick'");
    number0View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // p0 is the tapped view itself, so onNumberClick can branch on its id. Every key below
        // uses the same pattern.
        target.onNumberClick(p0);
      }
    });
    // This long-click listener is not debounced. Its boolean goes back to Android: true consumes
    // the long press so no ordinary click follows on release, and false lets the click fire as
    // well.
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        return target.onNumberLongClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.number_1, "method 'onNumberClick'");
    number1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNumberClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.number_2, "method 'onNumberClick'");
    number2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNumberClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.number_3, "method 'onNumberClick'");
    number3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNumberClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.number_4, "method 'onNumberClick'");
    number4View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNumberClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.number_5, "method 'onNumberClick'");
    number5View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNumberClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.number_6, "method 'onNumberClick'");
    number6View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNumberClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.number_7, "method 'onNumberClick'");
    number7View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNumberClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.number_8, "method 'onNumberClick'");
    number8View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNumberClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.number_9, "method 'onNumberClick'");
    number9View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNumberClick(p0);
      }
    });
    // Delete, asterisk and sharp also go through onNumberClick rather than their own handlers, so
    // that method alone decides what these ids do.
    view = Utils.findRequiredView(source, R.id.number_del, "method 'onNumberClick'");
    numberDelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNumberClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.number_asterisk, "method 'onNumberClick'");
    numberAsteriskView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNumberClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.number_sharp, "method 'onNumberClick'");
    numberSharpView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNumberClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btCancel, "method 'onCancel'");
    btCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancel();
      }
    });
  }

  /**
   * Each anonymous listener captures target, so clearing the listeners, not just the fields, is
   * what stops the views from keeping the fragment reachable.
   */
  @Override
  public void unbind() {
    FragCallPad target = this.target;
    // A second call finds target already null and throws. Copying it into a local first lets the
    // method keep using the fragment after the field is cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvInput = null;

    ivBackView.setOnClickListener(null);
    ivBackView = null;
    // number0View carries two listeners, so both are removed. If the long-click one stayed, the
    // view would still hold target.
    number0View.setOnClickListener(null);
    number0View.setOnLongClickListener(null);
    number0View = null;
    number1View.setOnClickListener(null);
    number1View = null;
    number2View.setOnClickListener(null);
    number2View = null;
    number3View.setOnClickListener(null);
    number3View = null;
    number4View.setOnClickListener(null);
    number4View = null;
    number5View.setOnClickListener(null);
    number5View = null;
    number6View.setOnClickListener(null);
    number6View = null;
    number7View.setOnClickListener(null);
    number7View = null;
    number8View.setOnClickListener(null);
    number8View = null;
    number9View.setOnClickListener(null);
    number9View = null;
    numberDelView.setOnClickListener(null);
    numberDelView = null;
    numberAsteriskView.setOnClickListener(null);
    numberAsteriskView = null;
    numberSharpView.setOnClickListener(null);
    numberSharpView = null;
    btCancelView.setOnClickListener(null);
    btCancelView = null;
  }
}
