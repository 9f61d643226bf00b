/*
 * Bundles references to two AppCompatButtons, a ViewPager and a SmartTabLayout from one pager
 * layout as non-null public fields. The protected constructor stores the views a subclass has
 * already located. Linking the tab layout to the pager is left to the code that uses these fields.
 */
package jp.gr.java_conf.gibsonnishi.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager.widget.ViewPager;

import com.ogaclejapan.smarttablayout.SmartTabLayout;

public abstract class PagerBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatButton firstButton;

  @NonNull
  public final AppCompatButton secondButton;

  @NonNull
  public final ViewPager viewPager;

  @NonNull
  public final SmartTabLayout tabLayout;

  protected PagerBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatButton firstButton, AppCompatButton secondButton, ViewPager viewPager,
      SmartTabLayout tabLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.firstButton = firstButton;
    this.secondButton = secondButton;
    this.viewPager = viewPager;
    this.tabLayout = tabLayout;
  }
}
