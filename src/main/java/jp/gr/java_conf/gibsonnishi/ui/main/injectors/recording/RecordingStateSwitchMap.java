/*
 * Builds, once at class initialization, an int table that turns each
 * RecordingController.RecordingState into a case number by indexing with the state's ordinal.
 */
package jp.gr.java_conf.gibsonnishi.ui.main.injectors.recording;

import jp.gr.java_conf.gibsonnishi.di.presenter.RecordingController;

// Maps recording state ordinals to the case labels of a switch over the state.
public final class RecordingStateSwitchMap {
    /**
     * The length comes from values(), so any ordinal is in range; unset slots stay 0.
     */
    public static final int[] $SwitchMap$jp$gr$java_conf$gibsonnishi$di$presenter$RecordingController$RecordingState = new int[RecordingController.RecordingState.values().length];

    static {
        // Here STOP is 1, RECORDING is 2 and PAUSED is 3, so the table read at STOP.ordinal()
        // gives 1. RecordStateSwitchMap gives these same states other numbers, so the two tables
        // cannot stand in for each other.
        $SwitchMap$jp$gr$java_conf$gibsonnishi$di$presenter$RecordingController$RecordingState[RecordingController.RecordingState.STOP.ordinal()] = 1;
        $SwitchMap$jp$gr$java_conf$gibsonnishi$di$presenter$RecordingController$RecordingState[RecordingController.RecordingState.RECORDING.ordinal()] = 2;
        $SwitchMap$jp$gr$java_conf$gibsonnishi$di$presenter$RecordingController$RecordingState[RecordingController.RecordingState.PAUSED.ordinal()] = 3;
    }
}
