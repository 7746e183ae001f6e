package cz.pb.hce.test_tool.emv_commons.model.apdu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommandApduHeaderTest {

    @Test
    public void headersMatchByClaAndInsAlsoInHashSets() {
        // P1 01 and P2 14 differ from the constant, yet the headers are equal because only CLA and
        // INS count; hashCode must agree for the HashSet lookup.
        CommandApduHeader readRecord = new CommandApduHeader("00B20114");

        assertEquals(CommandApduHeader.HEADER_READ_RECORD, readRecord);
        assertEquals(CommandApduHeader.HEADER_READ_RECORD.hashCode(), readRecord.hashCode());
        Set<CommandApduHeader> headers = new HashSet<>();
        headers.add(CommandApduHeader.HEADER_READ_RECORD);
        assertTrue(headers.contains(readRecord));
        assertFalse(headers.contains(CommandApduHeader.HEADER_GENERATE_APPLICATION_CRYPTOGRAM));
    }
}
