/*
 * Assigns X5DetectionActivity's six view fields, found by id in its window, and nulls them on
 * unbind. ButterKnife.bind in the activity's findViews creates this binding.
 */
package com.cynonex.kmanager.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cynonex.kmanager.R;
import com.github.iielse.switchbutton.SwitchView;

public class X5DetectionActivity_ViewBinding implements Unbinder {
  private X5DetectionActivity target;

  public X5DetectionActivity_ViewBinding(X5DetectionActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Lookups stop at the first missing id or mismatched type with IllegalStateException.
   * switchButton must be a SwitchView from the switchbutton library.
   */
  public X5DetectionActivity_ViewBinding(X5DetectionActivity target, View source) {
    this.target = target;

    target.vCellDebug = Utils.findRequiredView(source, R.id.x5_cell_debug, "field 'vCellDebug'");
    target.vCellSystem = Utils.findRequiredView(source, R.id.x5_cell_system, "field 'vCellSystem'");
    // bg_top is the same id AboutActivity's binding uses for its top view; each activity resolves
    // it in its own layout.
    target.vBgTop = Utils.findRequiredView(source, R.id.bg_top, "field 'vBgTop'");
    target.tvDebug = Utils.findRequiredViewAsType(source, R.id.tv_debug, "field 'tvDebug'", TextView.class);
    target.tvSystem = Utils.findRequiredViewAsType(source, R.id.tv_force_system, "field 'tvSystem'", TextView.class);
    target.switchButton = Utils.findRequiredViewAsType(source, R.id.switch_system_core, "field 'switchButton'", SwitchView.class);
  }

  @Override
  public void unbind() {
    X5DetectionActivity target = this.target;
    // A repeated unbind throws, because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.vCellDebug = null;
    target.vCellSystem = null;
    target.vBgTop = null;
    target.tvDebug = null;
    target.tvSystem = null;
    target.switchButton = null;
  }
}
