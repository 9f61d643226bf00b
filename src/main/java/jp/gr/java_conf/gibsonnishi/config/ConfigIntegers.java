package jp.gr.java_conf.gibsonnishi.config;

/**
 * Resource-style integer ids kept in one holder; only amib_item_animation_duration is assigned at
 * class initialization.
 */
public final class ConfigIntegers {
  public static final int abc_config_activityDefaultDur = 0x7f090000;
  
  public static final int abc_config_activityShortDur = 0x7f090001;
  
  public static final int amib_background_animation_duration = 0x7f090002;
  
  public static final int amib_hide_animation_duration = 0x7f090003;
  
  /**
   * Declared without an initializer; as a final field it must be assigned exactly once, and the
   * static block below does that.
   */
  public static final int amib_item_animation_duration;
  
  public static final int cancel_button_image_alpha = 0x7f090007;
  
  public static final int config_tooltipAnimTime = 0x7f090008;
  
  public static final int status_bar_notification_info_maxnum = 0x7f09001a;
  
  // Set at class initialization, so callers read it at run time instead of inlining it.
  static {
    amib_item_animation_duration = 0x7f090004;
  }
}
