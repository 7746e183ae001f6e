package cz.pb.hce.test_tool.nfc_hce.model;

/**
 * Card service session states broadcast by the HCE service and the card reader.
 */
public enum CardServiceState {
    CREATE,
    PROCESS,
    DESTROY
}
