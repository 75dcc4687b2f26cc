/*
 * Assigns LoginActivity's eight view fields from its layout and nulls them on unbind; no listeners
 * are attached here. Lookups run in field order and stop with IllegalStateException at the first
 * missing id or wrong type.
 */
package com.cynonex.kmanager.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cynonex.kmanager.R;

public class LoginActivity_ViewBinding implements Unbinder {
  private LoginActivity target;

  /**
   * Binds against the decor view, so the content view must be set first.
   */
  public LoginActivity_ViewBinding(LoginActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public LoginActivity_ViewBinding(LoginActivity target, View source) {
    this.target = target;

    target.vBgOut = Utils.findRequiredView(source, R.id.bg_out, "field 'vBgOut'");
    target.vBgAll = Utils.findRequiredView(source, R.id.bg_all, "field 'vBgAll'");
    target.ivPhone = Utils.findRequiredViewAsType(source, R.id.ic_phone, "field 'ivPhone'", ImageView.class);
    // ivCode is taken from the ic_password id. Both check images are typed ImageView, so those
    // layout nodes must be ImageViews.
    target.ivCode = Utils.findRequiredViewAsType(source, R.id.ic_password, "field 'ivCode'", ImageView.class);
    target.llCheckWrapper = Utils.findRequiredViewAsType(source, R.id.check_wrapper, "field 'llCheckWrapper'", LinearLayout.class);
    target.vCheckNo = Utils.findRequiredViewAsType(source, R.id.check_normal_mode, "field 'vCheckNo'", ImageView.class);
    target.vCheckYes = Utils.findRequiredViewAsType(source, R.id.check_check_mode, "field 'vCheckYes'", ImageView.class);
    target.tvDesc = Utils.findRequiredViewAsType(source, R.id.check_desc, "field 'tvDesc'", TextView.class);
  }

  @Override
  public void unbind() {
    LoginActivity target = this.target;
    // Throws on a second unbind, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.vBgOut = null;
    target.vBgAll = null;
    target.ivPhone = null;
    target.ivCode = null;
    target.llCheckWrapper = null;
    target.vCheckNo = null;
    target.vCheckYes = null;
    target.tvDesc = null;
  }
}
