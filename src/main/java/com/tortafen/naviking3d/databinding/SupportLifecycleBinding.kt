package com.tortafen.naviking3d.databinding

import android.arch.lifecycle.GenericLifecycleObserver
import android.view.View
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry

/**
 * Base of the bindings whose screens are support-library activities: their lifecycleOwner is the
 * support owner, whose lifecycle an AndroidX owner follows for the binding.
 */
abstract class SupportLifecycleBinding(bindingComponent: DataBindingComponent?, root: View, localFieldCount: Int) :
    ViewDataBinding(bindingComponent, root, localFieldCount) {

    @get:JvmName("getSupportLifecycleOwner")
    @set:JvmName("setSupportLifecycleOwner")
    var lifecycleOwner: android.arch.lifecycle.LifecycleOwner? = null
        set(value) {
            field = value
            setLifecycleOwner(value?.let { SupportOwner(it) })
        }

    private class SupportOwner(owner: android.arch.lifecycle.LifecycleOwner) : LifecycleOwner {
        private val registry = LifecycleRegistry(this)
        override val lifecycle: Lifecycle get() = registry

        init {
            owner.lifecycle.addObserver(GenericLifecycleObserver { _, event ->
                registry.handleLifecycleEvent(Lifecycle.Event.valueOf(event.name))
            })
        }
    }
}
