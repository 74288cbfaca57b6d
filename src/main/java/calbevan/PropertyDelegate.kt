/*
 * Lets implementing types act as read-only Kotlin delegated properties through getValue.
 */
package calbevan

import kotlin.reflect.KProperty

interface PropertyDelegate<T, V> {
    operator fun getValue(thisRef: T, property: KProperty<*>): V
}
