/*
 * Holds app state for java.util.Observable observers. Most properties use a delegate that notifies
 * observers when they are assigned a different value. macAddressMap is a plain property, and
 * changing the contents of the map or the patterns list notifies no one unless forceUpdate is
 * called.
 */
package melvetec.creative.com.xpectra.models

import java.util.Observable
import kotlin.properties.ObservableProperty
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class Store : Observable() {
    var connected: Boolean by observable(false)
    var macAddressMap: MutableMap<String, String> = mutableMapOf()
    var firmwareVersion: String by observable("")
    var audioSource: Int by observable(0)
    var audioPrompt: Int by observable(0)
    var ledOn: Boolean by observable(true)
    var selectedPatternIndex: Int by observable(0)
    var patterns: MutableList<Pattern>? by observable(null)

    // Notifies observers whenever a delegated property actually changes its value
    fun <T> observable(initialValue: T): ReadWriteProperty<Any?, T> =
        object : ObservableProperty<T>(initialValue) {
            override fun afterChange(
                property: KProperty<*>,
                oldValue: T,
                newValue: T
            ) {
                // Reassigning an equal value does not notify, e.g. setting audioSource from 0 to
                // 0.
                if (newValue != oldValue) {
                    forceUpdate()
                }
            }
        }

    val selectedPattern: Pattern
        get() {
            // Throws when patterns is null or selectedPatternIndex is outside the list.
            return patterns!![selectedPatternIndex]
        }

    fun forceUpdate() {
        // notifyObservers does nothing unless setChanged has marked the object as changed first.
        setChanged()
        notifyObservers()
    }
}
