/*
 * Holds one application entry of a card image for the Simple XML framework: the annotations bind
 * each field either to a child element or to the Type attribute of the Application element. The
 * accessors only pass values in and out. Every mapping is optional, so an element absent from the
 * input leaves its field null, and a null field is left out on output. AFL, LogRecord, Keys,
 * RecordTemplates and the two scheme blocks are bound to their own classes. The other values stay
 * raw strings, with no parsing or checks here.
 */
package cz.pb.hce.test_tool.nfc_hce.model.collis;

import cz.pb.hce.test_tool.nfc_hce.model.collis.master_card.MChipApplicationData;
import cz.pb.hce.test_tool.nfc_hce.model.collis.visa.VisaApplicationData;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

@Namespace(reference = "")
@Root(name = "Application")
public class Application {

    /**
     * Kept as text exactly as it appears in the element; nothing here turns it into a boolean, so
     * callers must read the string themselves.
     */
    @Element(name = "Blocked", required = false)
    private String blocked;

    @Element(name = "AID", required = false)
    private String aid;

    @Element(name = "KernelIdentifier", required = false)
    private String kernelIdentifier;

    /**
     * AFL is bound to its own structured type, whereas the similarly named AFLVLP below is kept as
     * a plain string.
     */
    @Element(name = "AFL", required = false)
    private Afl afl;

    @Element(name = "AFLVLP", required = false)
    private String aflvlp;

    @Element(name = "FCI", required = false)
    private String fci;

    @Element(name = "LogRecord", required = false)
    private LogRecord logRecord;

    @Element(name = "Keys", required = false)
    private Keys keys;

    @Element(name = "RecordTemplates", required = false)
    private RecordTemplates recordTemplates;

    /**
     * Both scheme-specific blocks are independent optional fields; nothing here requires exactly
     * one of them, so an entry may carry either, both or neither.
     */
    @Element(name = "MCHIPApplicationData", required = false)
    private MChipApplicationData mChipApplicationData;

    @Element(name = "VISApplicationData", required = false)
    private VisaApplicationData visaApplicationData;

    @Attribute(name = "Type", required = false)
    private String type;

    public String getBlocked() {
        return blocked;
    }

    public void setBlocked(String blocked) {
        this.blocked = blocked;
    }

    public String getAid() {
        return aid;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public String getKernelIdentifier() {
        return kernelIdentifier;
    }

    public void setKernelIdentifier(String kernelIdentifier) {
        this.kernelIdentifier = kernelIdentifier;
    }

    public Afl getAfl() {
        return afl;
    }

    public void setAfl(Afl afl) {
        this.afl = afl;
    }

    public String getAflvlp() {
        return aflvlp;
    }

    public void setAflvlp(String aflvlp) {
        this.aflvlp = aflvlp;
    }

    public String getFci() {
        return fci;
    }

    public void setFci(String fci) {
        this.fci = fci;
    }

    public LogRecord getLogRecord() {
        return logRecord;
    }

    public void setLogRecord(LogRecord logRecord) {
        this.logRecord = logRecord;
    }

    public Keys getKeys() {
        return keys;
    }

    public void setKeys(Keys keys) {
        this.keys = keys;
    }

    public RecordTemplates getRecordTemplates() {
        return recordTemplates;
    }

    public void setRecordTemplates(RecordTemplates recordTemplates) {
        this.recordTemplates = recordTemplates;
    }

    public MChipApplicationData getMChipApplicationData() {
        return mChipApplicationData;
    }

    public void setMChipApplicationData(MChipApplicationData mChipApplicationData) {
        this.mChipApplicationData = mChipApplicationData;
    }

    public VisaApplicationData getVisaApplicationData() {
        return visaApplicationData;
    }

    public void setVisaApplicationData(VisaApplicationData visaApplicationData) {
        this.visaApplicationData = visaApplicationData;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Shows only the Type attribute in brackets, e.g. Type "X" gives "[X]" and a missing attribute
     * gives "[null]"; adding a char to a String yields a String, not a numeric sum.
     */
    @Override
    public String toString() {
        return '[' + type + ']';
    }
}
