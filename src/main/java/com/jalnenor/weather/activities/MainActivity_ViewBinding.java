/*
 * Binds MainActivity's view fields and click handlers to views in a layout, and clears them again
 * on unbind. The single-argument constructor uses the activity window's decor view as the search
 * root. The two-argument one looks up each view by id, casts it to the field's type and assigns it
 * straight into the activity's fields, so those fields must not be private. Seven clickable views
 * are kept in their own fields here so unbind can detach their listeners, and every one of those
 * listeners forwards to the same target.onClick, which must tell the views apart by the clicked
 * view. unbind may run once; a second call throws.
 */
package com.jalnenor.weather.activities;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalnenor.weather.R;
import com.jalnenor.weather.views.BvImageView;
import com.jalnenor.weather.views.BvSelectTipsView;
import com.jalnenor.weather.views.BvViewPager;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  private View adCloseClickView;
  private View cityManagerClickView;
  private View titleAboutClickView;
  private View cancelClickView;
  private View settingClickView;
  private View addCityClickView;
  private View backClickView;

  public MainActivity_ViewBinding(MainActivity target) {
    // Must be called after the content view is set, since every lookup below requires its view to
    // already exist under the decor view.
    this(target, target.getWindow().getDecorView());
  }

  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws an exception naming the described field when the id is absent from
    // the layout, so a layout missing any of these ids fails binding at once rather than leaving a
    // null field.
    target.layout_main = Utils.findRequiredView(source, R.id.layout_main, "field 'layout_main'");
    target.mLayouAd = Utils.findRequiredViewAsType(source, R.id.fl_ad_container, "field 'mLayouAd'", FrameLayout.class);
    // The view is fetched once as a plain View and then cast, so the same instance serves both as
    // the field value and as the click source kept for unbind.
    view = Utils.findRequiredView(source, R.id.ib_ad_close, "field 'mCloseAd' and method 'onClick'");
    target.mCloseAd = Utils.castView(view, R.id.ib_ad_close, "field 'mCloseAd'", ImageView.class);
    adCloseClickView = view;
    // DebouncingOnClickListener ignores further clicks until the main thread has run the re-enable
    // it posts after each click, so a rapid double tap reaches onClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.linearlayout_city_postion_tip = Utils.findRequiredViewAsType(source, R.id.linearlayout_city_postion_tip, "field 'linearlayout_city_postion_tip'", LinearLayout.class);
    target.main_title = Utils.findRequiredView(source, R.id.main_title, "field 'main_title'");
    target.tv_title_update_status = Utils.findRequiredViewAsType(source, R.id.tv_title_update_status, "field 'tv_title_update_status'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ib_city_manager, "field 'ib_city_manager' and method 'onClick'");
    target.ib_city_manager = Utils.castView(view, R.id.ib_city_manager, "field 'ib_city_manager'", BvImageView.class);
    cityManagerClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ib_title_about, "field 'ib_title_about' and method 'onClick'");
    target.ib_title_about = Utils.castView(view, R.id.ib_title_about, "field 'ib_title_about'", BvImageView.class);
    titleAboutClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.bv_select_tips_view = Utils.findRequiredViewAsType(source, R.id.bv_select_tips_view, "field 'bv_select_tips_view'", BvSelectTipsView.class);
    target.view_permission_setting = Utils.findRequiredViewAsType(source, R.id.view_permission_setting, "field 'view_permission_setting'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.tv_cancel, "field 'tv_cancel' and method 'onClick'");
    target.tv_cancel = Utils.castView(view, R.id.tv_cancel, "field 'tv_cancel'", TextView.class);
    cancelClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_setting, "field 'tv_setting' and method 'onClick'");
    target.tv_setting = Utils.castView(view, R.id.tv_setting, "field 'tv_setting'", TextView.class);
    settingClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_add_city, "field 'tv_add_city' and method 'onClick'");
    target.tv_add_city = Utils.castView(view, R.id.tv_add_city, "field 'tv_add_city'", TextView.class);
    addCityClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_back, "field 'iv_back' and method 'onClick'");
    target.iv_back = Utils.castView(view, R.id.iv_back, "field 'iv_back'", BvImageView.class);
    backClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.vp_weather, "field 'mViewPager'", BvViewPager.class);
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    // Clearing target first makes a repeated unbind hit this check and throw instead of
    // dereferencing the already nulled click views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layout_main = null;
    target.mLayouAd = null;
    target.mCloseAd = null;
    target.linearlayout_city_postion_tip = null;
    target.main_title = null;
    target.tv_title_update_status = null;
    target.ib_city_manager = null;
    target.ib_title_about = null;
    target.bv_select_tips_view = null;
    target.view_permission_setting = null;
    target.tv_cancel = null;
    target.tv_setting = null;
    target.tv_add_city = null;
    target.iv_back = null;
    target.mViewPager = null;

    // Removing the listeners stops clicks from reaching the activity after unbinding, and nulling
    // the kept views releases the references this binding held.
    adCloseClickView.setOnClickListener(null);
    adCloseClickView = null;
    cityManagerClickView.setOnClickListener(null);
    cityManagerClickView = null;
    titleAboutClickView.setOnClickListener(null);
    titleAboutClickView = null;
    cancelClickView.setOnClickListener(null);
    cancelClickView = null;
    settingClickView.setOnClickListener(null);
    settingClickView = null;
    addCityClickView.setOnClickListener(null);
    addCityClickView = null;
    backClickView.setOnClickListener(null);
    backClickView = null;
  }
}
