/*
 * Wires FeedBackActivity to its layout in two parts. Fifteen view fields are looked up and
 * assigned into the activity, and eight buttons get listeners that all forward to the activity's
 * single onClick(View). unbind() undoes both parts, nulling the fields and detaching every
 * listener, and may be called only once.
 */
package com.cynonex.kmanager.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cynonex.kmanager.R;

/**
 * Binds FeedBackActivity's fields and routes eight menu buttons to onClick. The button views
 * are kept here so that unbind() can detach their listeners.
 */
public class FeedBackActivity_ViewBinding implements Unbinder {
  /**
   * Set to null at the start of unbind(), which is how a repeated unbind() is detected.
   */
  private FeedBackActivity target;

  private View vBtnQ0, vBtnT0;
  private View vBtnQ1;
  private View vBtnQ2;
  private View vBtnQ3;

  private View vBtnT1;
  private View vBtnT2;
  private View vBtnT3;

  /**
   * Searches the whole decor view, so the activity's content must already be set before this runs.
   */
  public FeedBackActivity_ViewBinding(FeedBackActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * target is final because each anonymous listener captures it. Every lookup throws
   * IllegalStateException if its id is missing, so one absent view stops binding part way, leaving
   * the earlier fields assigned.
   */
  public FeedBackActivity_ViewBinding(final FeedBackActivity target, View source) {
    this.target = target;

    target.vTopContainer = Utils.findRequiredView(source, R.id.top_container, "field 'vTopContainer'");
    target.tvQuestionTitle = Utils.findRequiredViewAsType(source, R.id.tv_question_tt, "field 'tvQuestionTitle'", TextView.class);
    target.tvTutorialTitle = Utils.findRequiredViewAsType(source, R.id.tv_tutorial_tt, "field 'tvTutorialTitle'", TextView.class);
    target.llQContainer = Utils.findRequiredViewAsType(source, R.id.ll_q_container, "field 'llQContainer'", LinearLayout.class);
    target.llTContainer = Utils.findRequiredViewAsType(source, R.id.ll_t_container, "field 'llTContainer'", LinearLayout.class);
    target.vFeedbackContainer = Utils.findRequiredView(source, R.id.feedback_container, "field 'vFeedbackContainer'");
    // Both pre-bar fields use the untyped lookup, so no class check is made on them, unlike the
    // TextView titles next to them.
    target.tvFeedbackPreBar = Utils.findRequiredView(source, R.id.tv_feedback_pre_bar, "field 'tvFeedbackPreBar'");
    target.tvFeedbackTitle = Utils.findRequiredViewAsType(source, R.id.tv_feedback_tt, "field 'tvFeedbackTitle'", TextView.class);
    target.vPicContainer = Utils.findRequiredView(source, R.id.pic_container, "field 'vPicContainer'");
    target.tvUploadPreBar = Utils.findRequiredView(source, R.id.tv_upload_pre_bar, "field 'tvUploadPreBar'");
    target.tvUploadTitle = Utils.findRequiredViewAsType(source, R.id.tv_upload_tt, "field 'tvUploadTitle'", TextView.class);
    target.ivQuestion = Utils.findRequiredViewAsType(source, R.id.iv_question, "field 'ivQuestion'", ImageView.class);
    target.ivTutorial = Utils.findRequiredViewAsType(source, R.id.iv_tutorial, "field 'ivTutorial'", ImageView.class);
    target.ivArrowOne = Utils.findRequiredViewAsType(source, R.id.iv_arr_left_1, "field 'ivArrowOne'", ImageView.class);
    target.ivArrowTwo = Utils.findRequiredViewAsType(source, R.id.iv_arr_left_2, "field 'ivArrowTwo'", ImageView.class);
    // One local is reused for each button; its value is copied into the matching field before the
    // next lookup overwrites it.
    View view;
    view = Utils.findRequiredView(source, R.id.fb_btn_q0, "method 'onClick'");
    vBtnQ0 = view;
    // Butterknife's debouncing listener drops further clicks on any debounced view until the main
    // thread has run its posted re-enable. A double tap therefore calls onClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // p0 is the clicked view, so onClick must tell the eight buttons apart by view or id.
        target.onClick(p0);
      }
    });

    view = Utils.findRequiredView(source, R.id.fb_btn_t0, "method 'onClick'");
    vBtnT0 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });

    view = Utils.findRequiredView(source, R.id.fb_btn_q1, "method 'onClick'");
    vBtnQ1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });

    view = Utils.findRequiredView(source, R.id.fb_btn_q2, "method 'onClick'");
    vBtnQ2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });

    view = Utils.findRequiredView(source, R.id.fb_btn_q3, "method 'onClick'");
    vBtnQ3 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });

    view = Utils.findRequiredView(source, R.id.fb_btn_t1, "method 'onClick'");
    vBtnT1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });

    view = Utils.findRequiredView(source, R.id.fb_btn_t2, "method 'onClick'");
    vBtnT2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });

    view = Utils.findRequiredView(source, R.id.fb_btn_t3, "method 'onClick'");
    vBtnT3 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    FeedBackActivity target = this.target;
    // A second call finds target already null and throws, instead of touching the views twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling these means the activity holds no views after unbind. The buttons are not in this
    // list because only this binding holds them.
    target.vTopContainer = null;
    target.tvQuestionTitle = null;
    target.tvTutorialTitle = null;
    target.llQContainer = null;
    target.llTContainer = null;
    target.vFeedbackContainer = null;
    target.tvFeedbackPreBar = null;
    target.tvFeedbackTitle = null;
    target.vPicContainer = null;
    target.tvUploadPreBar = null;
    target.tvUploadTitle = null;
    target.ivQuestion = null;
    target.ivTutorial = null;
    target.ivArrowOne = null;
    target.ivArrowTwo = null;

    // Removing each listener matters because the anonymous listeners hold the activity through the
    // captured target. A button that outlives the activity would otherwise keep the activity
    // reachable.
    vBtnQ0.setOnClickListener(null);
    vBtnQ0 = null;
    vBtnT0.setOnClickListener(null);
    vBtnT0 = null;
    vBtnQ1.setOnClickListener(null);
    vBtnQ1 = null;
    vBtnQ2.setOnClickListener(null);
    vBtnQ2 = null;
    vBtnQ3.setOnClickListener(null);
    vBtnQ3 = null;
    vBtnT1.setOnClickListener(null);
    vBtnT1 = null;
    vBtnT2.setOnClickListener(null);
    vBtnT2 = null;
    vBtnT3.setOnClickListener(null);
    vBtnT3 = null;
  }
}
