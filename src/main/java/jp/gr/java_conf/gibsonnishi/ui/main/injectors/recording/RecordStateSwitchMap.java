/*
 * Builds, once when the class is first initialized, an int table that turns a
 * RecordingController.RecordingState into a small case number by indexing with the state's
 * ordinal.
 */
package jp.gr.java_conf.gibsonnishi.ui.main.injectors.recording;

import jp.gr.java_conf.gibsonnishi.di.presenter.RecordingController;

// Maps recording state ordinals to the case labels of a switch over the state.
public final class RecordStateSwitchMap {
    /**
     * The array is sized by values().length, so every constant's ordinal is a valid index; any
     * constant not set below keeps Java's default 0.
     */
    public static final int[] $SwitchMap$jp$gr$java_conf$gibsonnishi$di$presenter$RecordingController$RecordingState = new int[RecordingController.RecordingState.values().length];

    static {
        // In this table RECORDING is 1, PAUSED is 2 and STOP is 3, so reading the table at
        // PAUSED.ordinal() gives 2.
        $SwitchMap$jp$gr$java_conf$gibsonnishi$di$presenter$RecordingController$RecordingState[RecordingController.RecordingState.RECORDING.ordinal()] = 1;
        $SwitchMap$jp$gr$java_conf$gibsonnishi$di$presenter$RecordingController$RecordingState[RecordingController.RecordingState.PAUSED.ordinal()] = 2;
        $SwitchMap$jp$gr$java_conf$gibsonnishi$di$presenter$RecordingController$RecordingState[RecordingController.RecordingState.STOP.ordinal()] = 3;
    }
}
