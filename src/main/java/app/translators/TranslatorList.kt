/*
 * Wraps the given v0_2 list and exposes it unchanged as translators.
 */
package app.translators

import kotlin.reflect.jvm.internal.impl.types.v0_2

internal class TranslatorList(translators: List<v0_2>) {
    val translators = translators
}
