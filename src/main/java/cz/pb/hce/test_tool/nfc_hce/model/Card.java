/*
 * Holds the prepared responses an emulated card sends back: one SELECT PPSE response and, for each
 * application, its SELECT AID, GPO and READ RECORD responses plus the data needed to authenticate
 * a transaction. The getters return the same map objects the setters stored, so a caller that
 * changes a returned map changes this card.
 */
package cz.pb.hce.test_tool.nfc_hce.model;

import cz.pb.hce.test_tool.emv_commons.model.apdu.ResponseApdu;

import java.io.Serializable;
import java.util.Map;

/**
 * The prepared answers of an emulated card. The maps are keyed by the AID hex string; the read
 * record map holds, per AID, the records keyed by the hex string of {record number, SFI}, e.g.
 * "0101".
 */
public class Card implements Serializable {

    /**
     * This is the only response not kept per AID. It stays null until it is set.
     */
    private ResponseApdu responseApduSelectPpse;
    private Map<String, ResponseApdu> responseApduSelectAidMap;
    private Map<String, ResponseApdu> responseApduGpoMap;
    /**
     * The lookup has two levels, first by AID and then by record key. An AID that is missing gives
     * null from get, not an empty map, so check it before the second lookup.
     */
    private Map<String, Map<String, ResponseApdu>> responseApduReadRecordMap;
    /**
     * Uses the same AID keys as the response maps, so one AID leads to both its responses and its
     * authentication data.
     */
    private Map<String, CardAuthentication> cardAuthenticationMap;

    public ResponseApdu getResponseApduSelectPpse() {
        return responseApduSelectPpse;
    }

    public void setResponseApduSelectPpse(ResponseApdu responseApduSelectPpse) {
        this.responseApduSelectPpse = responseApduSelectPpse;
    }

    public Map<String, ResponseApdu> getResponseApduSelectAidMap() {
        return responseApduSelectAidMap;
    }

    public void setResponseApduSelectAidMap(Map<String, ResponseApdu> responseApduSelectAidMap) {
        this.responseApduSelectAidMap = responseApduSelectAidMap;
    }

    public Map<String, ResponseApdu> getResponseApduGpoMap() {
        return responseApduGpoMap;
    }

    public void setResponseApduGpoMap(Map<String, ResponseApdu> responseApduGpoMap) {
        this.responseApduGpoMap = responseApduGpoMap;
    }

    public Map<String, Map<String, ResponseApdu>> getResponseApduReadRecordMap() {
        return responseApduReadRecordMap;
    }

    public void setResponseApduReadRecordMap(Map<String, Map<String, ResponseApdu>> responseApduReadRecordMap) {
        this.responseApduReadRecordMap = responseApduReadRecordMap;
    }

    public Map<String, CardAuthentication> getCardAuthenticationMap() {
        return cardAuthenticationMap;
    }

    public void setCardAuthenticationMap(Map<String, CardAuthentication> cardAuthenticationMap) {
        this.cardAuthenticationMap = cardAuthenticationMap;
    }
}
