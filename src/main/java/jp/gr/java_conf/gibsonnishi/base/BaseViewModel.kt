/*
 * Empty abstract base for view models, built on the AndroidX ViewModel.
 */
package jp.gr.java_conf.gibsonnishi.base

import androidx.lifecycle.ViewModel

abstract class BaseViewModel: ViewModel()
