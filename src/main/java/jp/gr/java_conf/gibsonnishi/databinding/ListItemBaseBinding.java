/*
 * Holds the detail text, icon image and main text views of a list item for subclasses to fill;
 * each subclass constructor hands in the views, and the final fields keep them fixed for the
 * binding's life.
 */
package jp.gr.java_conf.gibsonnishi.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.ViewDataBinding;

public abstract class ListItemBaseBinding extends ViewDataBinding {
    @NonNull
    public final TextView detail;
    @NonNull
    public final AppCompatImageView iconImage;
    @NonNull
    public final TextView text;

    /**
     * Only subclasses call this, passing views already cast from their mapBindings slots.
     */
    protected ListItemBaseBinding(Object _bindingComponent, View root, int _localFieldCount, TextView detail, AppCompatImageView iconImage, TextView text) {
        super(_bindingComponent, root, _localFieldCount);
        this.detail = detail;
        this.iconImage = iconImage;
        this.text = text;
    }
}
