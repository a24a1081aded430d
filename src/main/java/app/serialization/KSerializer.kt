package app.serialization

import app.serialization.descriptors.SerialDescriptor

/**
 * Joins both directions, so one descriptor serves both encoding and decoding.
 */
public interface KSerializer<T> : SerializationStrategy<T>, DeserializationStrategy<T> {
    /**
     * Descriptor of the serializable type. See [SerialDescriptor] for details.
     */
    override val descriptor: SerialDescriptor
}
