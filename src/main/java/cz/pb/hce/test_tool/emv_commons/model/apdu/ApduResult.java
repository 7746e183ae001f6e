/*
 * Pairs one command APDU with the response it received, together with an int label id and the
 * response time in nanoseconds, as a serializable record. Every field starts unset and is filled
 * through its setter.
 */
package cz.pb.hce.test_tool.emv_commons.model.apdu;

import java.io.Serializable;

/**
 * The class for the APDU result.
 *
 */
public class ApduResult implements Serializable
{
    private CommandApdu commandApdu;
    private ResponseApdu responseApdu;
    private int labelResId;
    /**
     * Holds only what the caller passes to the setter; nothing in this class measures the time.
     */
    private long responseDurationNanos;

    public CommandApdu getCommandApdu()
    {
        return commandApdu;
    }

    public void setCommandApdu(CommandApdu commandApdu)
    {
        this.commandApdu = commandApdu;
    }

    public ResponseApdu getResponseApdu()
    {
        return responseApdu;
    }

    public void setResponseApdu(ResponseApdu responseApdu)
    {
        this.responseApdu = responseApdu;
    }

    public int getLabelResId()
    {
        return labelResId;
    }

    public void setLabelResId(int labelResId)
    {
        this.labelResId = labelResId;
    }

    public long getResponseDurationNanos()
    {
        return responseDurationNanos;
    }

    public void setResponseDurationNanos(long responseDurationNanos)
    {
        this.responseDurationNanos = responseDurationNanos;
    }

    @Override
    public String toString()
    {
        // Each APDU prints through its own toString as a hex string. A field left unset prints as
        // "null" rather than failing.
        return "\nC-APDU = " + commandApdu + "\nR-APDU = " + responseApdu;
    }
}
