/*
 * Writes a ZonedDateTime as a single string and parses it back with the same formatter.
 */
package com.calravel.pma.feature.main.gateway

import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/** A ZonedDateTime in ISO 8601's basic format: date, time and offset with no separators, as 20260801T093000+0200. */
object DateTimeAsBasicIsoSerializer : KSerializer<ZonedDateTime> {

    /**
     * Z prints the offset as +HHMM, for example +0200 or +0000, so only the offset survives a
     * round trip and the zone id is lost.
     */
    private val FORMAT = DateTimeFormatter.ofPattern("uuuuMMdd'T'HHmmssZ")

    override val descriptor = PrimitiveSerialDescriptor("DateTimeAsBasicIso", PrimitiveKind.STRING)

    override fun serialize(encoder: Encoder, value: ZonedDateTime) = encoder.encodeString(FORMAT.format(value))

    /**
     * Throws DateTimeParseException on a string that does not follow the pattern.
     */
    override fun deserialize(decoder: Decoder): ZonedDateTime = ZonedDateTime.parse(decoder.decodeString(), FORMAT)
}
