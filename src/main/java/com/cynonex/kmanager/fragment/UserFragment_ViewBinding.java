/*
 * Connects the views of a UserFragment layout to the fragment's fields and disconnects them later.
 * The constructor resolves each field from the source view by resource id. Some fields are cast to
 * TextView, ImageView, LinearLayout or the pull-to-refresh PtrClassicFrameLayout, and others are
 * kept as plain View. unbind then nulls the same fields in the same order. The instance keeps the
 * fragment in target between the two calls, and unbind is allowed only once.
 */
package com.cynonex.kmanager.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cynonex.kmanager.R;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

public class UserFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; its null value is the marker that the bindings are
   * cleared.
   */
  private UserFragment target;

  /**
   * All lookups are required: a missing id or a view of the wrong class throws
   * IllegalStateException whose message carries the quoted field name, so the first absent view
   * stops binding and the later fields stay unassigned.
   */
  public UserFragment_ViewBinding(UserFragment target, View source) {
    this.target = target;

    target.tvSetting = Utils.findRequiredViewAsType(source, R.id.btn_setting, "field 'tvSetting'", TextView.class);
    target.tvUserName = Utils.findRequiredViewAsType(source, R.id.tv_username, "field 'tvUserName'", TextView.class);
    target.tvUserRole = Utils.findRequiredViewAsType(source, R.id.tv_role, "field 'tvUserRole'", TextView.class);
    target.tvUserPhone = Utils.findRequiredViewAsType(source, R.id.tv_phone, "field 'tvUserPhone'", TextView.class);
    target.tvNickName = Utils.findRequiredViewAsType(source, R.id.tv_nickname, "field 'tvNickName'", TextView.class);
    target.ivPhoto = Utils.findRequiredViewAsType(source, R.id.iv_photo, "field 'ivPhoto'", ImageView.class);
    target.tvEditProfile = Utils.findRequiredViewAsType(source, R.id.tv_edit_profile, "field 'tvEditProfile'", TextView.class);
    // findRequiredView returns a plain View without a class check, so vTopContainer and the other
    // untyped fields accept any view class the layout places at that id.
    target.vTopContainer = Utils.findRequiredView(source, R.id.top_container, "field 'vTopContainer'");
    // mRefreshContainer must be a PtrClassicFrameLayout, the frame from the in.srain.cube
    // pull-to-refresh library; any other layout at refresh_container fails the type check.
    target.mRefreshContainer = Utils.findRequiredViewAsType(source, R.id.refresh_container, "field 'mRefreshContainer'", PtrClassicFrameLayout.class);
    target.cellWangCai = Utils.findRequiredView(source, R.id.cell_wang_cai, "field 'cellWangCai'");
    target.vPreBar = Utils.findRequiredView(source, R.id.wc_pre_bar, "field 'vPreBar'");
    // Field names do not always mirror ids: txtWcTT reads txt_wc_tt while its neighbours use tv_
    // and wc_ prefixes, so any id rename in the layout needs the matching change here.
    target.txtWcTT = Utils.findRequiredViewAsType(source, R.id.txt_wc_tt, "field 'txtWcTT'", TextView.class);
    target.ivWangCaiArrRight = Utils.findRequiredViewAsType(source, R.id.wc_arr_right, "field 'ivWangCaiArrRight'", ImageView.class);
    target.tvWcWithdraw = Utils.findRequiredViewAsType(source, R.id.tv_wc_withdraw, "field 'tvWcWithdraw'", TextView.class);
    target.tvWcTotal = Utils.findRequiredViewAsType(source, R.id.tv_wc_total, "field 'tvWcTotal'", TextView.class);
    target.tvWcTitleAll = Utils.findRequiredViewAsType(source, R.id.tv_wc_tt_all, "field 'tvWcTitleAll'", TextView.class);
    target.tvWcTitleOne = Utils.findRequiredViewAsType(source, R.id.tv_wc_tt_one, "field 'tvWcTitleOne'", TextView.class);
    target.tvWcTextOne = Utils.findRequiredViewAsType(source, R.id.tv_wc_txt_one, "field 'tvWcTextOne'", TextView.class);
    target.tvWcTitleTwo = Utils.findRequiredViewAsType(source, R.id.tv_wc_tt_two, "field 'tvWcTitleTwo'", TextView.class);
    target.tvWcTextTwo = Utils.findRequiredViewAsType(source, R.id.tv_wc_txt_two, "field 'tvWcTextTwo'", TextView.class);
    target.vWcFooter = Utils.findRequiredView(source, R.id.wc_footer, "field 'vWcFooter'");
    target.tvFooter = Utils.findRequiredViewAsType(source, R.id.tv_footer, "field 'tvFooter'", TextView.class);
    target.tvWcSwitch = Utils.findRequiredViewAsType(source, R.id.tv_wc_switch, "field 'tvWcSwitch'", TextView.class);
    target.tvWcStatus = Utils.findRequiredViewAsType(source, R.id.tv_wc_sts, "field 'tvWcStatus'", TextView.class);
    // The ImageView fields from iv_account through iv_bankcard are each checked against ImageView,
    // so putting a different widget at one of those ids fails binding.
    target.ivAccount = Utils.findRequiredViewAsType(source, R.id.iv_account, "field 'ivAccount'", ImageView.class);
    target.ivAccountReview = Utils.findRequiredViewAsType(source, R.id.iv_account_review, "field 'ivAccountReview'", ImageView.class);
    target.ivAccountBinding = Utils.findRequiredViewAsType(source, R.id.iv_account_binding, "field 'ivAccountBinding'", ImageView.class);
    target.ivHelp = Utils.findRequiredViewAsType(source, R.id.iv_help, "field 'ivHelp'", ImageView.class);
    target.ivAI = Utils.findRequiredViewAsType(source, R.id.iv_ai, "field 'ivAI'", ImageView.class);
    target.ivData = Utils.findRequiredViewAsType(source, R.id.iv_data, "field 'ivData'", ImageView.class);
    target.ivFeedback = Utils.findRequiredViewAsType(source, R.id.iv_feedback, "field 'ivFeedback'", ImageView.class);
    target.ivBankCard = Utils.findRequiredViewAsType(source, R.id.iv_bankcard, "field 'ivBankCard'", ImageView.class);
    target.llSectionOne = Utils.findRequiredViewAsType(source, R.id.ll_section_one, "field 'llSectionOne'", LinearLayout.class);
    // These ids are spelled cell_mime_account and cell_mime_account_review, while the v_ views
    // below use mine; each lookup must match the layout's id exactly as written.
    target.cellAccount = Utils.findRequiredView(source, R.id.cell_mime_account, "field 'cellAccount'");
    target.cellAccountReview = Utils.findRequiredView(source, R.id.cell_mime_account_review, "field 'cellAccountReview'");
    target.vAccount = Utils.findRequiredView(source, R.id.v_mine_account, "field 'vAccount'");
    target.vAccountReview = Utils.findRequiredView(source, R.id.v_mine_account_review, "field 'vAccountReview'");
    target.vAccountBinding = Utils.findRequiredView(source, R.id.v_mine_account_binding, "field 'vAccountBinding'");
    // The TextView labels tv_account through tv_feedback pair with the icon fields above by name,
    // but each is bound and cleared on its own, so adding one means editing both the constructor
    // and unbind.
    target.tvAccount = Utils.findRequiredViewAsType(source, R.id.tv_account, "field 'tvAccount'", TextView.class);
    target.tvAccountReview = Utils.findRequiredViewAsType(source, R.id.tv_account_review, "field 'tvAccountReview'", TextView.class);
    target.tvAccountBinding = Utils.findRequiredViewAsType(source, R.id.tv_account_binding, "field 'tvAccountBinding'", TextView.class);
    target.tvBankCard = Utils.findRequiredViewAsType(source, R.id.tv_bankcard, "field 'tvBankCard'", TextView.class);
    target.tvHelp = Utils.findRequiredViewAsType(source, R.id.tv_help, "field 'tvHelp'", TextView.class);
    target.tvAI = Utils.findRequiredViewAsType(source, R.id.tv_ai, "field 'tvAI'", TextView.class);
    target.tvData = Utils.findRequiredViewAsType(source, R.id.tv_data, "field 'tvData'", TextView.class);
    target.tvFeedback = Utils.findRequiredViewAsType(source, R.id.tv_feedback, "field 'tvFeedback'", TextView.class);
    // cellHelp and vHelp also use the mime spelling, while cellAI and vAI use mine; cellData has
    // no matching v_ view bound here.
    target.cellHelp = Utils.findRequiredView(source, R.id.cell_mime_help, "field 'cellHelp'");
    target.vHelp = Utils.findRequiredView(source, R.id.v_mime_help, "field 'vHelp'");
    target.cellAI = Utils.findRequiredView(source, R.id.cell_mine_ai, "field 'cellAI'");
    target.vAI = Utils.findRequiredView(source, R.id.v_mine_ai, "field 'vAI'");
    target.cellData = Utils.findRequiredView(source, R.id.cell_mine_data, "field 'cellData'");
    target.cellFeedBack = Utils.findRequiredView(source, R.id.cell_mine_feedback, "field 'cellFeedBack'");
    target.vFeedBack = Utils.findRequiredView(source, R.id.v_mine_feedback, "field 'vFeedBack'");
    target.cellBankCard = Utils.findRequiredView(source, R.id.cell_mine_bankcard, "field 'cellBankCard'");
    target.vBankCard = Utils.findRequiredView(source, R.id.v_mine_bankcard, "field 'vBankCard'");
    // jkBanner and vDynamicMenu are cast to LinearLayout, so replacing either container with
    // another layout class makes binding throw.
    target.jkBanner = Utils.findRequiredViewAsType(source, R.id.jk_cell_banner, "field 'jkBanner'", LinearLayout.class);
    target.vDynamicMenu = Utils.findRequiredViewAsType(source, R.id.mine_container_dynamic, "field 'vDynamicMenu'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    UserFragment target = this.target;
    // A second unbind throws rather than nulling fields that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling all fields lets the fragment release its view tree; after this, the fragment's view
    // fields read null until a new binding is created.
    target.tvSetting = null;
    target.tvUserName = null;
    target.tvUserRole = null;
    target.tvUserPhone = null;
    target.tvNickName = null;
    target.ivPhoto = null;
    target.tvEditProfile = null;
    target.vTopContainer = null;
    target.mRefreshContainer = null;
    target.cellWangCai = null;
    target.vPreBar = null;
    target.txtWcTT = null;
    target.ivWangCaiArrRight = null;
    target.tvWcWithdraw = null;
    target.tvWcTotal = null;
    target.tvWcTitleAll = null;
    target.tvWcTitleOne = null;
    target.tvWcTextOne = null;
    target.tvWcTitleTwo = null;
    target.tvWcTextTwo = null;
    target.vWcFooter = null;
    target.tvFooter = null;
    target.tvWcSwitch = null;
    target.tvWcStatus = null;
    target.ivAccount = null;
    target.ivAccountReview = null;
    target.ivAccountBinding = null;
    target.ivHelp = null;
    target.ivAI = null;
    target.ivData = null;
    target.ivFeedback = null;
    target.ivBankCard = null;
    target.llSectionOne = null;
    target.cellAccount = null;
    target.cellAccountReview = null;
    target.vAccount = null;
    target.vAccountReview = null;
    target.vAccountBinding = null;
    target.tvAccount = null;
    target.tvAccountReview = null;
    target.tvAccountBinding = null;
    target.tvBankCard = null;
    target.tvHelp = null;
    target.tvAI = null;
    target.tvData = null;
    target.tvFeedback = null;
    target.cellHelp = null;
    target.vHelp = null;
    target.cellAI = null;
    target.vAI = null;
    target.cellData = null;
    target.cellFeedBack = null;
    target.vFeedBack = null;
    target.cellBankCard = null;
    target.vBankCard = null;
    // jkBanner and vDynamicMenu are cleared last, in the same order as the constructor; keep the
    // two lists in step when adding a field.
    target.jkBanner = null;
    target.vDynamicMenu = null;
  }
}
