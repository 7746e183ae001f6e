package cz.pb.hce.test_tool.nfc_hce.service;

import cz.pb.hce.test_tool.emv_commons.model.apdu.ApduResult;
import cz.pb.hce.test_tool.nfc_hce.model.CardTemplate;

/**
 * A card service answers one command APDU from the card template. The card service factory
 * creates a new instance for every command APDU, so state kept for a session is static.
 */
public interface CardService {

    /**
     * Processes a command APDU.
     *
     * @param cardTemplate The configured card template.
     * @param commandApdu  Command APDU bytes.
     * @return The command, its response (<code>null</code> when the card has none) and the
     * command's label.
     */
    ApduResult process(CardTemplate cardTemplate, byte[] commandApdu);
}
