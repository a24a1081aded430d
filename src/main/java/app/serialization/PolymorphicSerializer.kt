/*
 * Describes an open polymorphic value as two elements: a string "type" and a contextual "value"
 * named after `baseClass`. The descriptor is linked to `baseClass` through `withContext`. It is
 * built lazily on first access. Under PUBLICATION mode, racing threads may each build it, but the
 * first stored result is the one used.
 */
package app.serialization

import app.serialization.builtins.serializer
import app.serialization.descriptors.PolymorphicKind
import app.serialization.descriptors.SerialDescriptor
import app.serialization.descriptors.SerialKind
import app.serialization.descriptors.buildSerialDescriptor
import app.serialization.descriptors.withContext
import app.serialization.internal.AbstractPolymorphicSerializer
import kotlin.reflect.KClass

internal class PolymorphicSerializer<T : Any>(
    override val baseClass: KClass<T>
) : AbstractPolymorphicSerializer<T>() {
    /**
     * Read only when the descriptor is first built. Changes made after that do not reach the
     * descriptor.
     */
    private var subclassAnnotations: List<Annotation> = emptyList()

    override val descriptor: SerialDescriptor by lazy(LazyThreadSafetyMode.PUBLICATION) {
        buildSerialDescriptor(
            "kotlinx.serialization.Polymorphic", PolymorphicKind.OPEN
        ) {
            // type field
            element("type", String.serializer().descriptor)

            // value field
            element(
                "value",
                buildSerialDescriptor("kotlinx.serialization.Polymorphic<${baseClass.simpleName}>",
                    SerialKind.CONTEXTUAL
                )
            )
            annotations = subclassAnnotations
        }.withContext(baseClass)
    }

    override fun toString(): String {
        return "kotlinx.serialization.PolymorphicSerializer(baseClass: $baseClass)"
    }


}
