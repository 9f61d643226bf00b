package jp.gr.java_conf.gibsonnishi.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * MoveFilesService registers this on the IS_RUNNING action for its whole lifetime.
 */
class MoveFilesReceiver : BroadcastReceiver() {
    // Only its registration matters, so that the running state can be detected
    override fun onReceive(context: Context?, intent: Intent?) {
    }
}
