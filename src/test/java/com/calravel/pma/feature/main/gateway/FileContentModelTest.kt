/*
 * Checks that FileContentModel encodes to JSON with snake_case keys and a compact date with its
 * offset, and decodes back to an equal record. It also checks that a date in ISO extended form is
 * rejected.
 */
package com.calravel.pma.feature.main.gateway

import java.time.ZoneOffset
import java.time.ZonedDateTime
import java.time.format.DateTimeParseException
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class FileContentModelTest {

    private val record = FileContentModel(ZonedDateTime.of(2026, 8, 1, 9, 30, 0, 0, ZoneOffset.ofHours(2)), 7, "u1")
    private val json = """{"date":"20260801T093000+0200","station_id":7,"user_id":"u1"}"""

    @Test
    fun `a record is written with snake_case keys and the basic date, and read back`() {
        assertEquals(json, Json.encodeToString(FileContentModel.serializer(), record))
        assertEquals(record, Json.decodeFromString(FileContentModel.serializer(), json))
    }

    @Test
    fun `a malformed date fails`() {
        assertThrows(DateTimeParseException::class.java) {
            // Only the date's separators change, so the expected failure comes from date parsing
            // and not from the keys.
            Json.decodeFromString(FileContentModel.serializer(), json.replace("20260801T", "2026-08-01T"))
        }
    }
}
