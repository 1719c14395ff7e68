/*
 * Checks VersionVo ordering part by part: 9.9 ranks below 9.10, a higher fourth part ranks higher,
 * equal parts give 0, and null ranks lowest. toString joins the parts with dots.
 */
package com.jalvovik.mdm.service.vo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The version order that login's server-version check rests on. */
public class VersionVoTest {

    @Test
    public void ordersPartByPartAndRanksNullLowest() {
        VersionVo server = new VersionVo(9, 9, 0, 0);
        assertTrue(server.compareTo(new VersionVo(9, 10, 0, 0)) < 0);
        assertTrue(server.compareTo(new VersionVo(9, 7, 0, 0)) > 0);
        assertTrue(new VersionVo(9, 9, 0, 1).compareTo(server) > 0);
        assertEquals(0, server.compareTo(new VersionVo(9, 9, 0, 0)));
        // Exactly 1, not just a positive value, is expected against null.
        assertEquals(1, server.compareTo(null));
        assertEquals("9.9.0.0", server.toString());
    }
}
