/*
 * Wraps a layout whose only bound view is its root, exposed as contentView, which subclasses set
 * through the constructor.
 */
package jp.gr.java_conf.gibsonnishi.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class SingleViewBaseBinding extends ViewDataBinding {
    @NonNull
    public final View contentView;

    protected SingleViewBaseBinding(Object _bindingComponent, View root, int _localFieldCount, View contentView) {
        super(_bindingComponent, root, _localFieldCount);
        this.contentView = contentView;
    }
}
