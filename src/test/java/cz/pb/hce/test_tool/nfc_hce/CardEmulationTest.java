/*
 * Drives the HCE service as a payment terminal would, sending command APDUs through
 * processCommandApdu and checking both the returned bytes and the broadcasts the service emits.
 * setUp prepares an NFC-ready application and a fresh service, and each test configures a card
 * service type and sample template through TestDevice before exchanging; the MasterCard test
 * reconfigures mid-test to switch cards. The exchange helper ties each response to the PROCESS
 * broadcast that reports it, value pulls one tag out of a parsed TLV list, and states collects the
 * lifecycle states broadcast so far. Cryptograms and the signed dynamic data are recomputed here
 * with CryptoUtils, the IMK and the public exponent, so the assertions prove how the service
 * derives them from the terminal data.
 */
package cz.pb.hce.test_tool.nfc_hce;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Intent;
import android.nfc.cardemulation.HostApduService;

import cz.pb.hce.test_tool.TestDevice;
import cz.pb.hce.test_tool.emv_commons.CryptoUtils;
import cz.pb.hce.test_tool.emv_commons.Utils;
import cz.pb.hce.test_tool.emv_commons.model.BerTagType;
import cz.pb.hce.test_tool.emv_commons.model.BerTlv;
import cz.pb.hce.test_tool.emv_commons.model.apdu.ApduResult;
import cz.pb.hce.test_tool.nfc_hce.model.CardServiceErrorCategory;
import cz.pb.hce.test_tool.nfc_hce.model.CardServiceState;
import cz.pb.hce.test_tool.nfc_hce.model.CardAuthentication;
import cz.pb.hce.test_tool.nfc_hce.model.CardServiceType;
import cz.pb.hce.test_tool.nfc_hce.model.CardTemplate;
import cz.pb.hce.test_tool.nfc_hce.service.VisaService;

import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A terminal's command APDUs through the HCE service, answered from each sample template.
 */
@RunWith(RobolectricTestRunner.class)
public class CardEmulationTest {

    /**
     * Issuer master key from which the expected cryptograms are recomputed; the AC assertions hold
     * only if the service derives its keys from the same value.
     */
    public static final String IMK = "0123456789ABCDEFFEDCBA9876543210";
    public static final String SELECT_PPSE = "00A404000E325041592E5359532E444446303100";
    /** Amount 1.00, other 0, country and currency 0203, TVR 0, date 261212, type 00, UN A1B2C3D4. */
    public static final String TERMINAL_DATA = "000000000100" + "000000000000" + "0203" + "0000000000" + "0203" + "261212" + "00" + "A1B2C3D4";
    /**
     * Modulus of the ICC public key for the Visa sample; with exponent 65537 it recovers the
     * signed dynamic data in the Visa test.
     */
    static final String ICC_PK_MODULUS = "E5D08F121619520DFEA046EC28AF22BB4C9BAF4C07756CFF81FBF7BD600B7AAB7C910CEB3B9090C82612"
            + "44853AA5EA86E2844FD4916DF599B4BA999A343B2ABCAC32DD2C5113EF08F6082A8D63ACDF6413F24D34D84833AF50FBB062A19DD380F01B"
            + "05C34FEBDA9D0714CE5817ECD88C509A1FE6835C19A8C37B1D086303F0EB";

    private Application application;
    private HceService hceService;

    @Before
    public void setUp() {
        application = TestDevice.nfcReady();
        hceService = Robolectric.setupService(HceService.class);
    }

    /**
     * Short alias so that APDUs and expected values can be written as hex literals.
     */
    public static byte[] hex(String hex) {
        return Utils.hexStringToByteArray(hex);
    }

    /**
     * Returns the value of the first TLV carrying the tag, or null when none does; the tests rely
     * on that null to assert that a tag such as the SDAD was left out.
     */
    static byte[] value(List<BerTlv> berTlvList, BerTagType berTagType) {
        for (BerTlv berTlv : berTlvList) {
            if (berTagType.getBerTag().equals(berTlv.getBerTag())) {
                return berTlv.getValue();
            }
        }
        return null;
    }

    /**
     * Sends a command APDU to the HCE service, checks that the PROCESS broadcast carries the same
     * response and returns that broadcast's result.
     */
    private ApduResult exchange(String commandApdu) {
        // The second argument is the extras Bundle, which these tests never need.
        byte[] response = hceService.processCommandApdu(hex(commandApdu), null);
        // Every answered command is reported as a broadcast; taking the latest one pairs it with
        // the command just sent, which the command echo below confirms.
        Intent process = TestDevice.lastBroadcast(CardServiceFactory.HCE_SERVICE_INFO);
        ApduResult apduResult = (ApduResult) process.getSerializableExtra(CardServiceFactory.EXTRA_APDU_RESULT);
        assertEquals(CardServiceState.PROCESS, process.getSerializableExtra(CardServiceFactory.EXTRA_CARD_SERVICE_STATE));
        assertEquals(commandApdu, apduResult.getCommandApdu().getHexString());
        assertArrayEquals(response, apduResult.getResponseApdu().getByteArray());
        // Only successful exchanges go through this helper; failing commands are checked against
        // the error broadcast instead.
        assertEquals("9000", apduResult.getResponseApdu().getResponseApduCode().getHexString());
        return apduResult;
    }

    private List<CardServiceState> states() {
        List<CardServiceState> states = new ArrayList<>();
        // Broadcasts keep their order, so index 0 is the earliest state and the last index the
        // latest.
        for (Intent intent : TestDevice.broadcasts(CardServiceFactory.HCE_SERVICE_INFO)) {
            states.add((CardServiceState) intent.getSerializableExtra(CardServiceFactory.EXTRA_CARD_SERVICE_STATE));
        }
        return states;
    }

    @Test
    public void visaTerminalGetsTheCardDataTheCryptogramAndTheSignedData() throws Exception {
        TestDevice.configure(application, CardServiceType.VISA_HCE_IMAGE, TestDevice.HCE_IMAGE_VISA);

        assertEquals(R.string.command_apdu_select_ppse, exchange(SELECT_PPSE).getLabelResId());
        assertEquals(R.string.command_apdu_select_aid, exchange("00A4040007A000000003101000").getLabelResId());
        // Lc 0x23 is 35 bytes: the 8321 template header plus 33 data bytes, which are 36000000
        // followed by the 29-byte TERMINAL_DATA; the trailing 00 is Le.
        ApduResult gpo = exchange("80A8000023832136000000" + TERMINAL_DATA + "00");
        assertEquals(R.string.command_apdu_get_processing_options, gpo.getLabelResId());
        List<BerTlv> gpoTlvs = gpo.getResponseApdu().getBerTlvList();

        // TC: CVR byte 2 says TC in the first GENERATE AC, second one not requested
        assertArrayEquals(hex("40"), value(gpoTlvs, BerTagType.CID));
        assertArrayEquals(hex("06010A03900000"), value(gpoTlvs, BerTagType.IAD));
        assertArrayEquals(hex("0094"), value(gpoTlvs, BerTagType.ATC));
        // The cryptogram input is the terminal data followed by card values: 0094 is the ATC
        // asserted above and the last four bytes repeat the last four of the IAD, so the service
        // must feed in the same values it returns.
        byte[] acData = hex(TERMINAL_DATA + "2000" + "0094" + "03900000");
        assertArrayEquals(CryptoUtils.createApplicationCryptogramVisa10(hex(IMK), hex("4111111111111111"), hex("01"), acData),
                value(gpoTlvs, BerTagType.AC));
        assertArrayEquals(hex("0801010010010200"), value(gpoTlvs, BerTagType.AFL));

        // READ RECORD P2 is SFI times 8 plus 4: 0C is SFI 1 (1*8+4=12) and 14 is SFI 2 (2*8+4=20),
        // following the AFL above.
        exchange("00B2010C00");
        exchange("00B2011400");
        // Record 2 of SFI 2 carries the card authentication related data that the signature hash
        // covers below.
        byte[] cardAuthenticationRelatedData = value(exchange("00B2021400").getResponseApdu().getBerTlvList(),
                BerTagType.VISA_CARD_AUTHENTICATION_RELATED_DATA);
        assertEquals("01", Utils.byteArrayToHexString(cardAuthenticationRelatedData, 0, 1));

        // the SDAD recovered with the public exponent: header, ICC dynamic data (the ATC), pad,
        // hash over the signed data and the terminal's UN, amount, currency and the 9F69 of record 2
        byte[] recovered = new BigInteger(1, value(gpoTlvs, BerTagType.SDAD))
                .modPow(BigInteger.valueOf(65537), new BigInteger(1, hex(ICC_PK_MODULUS))).toByteArray();
        // toByteArray adds no sign byte here because the recovered block starts with 6A, whose top
        // bit is clear, so index 0 is the header; 0094 inside it matches the ATC from the GPO.
        assertEquals("6A050103020094BBBB", Utils.byteArrayToHexString(recovered, 0, 9));
        assertEquals((byte) 0xBC, recovered[recovered.length - 1]);
        MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
        // For an N-byte block the 20-byte hash sits at N-21 to N-2 before the BC trailer, so
        // hashing N-22 bytes from index 1 covers everything between header and hash before the
        // terminal and record data are appended.
        sha1.update(recovered, 1, recovered.length - 22);
        sha1.update(hex("A1B2C3D4" + "000000000100" + "0203"));
        sha1.update(cardAuthenticationRelatedData);
        assertArrayEquals(sha1.digest(), Arrays.copyOfRange(recovered, recovered.length - 21, recovered.length - 1));

        // Link loss ends the session, after which DESTROY has to be the last state broadcast.
        hceService.onDeactivated(HostApduService.DEACTIVATION_LINK_LOSS);
        List<CardServiceState> states = states();
        assertEquals(CardServiceState.CREATE, states.get(0));
        assertEquals(CardServiceState.DESTROY, states.get(states.size() - 1));
        // CREATE, six PROCESS broadcasts (PPSE, AID, GPO and three READ RECORDs) and DESTROY make
        // eight; an extra or missing broadcast changes the count.
        assertEquals(8, states.size());
    }

    @Test
    public void visaAnswersEveryCidButTcAsArqcWithoutSignedData() throws IOException {
        TestDevice.configure(application, CardServiceType.VISA_HCE_IMAGE, TestDevice.HCE_IMAGE_VISA);
        // The template comes from the last CONFIG broadcast and is changed in place, so the
        // VisaService calls below see the altered CID and IAD.
        CardTemplate cardTemplate = (CardTemplate) TestDevice.lastBroadcast(CardServiceFactory.HCE_SERVICE_CONFIG)
                .getSerializableExtra(CardServiceFactory.EXTRA_CARD_TEMPLATE);
        CardAuthentication cardAuthentication = cardTemplate.getCard().getCardAuthenticationMap().get("A0000000031010");
        // CVR byte 2 with the TC and offline bits set, which an ARQC clears
        cardAuthentication.setIad("06010A03500000");

        // Each of these must end up as an ARQC with CID 80; the CID 40 case is covered by the
        // first test.
        for (String cid : new String[] {null, "00", "80"}) {
            cardAuthentication.setCid(cid);
            // Commands go straight to new VisaService instances, bypassing the HCE service and its
            // broadcasts; the AID is selected before each GPO as a terminal would.
            new VisaService().process(cardTemplate, hex("00A4040007A000000003101000"));
            List<BerTlv> tlvs = new VisaService().process(cardTemplate, hex("80A8000023832136000000" + TERMINAL_DATA + "00"))
                    .getResponseApdu().getBerTlvList();
            assertArrayEquals(hex("80"), value(tlvs, BerTagType.CID));
            // The expected IAD differs from the one set above only in the byte the comment calls
            // CVR byte 2.
            assertArrayEquals(hex("06010A03A00000"), value(tlvs, BerTagType.IAD));
            assertNull(value(tlvs, BerTagType.SDAD));
        }
    }

    /**
     * Runs one transaction for whichever MasterCard template is configured: PPSE, AID, GPO with
     * empty PDOL data (830000), records 1 and 2 of SFI 1, then GENERATE AC; atc is the counter the
     * response must carry and the cryptogram must be computed with.
     */
    private void assertMasterCardTransaction(String atc) {
        exchange(SELECT_PPSE);
        exchange("00A4040007A000000004101000");
        List<BerTlv> gpoTlvs = exchange("80A8000002830000").getResponseApdu().getBerTlvList();
        assertArrayEquals(hex("08010200"), value(gpoTlvs, BerTagType.AFL));
        exchange("00B2010C00");
        exchange("00B2020C00");

        // Lc 0x1D is 29 bytes, exactly the length of TERMINAL_DATA.
        ApduResult generateAc = exchange("80AE80001D" + TERMINAL_DATA + "00");
        assertEquals(R.string.command_apdu_generate_application_cryptogram, generateAc.getLabelResId());
        List<BerTlv> tlvs = generateAc.getResponseApdu().getBerTlvList();
        assertArrayEquals(hex("80"), value(tlvs, BerTagType.CID));
        assertArrayEquals(hex(atc), value(tlvs, BerTagType.ATC));
        assertArrayEquals(hex("0110A000000000000000000000000000000F"), value(tlvs, BerTagType.IAD));
        // The trailing six bytes repeat IAD bytes 3 to 8, so both template formats must put the
        // same values into the cryptogram as into the response.
        byte[] acData = hex(TERMINAL_DATA + "1980" + atc + "A00000000000");
        assertArrayEquals(CryptoUtils.createApplicationCryptogramMasterCard(hex(IMK), hex("5413330089010434"), hex("00"),
                hex(atc), acData), value(tlvs, BerTagType.AC));
    }

    @Test
    public void masterCardTerminalGetsTheCryptogramOfBothFormats() throws IOException {
        TestDevice.configure(application, CardServiceType.MASTER_CARD_COLLIS, TestDevice.COLLIS_MASTER_CARD);
        // the card image's ATC 00FF, incremented
        assertMasterCardTransaction("0100");

        TestDevice.configure(application, CardServiceType.MASTER_CARD_HCE_IMAGE, TestDevice.HCE_IMAGE_MASTER_CARD);
        assertMasterCardTransaction("0007");
    }

    @Test
    public void unknownAidAndCommandAreNotAnswered() throws IOException {
        TestDevice.configure(application, CardServiceType.MASTER_CARD_HCE_IMAGE, TestDevice.HCE_IMAGE_MASTER_CARD);

        // An AID the template does not hold gets an empty response, with no status word, and the
        // failure goes out as an APDU-category error broadcast instead of PROCESS.
        assertEquals(0, hceService.processCommandApdu(hex("00A4040007A000000099999900"), null).length);
        Intent error = TestDevice.lastBroadcast(CardServiceFactory.HCE_SERVICE_ERROR);
        assertEquals(CardServiceErrorCategory.APDU, error.getSerializableExtra(CardServiceFactory.EXTRA_CARD_SERVICE_ERROR_CATEGORY));
        ApduResult apduResult = (ApduResult) error.getSerializableExtra(CardServiceFactory.EXTRA_APDU_RESULT);
        assertEquals(R.string.command_apdu_select_aid, apduResult.getLabelResId());
        // The command is still recognised as SELECT AID, so the label is set, but no response is
        // recorded.
        assertNull(apduResult.getResponseApdu());

        // GET DATA: no label, so neither the command nor a response is in the result
        assertEquals(0, hceService.processCommandApdu(hex("80CA9F3600"), null).length);
        error = TestDevice.lastBroadcast(CardServiceFactory.HCE_SERVICE_ERROR);
        assertEquals(application.getString(R.string.error_message_invalid_apdu_process_result),
                error.getStringExtra(CardServiceFactory.EXTRA_ERROR_MESSAGE));
        assertNull(((ApduResult) error.getSerializableExtra(CardServiceFactory.EXTRA_APDU_RESULT)).getCommandApdu());
        // One error broadcast per failed command; configure itself broadcasts none, as the
        // template loading tests assert.
        assertEquals(2, TestDevice.broadcasts(CardServiceFactory.HCE_SERVICE_ERROR).size());
    }
}
