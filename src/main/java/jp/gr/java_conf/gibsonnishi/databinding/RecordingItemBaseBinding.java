/*
 * Groups the seven views of one recording row into a ViewDataBinding subclass, each stored once in
 * a public final field. Subclasses supply the views through the constructor. It hands the binding
 * component, root and local field count to ViewDataBinding and then stores the views, so the
 * fields are set before any subclass code after the super call can read them.
 */
package jp.gr.java_conf.gibsonnishi.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.ViewDataBinding;

/**
 * Base for one recording row. Subclasses pass views in this order (checkBox, date, duration, name,
 * size, storageIcon, storageLegacyIcon), whatever their slot numbers are.
 */
public abstract class RecordingItemBaseBinding extends ViewDataBinding {
    @NonNull
    public final AppCompatCheckBox checkBox;

    @NonNull
    public final TextView date;

    @NonNull
    public final TextView duration;

    @NonNull
    public final TextView name;

    @NonNull
    public final TextView size;

    @NonNull
    public final AppCompatImageView storageIcon;

    @NonNull
    public final AppCompatImageView storageLegacyIcon;

    /**
     * Views are assigned purely by position. date, duration, name and size are all TextView, so
     * passing two of them swapped still compiles and silently fills the wrong fields.
     */
    protected RecordingItemBaseBinding(Object _bindingComponent, View root, int _localFieldCount, AppCompatCheckBox checkBox, TextView date, TextView duration, TextView name, TextView size, AppCompatImageView storageIcon, AppCompatImageView storageLegacyIcon) {
        super(_bindingComponent, root, _localFieldCount);
        this.checkBox = checkBox;
        this.date = date;
        this.duration = duration;
        this.name = name;
        this.size = size;
        // storageIcon and storageLegacyIcon are both AppCompatImageView, so swapping these two
        // would go unnoticed as well.
        this.storageIcon = storageIcon;
        this.storageLegacyIcon = storageLegacyIcon;
    }
}
