package jp.gr.java_conf.gibsonnishi.data.mediastore;

import jp.gr.java_conf.gibsonnishi.core.SaveDirectoryManager;

// Ordinal lookup tables for switches over SaveDirectoryManager.Status.
public final class StatusSwitchMap {
  /**
   * Indexed by Status ordinal and filled with case numbers 1 to 3. Any status not set below stays
   * 0, which matches no case in a switch that reads it.
   */
  public static final int[] $SwitchMap$jp$gr$java_conf$gibsonnishi$storage$StorageManager2$Status = new int[SaveDirectoryManager.StorageCreateResult.values().length];
  
  public static final int[] $SwitchMap$jp$gr$java_conf$gibsonnishi$storage$StorageManager2$Status$;
  
  static {
    $SwitchMap$jp$gr$java_conf$gibsonnishi$storage$StorageManager2$Status[SaveDirectoryManager.StorageCreateResult.Created.ordinal()] = 1;
    $SwitchMap$jp$gr$java_conf$gibsonnishi$storage$StorageManager2$Status[SaveDirectoryManager.StorageCreateResult.PermissionError.ordinal()] = 2;
    $SwitchMap$jp$gr$java_conf$gibsonnishi$storage$StorageManager2$Status[SaveDirectoryManager.StorageCreateResult.Failed.ordinal()] = 3;
    // This second table holds the same mapping as the first. If Status gains a constant that needs
    // a case, update both tables.
    $SwitchMap$jp$gr$java_conf$gibsonnishi$storage$StorageManager2$Status$ = new int[SaveDirectoryManager.StorageCreateResult.values().length];
    $SwitchMap$jp$gr$java_conf$gibsonnishi$storage$StorageManager2$Status$[SaveDirectoryManager.StorageCreateResult.Created.ordinal()] = 1;
    $SwitchMap$jp$gr$java_conf$gibsonnishi$storage$StorageManager2$Status$[SaveDirectoryManager.StorageCreateResult.PermissionError.ordinal()] = 2;
    $SwitchMap$jp$gr$java_conf$gibsonnishi$storage$StorageManager2$Status$[SaveDirectoryManager.StorageCreateResult.Failed.ordinal()] = 3;
  }
}
