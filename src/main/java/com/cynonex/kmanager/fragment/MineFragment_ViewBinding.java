/*
 * Binds sixteen TextView fields of a MineFragment to views in an inflated layout and later clears
 * them again. The constructor looks up each view by resource id in the given source view and
 * assigns it to the target. unbind sets the same fields back to null. The binding holds its target
 * until unbind, and unbind may run only once per instance.
 */
package com.cynonex.kmanager.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cynonex.kmanager.R;

public class MineFragment_ViewBinding implements Unbinder {
  /**
   * The fragment being bound; unbind sets it to null, and that null is what lets a second unbind
   * call be detected.
   */
  private MineFragment target;

  /**
   * Each lookup uses ButterKnife's required-view helper, which throws IllegalStateException naming
   * the quoted field if the id is absent from source or the view is not a TextView, so the layout
   * must contain all sixteen ids.
   */
  public MineFragment_ViewBinding(MineFragment target, View source) {
    this.target = target;

    target.tvDarkMode = Utils.findRequiredViewAsType(source, R.id.txt_dark_mode, "field 'tvDarkMode'", TextView.class);
    target.tvNotification = Utils.findRequiredViewAsType(source, R.id.txt_notification, "field 'tvNotification'", TextView.class);
    target.tvScheduleSetting = Utils.findRequiredViewAsType(source, R.id.txt_schedule_setting, "field 'tvScheduleSetting'", TextView.class);
    target.tvRoomSetting = Utils.findRequiredViewAsType(source, R.id.txt_room_setting, "field 'tvRoomSetting'", TextView.class);
    target.tvZoneSetting = Utils.findRequiredViewAsType(source, R.id.txt_zone_setting, "field 'tvZoneSetting'", TextView.class);
    target.tvInvitationSetting = Utils.findRequiredViewAsType(source, R.id.txt_invitation_setting, "field 'tvInvitationSetting'", TextView.class);
    target.tvStaffGroup = Utils.findRequiredViewAsType(source, R.id.txt_staff_group, "field 'tvStaffGroup'", TextView.class);
    target.tvWangCaiTitle = Utils.findRequiredViewAsType(source, R.id.txt_wang_cai, "field 'tvWangCaiTitle'", TextView.class);
    // tvUserLog is filled from txt_three_present, an id that does not follow the field name, so
    // any renaming of ids in the layout must keep this one in step.
    target.tvUserLog = Utils.findRequiredViewAsType(source, R.id.txt_three_present, "field 'tvUserLog'", TextView.class);
    target.tvClearCache = Utils.findRequiredViewAsType(source, R.id.txt_clear_cache, "field 'tvClearCache'", TextView.class);
    target.tvVersion = Utils.findRequiredViewAsType(source, R.id.txt_version, "field 'tvVersion'", TextView.class);
    target.tvAbout = Utils.findRequiredViewAsType(source, R.id.txt_about, "field 'tvAbout'", TextView.class);
    target.tvReduxGoods = Utils.findRequiredViewAsType(source, R.id.txt_redux_goods, "field 'tvReduxGoods'", TextView.class);
    target.tvGeneralSetting = Utils.findRequiredViewAsType(source, R.id.txt_general_setting, "field 'tvGeneralSetting'", TextView.class);
    target.tvUserMgrCustomize = Utils.findRequiredViewAsType(source, R.id.txt_user_mgr, "field 'tvUserMgrCustomize'", TextView.class);
    target.tvStoreSetting = Utils.findRequiredViewAsType(source, R.id.txt_store_setting, "field 'tvStoreSetting'", TextView.class);
  }

  @Override
  public void unbind() {
    MineFragment target = this.target;
    // Calling unbind twice fails here instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every field lets the fragment drop its references to the views, so the fragment must
    // not touch these fields after unbind.
    target.tvDarkMode = null;
    target.tvNotification = null;
    target.tvScheduleSetting = null;
    target.tvRoomSetting = null;
    target.tvZoneSetting = null;
    target.tvInvitationSetting = null;
    target.tvStaffGroup = null;
    target.tvWangCaiTitle = null;
    target.tvUserLog = null;
    target.tvClearCache = null;
    target.tvVersion = null;
    target.tvAbout = null;
    target.tvReduxGoods = null;
    target.tvGeneralSetting = null;
    target.tvUserMgrCustomize = null;
    target.tvStoreSetting = null;
  }
}
