/*
 * Binds MessageHomeActivity's day, week and month rows, each made of a container plus an icon, a
 * title and a description, along with a top container and a list container. Each field is looked
 * up by id in the source view and assigned into the activity. unbind() reverses this once by
 * nulling the same fourteen fields.
 */
package com.cynonex.kmanager.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cynonex.kmanager.R;

public class MessageHomeActivity_ViewBinding implements Unbinder {
  private MessageHomeActivity target;

  /**
   * Using the decor view as the root means the layout must be attached to the window before this
   * constructor runs.
   */
  public MessageHomeActivity_ViewBinding(MessageHomeActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public MessageHomeActivity_ViewBinding(MessageHomeActivity target, View source) {
    this.target = target;

    // The three row containers use plain View lookups, so any view type works at those ids. The
    // icons and texts are class-checked.
    target.vDayContainer = Utils.findRequiredView(source, R.id.v_msg_day, "field 'vDayContainer'");
    target.ivDay = Utils.findRequiredViewAsType(source, R.id.iv_day, "field 'ivDay'", ImageView.class);
    target.tvDayTitle = Utils.findRequiredViewAsType(source, R.id.tv_title_day, "field 'tvDayTitle'", TextView.class);
    target.tvDayDesc = Utils.findRequiredViewAsType(source, R.id.tv_desc_day, "field 'tvDayDesc'", TextView.class);
    target.vWeekContainer = Utils.findRequiredView(source, R.id.v_msg_week, "field 'vWeekContainer'");
    target.ivWeek = Utils.findRequiredViewAsType(source, R.id.iv_week, "field 'ivWeek'", ImageView.class);
    target.tvWeekTitle = Utils.findRequiredViewAsType(source, R.id.tv_title_week, "field 'tvWeekTitle'", TextView.class);
    target.tvWeekDesc = Utils.findRequiredViewAsType(source, R.id.tv_desc_week, "field 'tvWeekDesc'", TextView.class);
    target.vMonthContainer = Utils.findRequiredView(source, R.id.v_msg_month, "field 'vMonthContainer'");
    target.ivMonth = Utils.findRequiredViewAsType(source, R.id.iv_month, "field 'ivMonth'", ImageView.class);
    target.tvMonthTitle = Utils.findRequiredViewAsType(source, R.id.tv_title_month, "field 'tvMonthTitle'", TextView.class);
    target.tvMonthDesc = Utils.findRequiredViewAsType(source, R.id.tv_desc_month, "field 'tvMonthDesc'", TextView.class);
    // Despite the v prefix, these two are typed LinearLayout. Changing either layout node to a
    // container that is not a LinearLayout makes binding throw IllegalStateException.
    target.vTopContainer = Utils.findRequiredViewAsType(source, R.id.llyt_top_container, "field 'vTopContainer'", LinearLayout.class);
    target.vListContainer = Utils.findRequiredViewAsType(source, R.id.llyt_list_container, "field 'vListContainer'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    MessageHomeActivity target = this.target;
    // target doubles as the bound flag: null means unbind already ran, so a repeat throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.vDayContainer = null;
    target.ivDay = null;
    target.tvDayTitle = null;
    target.tvDayDesc = null;
    target.vWeekContainer = null;
    target.ivWeek = null;
    target.tvWeekTitle = null;
    target.tvWeekDesc = null;
    target.vMonthContainer = null;
    target.ivMonth = null;
    target.tvMonthTitle = null;
    target.tvMonthDesc = null;
    target.vTopContainer = null;
    target.vListContainer = null;
  }
}
