/*
 * Maps Kotlin reflection objects to their JVM counterparts; getter and setter lookups reuse
 * javaMethod on the property's accessor, and each lookup except javaType yields null when nothing
 * matching is found.
 */
package app.reflect

import java.lang.reflect.Constructor
import java.lang.reflect.Field
import java.lang.reflect.Method
import java.lang.reflect.Type
import kotlin.reflect.KFunction
import kotlin.reflect.KMutableProperty
import kotlin.reflect.KProperty
import kotlin.reflect.KType
import kotlin.reflect.TypesJVMKt
import kotlin.reflect.jvm.internal.KTypeImpl
import kotlin.reflect.jvm.internal.r_2

internal val <T> KFunction<T>.javaConstructor: Constructor<T>?
    get() = (r_2.b(this)?.n()?.m() as? Constructor<T>)

internal val KProperty<*>.javaField: Field?
    get() = r_2.d(this)?.C()

internal val KProperty<*>.javaGetter: Method?
    get() = getter.javaMethod

/**
 * Yields null when the member found is not a Method, for example a constructor.
 */
internal val KFunction<*>.javaMethod: Method?
    get() = r_2.b(this)?.n()?.m() as? Method

internal val KMutableProperty<*>.javaSetter: Method?
    get() = setter.javaMethod

/**
 * The cast requires a KTypeImpl receiver and throws ClassCastException otherwise; TypesJVMKt.f is
 * used when the first lookup yields null.
 */
internal val KType.javaType: Type
    get() = (this as KTypeImpl).a() ?: TypesJVMKt.f(this)
