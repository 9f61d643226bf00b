/*
 * Extends LiveData with an inner MutableLiveData that each observe call replaces. postValue and
 * getValue go only through that inner instance, while setValue writes to both the base LiveData
 * and the inner one.
 */
package jp.gr.java_conf.gibsonnishi.livedata

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

open class ReactiveLiveData<T> : LiveData<T>() {

    private var mutableLiveData: MutableLiveData<T> = MutableLiveData()

    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        // A fresh backing LiveData per observe call, so the new observer starts without a value
        mutableLiveData = MutableLiveData()

        mutableLiveData.observe(owner, observer)

        super.observe(owner, observer)
    }

    override fun postValue(value: T) {
        // Only observers registered on the current inner instance receive posted values; those
        // attached before the latest observe call stay on the replaced instance.
        mutableLiveData.postValue(value)
    }

    override fun setValue(value: T) {
        super.setValue(value)
        mutableLiveData.setValue(value)
    }

    override fun getValue(): T? {
        return mutableLiveData.value
    }
}
