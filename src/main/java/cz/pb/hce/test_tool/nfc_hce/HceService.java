package cz.pb.hce.test_tool.nfc_hce;

import android.annotation.TargetApi;
import android.nfc.cardemulation.HostApduService;
import android.os.Build;
import android.os.Bundle;

import cz.pb.hce.test_tool.emv_commons.model.apdu.Apdu;
import cz.pb.hce.test_tool.emv_commons.model.apdu.ApduResult;
import cz.pb.hce.test_tool.emv_commons.model.apdu.ResponseApdu;
import cz.pb.hce.test_tool.nfc_hce.model.CardServiceState;

/**
 * NFC HostApduService Service implementation.<br>
 * It passes received command APDUs to the card service factory and broadcasts service state changes.
 *
 * @see HostApduService
 */
@TargetApi(Build.VERSION_CODES.KITKAT)
public class HceService extends HostApduService {

    // attributes
    private CardServiceFactory cardServiceFactory;

    /**
     * Process Command APDUs.<br>
     * Resulting on card service state change.
     *
     * @param commandApdu command APDU as <code>byte[]</code>
     * @param extras       extra received <code>Bundle</code>
     * @return response APDU as <code>byte[]</code>
     * @see HostApduService
     */
    @Override
    public byte[] processCommandApdu(byte[] commandApdu, Bundle extras) {
        // The factory is bound lazily on the first APDU, and again after onDeactivated clears it,
        // so each NFC session starts with a CREATE broadcast.
        if (cardServiceFactory == null) {
            cardServiceFactory = CardServiceFactory.INSTANCE;
            if (!cardServiceFactory.isConfigured()) {
                // Configuration completes asynchronously, so the first APDUs of a fresh session
                // may fail with an instantiation error and receive an empty response.
                cardServiceFactory.configure(this);
            }
            CardServiceFactory.sendServiceStateBroadcast(this, CardServiceState.CREATE, false);
        }

        // result
        byte[] responseApdu = Apdu.EMPTY_BUFFER;

        // process command APDU
        long responseDurationNanos = System.nanoTime();
        ApduResult result = cardServiceFactory.processApdu(commandApdu);
        // The duration measures only card service processing, not broadcasting.
        responseDurationNanos = System.nanoTime() - responseDurationNanos;
        // response APDU
        if (result != null) {
            result.setResponseDurationNanos(responseDurationNanos);
            ResponseApdu response = result.getResponseApdu();
            if (response != null) {
                responseApdu = response.getByteArray();
                if (responseApdu != null) {
                    // send broadcast
                    CardServiceFactory.sendServiceApduResultBroadcast(this, result, false);
                }
            }
        }
        // The empty buffer is returned for every failure, so the reader always gets a byte array
        // unless getByteArray returned null.
        return responseApdu;
    }

    /**
     * Service deactivation.
     *
     * @param reason reason as <code>int</code>
     */
    @Override
    public void onDeactivated(int reason) {
        // service destroy
        cardServiceFactory = null;
        // The factory reference is dropped but its loaded configuration stays in the singleton for
        // the next activation.
        CardServiceFactory.sendServiceStateBroadcast(this, CardServiceState.DESTROY, false);
    }
}
