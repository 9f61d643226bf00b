/*
 * Turns a layout resource ID into the binding object that wraps the view inflated from that
 * layout, so callers get typed access to the views in it. The single-view getDataBinder compares
 * the ID against each bound layout in turn and builds the matching binding around the given root
 * view. An ID with no match gives null. getLayoutId works the other way: it turns the layout tag
 * on a root view back into an ID that can then be passed to getDataBinder. Only three list-row
 * layouts are recognised there. The multi-root overload and convertBrIdToString always return
 * null.
 */
package androidx.databinding;

import android.view.View;

import jp.gr.java_conf.gibsonnishi.databinding.IconListItemBinding;
import jp.gr.java_conf.gibsonnishi.databinding.ListFragmentBindingImpl;
import jp.gr.java_conf.gibsonnishi.databinding.MediaControllerBinding;
import jp.gr.java_conf.gibsonnishi.databinding.OnboardingBinding;
import jp.gr.java_conf.gibsonnishi.databinding.PlaybackListBinding;
import jp.gr.java_conf.gibsonnishi.databinding.ProgressItemBindingImpl;
import jp.gr.java_conf.gibsonnishi.databinding.RecordingFragmentBindingImpl;
import jp.gr.java_conf.gibsonnishi.databinding.RecordingItemBinding;
import jp.gr.java_conf.gibsonnishi.databinding.SingleViewBinding;
import jp.gr.java_conf.gibsonnishi.databinding.StartPopupBindingImpl;
import jp.gr.java_conf.gibsonnishi.databinding.StorageFragmentBindingImpl;
import jp.gr.java_conf.gibsonnishi.databinding.StorageInfoBindingImpl;
import jp.gr.java_conf.gibsonnishi.databinding.ToolbarFrameBindingImpl;
import jp.gr.java_conf.gibsonnishi.databinding.TransferProgressBinding;
import jp.gr.java_conf.gibsonnishi.dialog.binding.DialogBindingImpl;
import jp.gr.java_conf.gibsonnishi.myvoicememo.R;

/**
 * Stands for the mapper the data binding compiler generates for an app: DataBindingUtil creates it
 * and asks it for the binding class of each bound layout.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Each layout ID appears once in the chain, so the order of the checks does not change which
   * binding is built.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    if (layoutId == R.layout.activity_main) return new ToolbarFrameBindingImpl(component, view);
    if (layoutId == R.layout.activity_setting) return new ListFragmentBindingImpl(component, view);
    if (layoutId == R.layout.recording_fragment) return new RecordingFragmentBindingImpl(component, view);
    if (layoutId == R.layout.media_list_fragment) return new PlaybackListBinding(component, view);
    if (layoutId == R.layout.media_controller) return new MediaControllerBinding(component, view);
    if (layoutId == R.layout.item_list_media) return new RecordingItemBinding(component, view);
    if (layoutId == R.layout.item_setting_contents) return new IconListItemBinding(component, view);
    // This layout and fragment_move both yield a SingleViewBinding.
    if (layoutId == R.layout.item_setting_separator) return new SingleViewBinding(component, view);
    if (layoutId == R.layout.activity_media_transfer) return new StorageFragmentBindingImpl(component, view);
    if (layoutId == R.layout.storage_information) return new StorageInfoBindingImpl(component, view);
    if (layoutId == R.layout.transfer_progress) return new TransferProgressBinding(component, view);
    if (layoutId == R.layout.activity_legacy_files) return new StartPopupBindingImpl(component, view);
    if (layoutId == R.layout.fragment_move_status) return new ProgressItemBindingImpl(component, view);
    if (layoutId == R.layout.fragment_move) return new SingleViewBinding(component, view);
    if (layoutId == R.layout.fragment_tutorial) return new OnboardingBinding(component, view);
    if (layoutId == R.layout.activity_sd_card_permission) return new DialogBindingImpl(component, view);
    // Any layout not listed above, including ID 0, falls through to null.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // No bound layout has a merge root.
    return null;
  }

  /**
   * DataBindingUtil.bind(View) reads the root's "layout/<name>_0" tag; the list rows are bound
   * that way.
   */
  @Override
  public int getLayoutId(String tag) {
    // The literal's equals is called rather than the tag's, so a null tag reaches the final return
    // instead of throwing.
    if ("layout/item_list_media_0".equals(tag)) return R.layout.item_list_media;
    if ("layout/item_setting_contents_0".equals(tag)) return R.layout.item_setting_contents;
    if ("layout/item_setting_separator_0".equals(tag)) return R.layout.item_setting_separator;
    // The value 0 is never a valid resource ID, so it means that no layout matched the tag.
    return 0;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // This mapper names no BR ids, so every id maps to null.
    return null;
  }
}
