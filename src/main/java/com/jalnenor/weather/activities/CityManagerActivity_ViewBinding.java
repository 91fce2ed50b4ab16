/*
 * The one-argument constructor searches the window's decor view, and the two-argument one searches
 * any root it is given. Each found view is written straight into the activity's fields. A binding
 * can be unbound only once; a second call throws.
 */
package com.jalnenor.weather.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalnenor.weather.R;

/**
 * Binds CityManagerActivity's views by id, in MainActivity_ViewBinding's form. It has no click
 * bindings. unbind() clears every field.
 */
public class CityManagerActivity_ViewBinding implements Unbinder {
  private CityManagerActivity target;

  public CityManagerActivity_ViewBinding(CityManagerActivity target) {
    // Uses the whole window as the search root, so the activity's content view must already be
    // set.
    this(target, target.getWindow().getDecorView());
  }

  public CityManagerActivity_ViewBinding(CityManagerActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent or the view has another type; the quoted string names
    // the field in that message.
    target.recyclerview_city_manager = Utils.findRequiredViewAsType(source, R.id.recyclerview_city_manager, "field 'recyclerview_city_manager'", RecyclerView.class);
    target.layout_city_bottom = Utils.findRequiredViewAsType(source, R.id.layout_city_bottom, "field 'layout_city_bottom'", LinearLayout.class);
    target.iv_city_bottom = Utils.findRequiredViewAsType(source, R.id.iv_city_bottom, "field 'iv_city_bottom'", ImageView.class);
    target.tv_city_bottom = Utils.findRequiredViewAsType(source, R.id.tv_city_bottom, "field 'tv_city_bottom'", TextView.class);
    target.search_button = Utils.findRequiredViewAsType(source, R.id.search_button, "field 'search_button'", SearchView.class);
  }

  @Override
  public void unbind() {
    CityManagerActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields makes a second unbind() fail at the check above instead of
    // running again.
    this.target = null;

    target.recyclerview_city_manager = null;
    target.layout_city_bottom = null;
    target.iv_city_bottom = null;
    target.tv_city_bottom = null;
    target.search_button = null;
  }
}
