/*
 * Gives each StorageCreateResult constant a small case number for use in switch statements. Both
 * arrays are sized from values() and filled once in the static initializer when the class loads,
 * so each has a slot for every constant. For example, Failed is declared third and so has ordinal
 * 2, which makes CASE_NUMBERS[2] equal to 3.
 */
package jp.gr.java_conf.gibsonnishi.data.mediastore;

import jp.gr.java_conf.gibsonnishi.core.SaveDirectoryManager;

// Ordinal lookup tables for switches over SaveDirectoryManager.StorageCreateResult.
public final class StorageCreateResultSwitchMap {
  /**
   * Indexed by StorageCreateResult ordinal and filled with case numbers 1 to 3. Any status not set
   * below stays 0, which matches no case in a switch that reads it.
   */
  public static final int[] CASE_NUMBERS = new int[SaveDirectoryManager.StorageCreateResult.values().length];
  
  /**
   * Assigned only in the static block below, after CASE_NUMBERS has been filled.
   */
  public static final int[] CASE_NUMBERS_COPY;
  
  static {
    CASE_NUMBERS[SaveDirectoryManager.StorageCreateResult.Created.ordinal()] = 1;
    CASE_NUMBERS[SaveDirectoryManager.StorageCreateResult.PermissionError.ordinal()] = 2;
    CASE_NUMBERS[SaveDirectoryManager.StorageCreateResult.Failed.ordinal()] = 3;
    // This second table holds the same mapping as the first. If StorageCreateResult gains a
    // constant that needs a case, update both tables.
    CASE_NUMBERS_COPY = new int[SaveDirectoryManager.StorageCreateResult.values().length];
    CASE_NUMBERS_COPY[SaveDirectoryManager.StorageCreateResult.Created.ordinal()] = 1;
    CASE_NUMBERS_COPY[SaveDirectoryManager.StorageCreateResult.PermissionError.ordinal()] = 2;
    CASE_NUMBERS_COPY[SaveDirectoryManager.StorageCreateResult.Failed.ordinal()] = 3;
  }
}
