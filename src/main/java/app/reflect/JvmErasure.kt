/*
 * Computes the KClass that a Kotlin classifier or type erases to on the JVM: a class erases to
 * itself, a type parameter to the erasure of one of its upper bounds, and a type to the erasure of
 * its classifier.
 */
package app.reflect

import kotlin.collections.CollectionsKt___CollectionsKt
import kotlin.reflect.KClass
import kotlin.reflect.KClassifier
import kotlin.reflect.KType
import kotlin.reflect.KTypeParameter
import kotlin.reflect.jvm.internal.KTypeImpl
import kotlin.reflect.jvm.internal.KotlinReflectionInternalError
import kotlin.reflect.jvm.internal.impl.descriptors.ClassKind
import kotlin.reflect.jvm.internal.impl.descriptors.d_2

internal val KClassifier.jvmErasure: KClass<*>
    get() = when (this) {
        is KClass<*> -> this
        is KTypeParameter -> {
            // Prefer the first bound that is a class (not an interface or annotation), else the first bound.
            val upperBounds = upperBounds
            // For <T : Comparable<T>, Number>, Comparable is an interface and is skipped, so
            // Number is chosen; a bound whose descriptor is not a class descriptor is also
            // skipped.
            val bound = upperBounds.firstOrNull {
                val classDescriptor = (it as KTypeImpl).f().X0().c() as? d_2
                classDescriptor != null && classDescriptor.h() != ClassKind.INTERFACE && classDescriptor.h() != ClassKind.ANNOTATION_CLASS
            } ?: CollectionsKt___CollectionsKt.W(upperBounds)
            // Recursion handles bounds that are themselves type parameters, e.g. for <T, U : T>, U
            // erases through T to Any; a null bound also gives Any.
            bound?.jvmErasure ?: Any::class
        }
        else -> throw KotlinReflectionInternalError("Cannot calculate JVM erasure for type: $this")
    }

internal val KType.jvmErasure: KClass<*>
    get() {
        // A null classifier throws KotlinReflectionInternalError rather than defaulting to Any.
        return classifier?.jvmErasure
            ?: throw KotlinReflectionInternalError("Cannot calculate JVM erasure for type: $this")
    }
