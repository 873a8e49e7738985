package kg.kenguru.feature_restaurant.databinding

import android.view.View
import androidx.databinding.ViewDataBinding

/**
 * What the binding classes of the store page share: one model variable, bound again whenever it
 * is set.
 */
abstract class ModelBinding<M>(root: View) : ViewDataBinding(null as Any?, root, 0) {
    private var dirty = true

    var model: M? = null
        set(value) {
            field = value
            invalidateAll()
        }

    /** Shows [model] in the views. */
    protected abstract fun bind(model: M?)

    override fun executeBindings() {
        dirty = false
        bind(model)
    }

    override fun setVariable(variableId: Int, value: Any?) = false
    override fun onFieldChange(localFieldId: Int, `object`: Any?, fieldId: Int) = false
    override fun invalidateAll() {
        dirty = true
        requestRebind()
    }

    override fun hasPendingBindings() = dirty
}
