/*
 * Fills AboutActivity's view fields from its layout and clears them again on unbind. Each id is
 * looked up in the source view and assigned straight into the activity's fields, which must
 * therefore be visible from this package. unbind() then nulls those same fields and marks the
 * binding as spent.
 */
package com.cynonex.kmanager.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cynonex.kmanager.R;

public class AboutActivity_ViewBinding implements Unbinder {
  private AboutActivity target;

  /**
   * Uses the window's decor view as the search root, so ids anywhere in the activity's hierarchy
   * are found. The inflated layout must already be in the window, or the first lookup throws
   * IllegalStateException.
   */
  public AboutActivity_ViewBinding(AboutActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public AboutActivity_ViewBinding(AboutActivity target, View source) {
    this.target = target;

    // tvVersion comes from about_tv_three, while tvVersionDesc below comes from tv_version; keep
    // these pairings as written when editing the layout.
    target.tvVersion = Utils.findRequiredViewAsType(source, R.id.about_tv_three, "field 'tvVersion'", TextView.class);
    target.ivLogo = Utils.findRequiredViewAsType(source, R.id.about_iv_logo, "field 'ivLogo'", ImageView.class);
    target.vCellVersion = Utils.findRequiredView(source, R.id.about_cell_versiondesc, "field 'vCellVersion'");
    target.vCellScore = Utils.findRequiredView(source, R.id.about_cell_score, "field 'vCellScore'");
    target.vCellProtocol = Utils.findRequiredView(source, R.id.about_cell_protocol, "field 'vCellProtocol'");
    target.vCellService = Utils.findRequiredView(source, R.id.customer_service_cell, "field 'vCellService'");
    target.vTop = Utils.findRequiredView(source, R.id.bg_top, "field 'vTop'");
    target.tvVersionDesc = Utils.findRequiredViewAsType(source, R.id.tv_version, "field 'tvVersionDesc'", TextView.class);
    target.tvRating = Utils.findRequiredViewAsType(source, R.id.tv_rating, "field 'tvRating'", TextView.class);
    target.tvProtocol = Utils.findRequiredViewAsType(source, R.id.tv_protocol, "field 'tvProtocol'", TextView.class);
    target.tvService = Utils.findRequiredViewAsType(source, R.id.tv_service, "field 'tvService'", TextView.class);
  }

  @Override
  public void unbind() {
    AboutActivity target = this.target;
    // A second unbind() throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvVersion = null;
    target.ivLogo = null;
    target.vCellVersion = null;
    target.vCellScore = null;
    target.vCellProtocol = null;
    target.vCellService = null;
    target.vTop = null;
    target.tvVersionDesc = null;
    target.tvRating = null;
    target.tvProtocol = null;
    target.tvService = null;
  }
}
