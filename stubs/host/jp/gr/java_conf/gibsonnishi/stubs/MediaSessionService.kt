/*
 * The constructor swaps the manager's mService for a proxy whose createSession builds a
 * SessionRecord and returns that record's ISession. Any other call, and any call a record doesn't
 * handle, goes to Robolectric's deep proxy. The app's MediaSession writes to the record's fields
 * through the session side, and controllers read the same fields through the controller side, so a
 * controller always sees what the session last set. The proxy helper builds every fake binder and
 * answers equals, hashCode and toString by identity.
 */
package jp.gr.java_conf.gibsonnishi.stubs

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.MediaMetadata
import android.media.session.ISession
import android.media.session.ISessionCallback
import android.media.session.ISessionController
import android.media.session.ISessionControllerCallback
import android.media.session.ISessionManager
import android.content.pm.ParceledListSlice
import android.media.session.MediaController
import android.media.session.MediaSession
import android.media.session.MediaSessionManager
import android.media.session.ParcelableListBinder
import android.media.session.PlaybackState
import android.os.Binder
import android.os.Bundle
import android.os.Process
import android.view.KeyEvent
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowMediaController
import org.robolectric.shadows.ShadowMediaSessionManager
import org.robolectric.util.ReflectionHelpers
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method
import java.lang.reflect.Proxy

/**
 * Stand-in for Android's media session service (system_server's MediaSessionService), which
 * Robolectric lacks: there a session's controller calls go nowhere and its state never reaches
 * controllers. Here each session created through MediaSessionManager gets a record that hands a
 * controller's transport calls to the session's callback and the session's state, metadata, extras
 * and events to the controllers' callbacks, as the system does. Registered in robolectric.properties.
 */
@Implements(MediaSessionManager::class)
class MediaSessionService : ShadowMediaSessionManager() {
    @RealObject
    private lateinit var manager: MediaSessionManager

    @Implementation
    override fun __constructor__(context: Context) {
        super.__constructor__(context)
        val other = ReflectionHelpers.createDeepProxy(ISessionManager::class.java)
        ReflectionHelpers.setField(manager, "mService", proxy<ISessionManager> { method, args ->
            if (method.name == "createSession") SessionRecord(args[0] as String, args[1] as ISessionCallback, args[2] as String).session
            else method.invoke(other, *args)
        })
    }

    /** One session: its ISession side for the app's MediaSession, its ISessionController side for controllers. */
    private class SessionRecord(val packageName: String, val callback: ISessionCallback, val tag: String) {
        val binder = Binder()
        /**
         * A callback registered twice is kept twice and hears every change twice, whereas
         * Android's session record skips a callback it already holds.
         */
        val controllers = mutableListOf<ISessionControllerCallback>()
        var state: PlaybackState? = null
        var metadata: MediaMetadata? = null
        var extras: Bundle? = null
        var queue: ParceledListSlice<MediaSession.QueueItem>? = null
        var launchIntent: Any? = null
        val other = ReflectionHelpers.createDeepProxy(ISession::class.java)
        val otherController = ReflectionHelpers.createDeepProxy(ISessionController::class.java)

        val controller: ISessionController = proxy { method, args ->
            when (method.name) {
                "asBinder" -> binder
                "registerCallback" -> controllers.add(args[1] as ISessionControllerCallback)
                "unregisterCallback" -> controllers.removeAll { it.asBinder() == (args[0] as ISessionControllerCallback).asBinder() }
                "getPlaybackState" -> state
                "getMetadata" -> metadata
                "getExtras" -> extras
                "getQueue" -> queue
                "getPackageName" -> packageName
                "getTag" -> tag
                "getLaunchPendingIntent" -> launchIntent
                // A controller's media button reaches the session's callback as an ACTION_MEDIA_BUTTON intent.
                "sendMediaButton" -> true.also { callback.onMediaButtonFromController(args[0] as String, Process.myPid(), Process.myUid(),
                        Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, args[1] as KeyEvent)) }
                else -> {
                    // A transport call (play, seekTo, sendCustomAction...) reaches the session's
                    // callback as on<Name>(package, pid, uid, arguments...).
                    val name = when (method.name) {
                        "skipToQueueItem" -> "onSkipToTrack"
                        "sendCommand" -> "onCommand"
                        "sendCustomAction" -> "onCustomAction"
                        else -> "on" + method.name.replaceFirstChar { it.uppercase() }
                    }
                    val target = ISessionCallback::class.java.methods.firstOrNull { it.name == name && it.parameterCount == args.size + 2 }
                    // A call with no on<Name> method of matching arity in ISessionCallback goes to
                    // Robolectric's deep proxy instead, so nothing in the session ever handles it.
                    if (target != null) target.invoke(callback, args[0], Process.myPid(), Process.myUid(), *args.copyOfRange(1, args.size))
                    else method.invoke(otherController, *args)
                }
            }
        }

        fun changeQueue(items: ParceledListSlice<MediaSession.QueueItem>?) {
            queue = items
            controllers.forEach { it.onQueueChanged(items) }
        }

        val session: ISession = proxy { method, args ->
            when (method.name) {
                "asBinder" -> binder
                "getController" -> controller
                "setPlaybackState" -> (args[0] as PlaybackState?).let { state = it; controllers.forEach { c -> c.onPlaybackStateChanged(it) } }
                "setMetadata" -> (args[0] as MediaMetadata?).let { metadata = it; controllers.forEach { c -> c.onMetadataChanged(it) } }
                "setExtras" -> (args[0] as Bundle?).let { extras = it; controllers.forEach { c -> c.onExtrasChanged(it) } }
                "sendEvent" -> controllers.forEach { it.onEvent(args[0] as String, args[1] as Bundle?) }
                "setLaunchPendingIntent" -> launchIntent = args[0]
                "resetQueue" -> changeQueue(null)
                "getBinderForSetQueue" -> ParcelableListBinder(MediaSession.QueueItem::class.java) { changeQueue(ParceledListSlice(it)) }
                "destroySession" -> controllers.toList().also { controllers.clear() }.forEach { it.onSessionDestroyed() }
                else -> method.invoke(other, *args)
            }
        }
    }

    /** A controller reads its session's state from the service, as on Android. */
    @Implements(MediaController::class)
    class Controller : ShadowMediaController() {
        @RealObject
        private lateinit var controller: MediaController

        private val session get() = ReflectionHelpers.getField<ISessionController>(controller, "mSessionBinder")

        @Implementation
        override fun getPlaybackState(): PlaybackState? = session.playbackState

        @Implementation
        override fun getMetadata(): MediaMetadata? = session.metadata

        @Implementation
        override fun getExtras(): Bundle? = session.extras

        @Implementation
        override fun getSessionActivity(): PendingIntent? = session.launchPendingIntent
    }

    companion object {
        private inline fun <reified T> proxy(crossinline handler: (Method, Array<Any?>) -> Any?): T =
                Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java), InvocationHandler { self, method, args ->
                    when (method.name) {
                        "equals" -> self === args!![0]
                        "hashCode" -> System.identityHashCode(self)
                        "toString" -> T::class.java.simpleName
                        else -> handler(method, args ?: arrayOf())
                    }
                }) as T
    }
}
