/*
 * Checks that CharShift decoding undoes its encoding.
 */
package com.prisazo.find.number.Utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CharShiftTest {

    @Test
    public void encodeShiftsEachCharacterUpAndDecodeTakesItBack() {
        String url = "http://127.0.0.1:8080/api/search";

        // Each character goes up one code point: h becomes i, slash becomes 0.
        assertEquals("iuuq;00", CharShift.encodeShift("http://"));
        assertEquals(url, CharShift.decodeShift(CharShift.encodeShift(url)));
    }
}
