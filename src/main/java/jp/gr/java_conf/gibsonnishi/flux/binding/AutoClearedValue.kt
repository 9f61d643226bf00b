/*
 * Acts as a Fragment property delegate whose value lives only as long as the fragment's current
 * view. When the fragment is created, it starts watching viewLifecycleOwnerLiveData. Each new view
 * lifecycle then forwards resume, pause, stop and destroy to the stored value if the value
 * implements AutoClearedLifecycle. On view destroy the value is dropped, so it has to be set again
 * for every new view before it is read.
 */
package jp.gr.java_conf.gibsonnishi.flux.binding

import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * A value holder that automatically clears the reference if the Fragment's view is destroyed.
 *
 * Accessing the value when the Fragment's view is not available throws an exception.
 */
class AutoClearedValue<T : Any>(val fragment: Fragment) : ReadWriteProperty<Fragment, T> {
    private var _value: T? = null


    init {
        fragment.lifecycle.addObserver(
            object : DefaultLifecycleObserver {
                override fun onCreate(owner: LifecycleOwner) {
                    // Observed with the fragment as owner, so every recreated view gets its own
                    // observer; a null owner, emitted when the view goes away, is skipped by the
                    // safe calls.
                    fragment.viewLifecycleOwnerLiveData.observe(fragment, { viewLifecycleOwner ->
                        viewLifecycleOwner?.lifecycle?.addObserver(
                            object : DefaultLifecycleObserver {
                                override fun onResume(owner: LifecycleOwner) {
                                    (_value as? AutoClearedLifecycle)?.onResume()
                                }

                                override fun onStop(owner: LifecycleOwner) {
                                    (_value as? AutoClearedLifecycle)?.onStop()
                                }

                                override fun onPause(owner: LifecycleOwner) {
                                    (_value as? AutoClearedLifecycle)?.onPause()
                                }

                                // The destroy callback runs before the reference is dropped so the
                                // value can release its resources first.
                                override fun onDestroy(owner: LifecycleOwner) {
                                    (_value as? AutoClearedLifecycle)?.onDestroy()
                                    _value = null
                                }
                            })
                    })
                }
            })
    }

    /**
     * Throws if read before the first set or after the view was destroyed.
     */
    override fun getValue(thisRef: Fragment, property: KProperty<*>) = _value
        ?: throw IllegalStateException("should never call auto-cleared-value get when it might not be available")

    override fun setValue(thisRef: Fragment, property: KProperty<*>, value: T) {
        _value = value
    }
}
