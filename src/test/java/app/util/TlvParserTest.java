/*
 * Feeds parseTlv one hex string, then checks ordering, nesting, lookup in depth and refusal of a
 * short value.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.List;

import mx.com.telvinix.mposintegration.beans.BeanTLV;

import org.junit.Test;

public class TlvParserTest {

    @Test
    public void nestedTagsAreParsedSortedAndFoundInDepth() {
        // constructed E1 holding 5F20 "ABC" and 57, then a primitive 9F02
        List list = TlvParser.parseTlv("E1095F20034142435701AA9F0201FF");
        // Tags come back lower case and sorted, so 9f02 precedes e1.
        assertEquals("9f02", ((BeanTLV) list.get(0)).tag);
        BeanTLV outer = (BeanTLV) list.get(1);
        assertEquals("57", ((BeanTLV) outer.tlvList.get(0)).tag);
        assertEquals("414243", TlvParser.findTlv(list, "5F20").value);
        assertNull(TlvParser.findTlv(list, "C4"));
        // Length 05 promises five bytes but three follow, so parsing yields null.
        assertNull(TlvParser.parseTlv("5F2005414243"));
    }
}
