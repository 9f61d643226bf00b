/*
 * Holds the dialog's six views (two buttons, a hint image, message text, a scroll container and a
 * title) as final public fields so that callers can reach them directly. A subclass looks the
 * views up and passes them in, with the binding component, root view and local field count, which
 * go on to ViewDataBinding.
 */
package jp.gr.java_conf.gibsonnishi.dialog.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class DialogBindingBase extends ViewDataBinding {
    @NonNull
    public final Button btnCancel;

    @NonNull
    public final Button btnOk;

    @NonNull
    public final ImageView hintImage;

    @NonNull
    public final TextView message;

    @NonNull
    public final ScrollView scroll;

    @NonNull
    public final TextView title;

    /**
     * Views arrive in the order cancel, ok, hint image, message, scroll, title, so a subclass must
     * pass them in this order and not in the order its layout ids are indexed.
     */
    protected DialogBindingBase(Object _bindingComponent, View _root, int _localFieldCount,
                                Button btnCancel, Button btnOk, ImageView hintImage, TextView message, ScrollView scroll,
                                TextView title) {
        super(_bindingComponent, _root, _localFieldCount);
        this.btnCancel = btnCancel;
        this.btnOk = btnOk;
        this.hintImage = hintImage;
        this.message = message;
        this.scroll = scroll;
        this.title = title;
    }

}
