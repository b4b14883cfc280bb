/*
 * Reports whether every JVM member behind a Kotlin callable is marked accessible, checking the
 * backing field, getter, setter, method or constructor that applies to the callable's kind.
 */
package app.reflect

import java.lang.reflect.AccessibleObject
import kotlin.reflect.KCallable
import kotlin.reflect.KFunction
import kotlin.reflect.KMutableProperty
import kotlin.reflect.KProperty
import kotlin.reflect.jvm.internal.r_2

/**
 * A missing JVM member counts as accessible, so the result is false only when some existing member
 * reports false; KMutableProperty must be matched before KProperty because it is also a KProperty,
 * and any other callable kind throws UnsupportedOperationException.
 */
internal val KCallable<*>.isAccessible: Boolean
    get() = when (this) {
        is KMutableProperty<*> -> {
            (javaField?.isAccessible ?: true) &&
                    (javaGetter?.isAccessible ?: true) &&
                    (javaSetter?.isAccessible ?: true)
        }
        is KProperty<*> -> (javaField?.isAccessible ?: true) && (javaGetter?.isAccessible ?: true)
        is KProperty.Getter<*> -> (property.javaField?.isAccessible ?: true) && (javaMethod?.isAccessible ?: true)
        is KMutableProperty.Setter<*> -> (property.javaField?.isAccessible ?: true) && (javaMethod?.isAccessible ?: true)
        is KFunction<*> -> {
            (javaMethod?.isAccessible ?: true) &&
                    ((r_2.b(this)?.p()?.m() as? AccessibleObject)?.isAccessible ?: true) &&
                    (javaConstructor?.isAccessible ?: true)
        }
        else -> throw UnsupportedOperationException("Unknown callable: $this ($javaClass)")
    }
