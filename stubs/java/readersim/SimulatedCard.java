package readersim;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Random;

/**
 * Part of the card-reader stand-ins (stubs/java: com.gardazo.xpos.QPOSService and
 * com.bbpos.bbdevice.BBDeviceController). It reads the card presented and the reader that reads
 * it from the data file stubs/reader/card.properties (another file through the system property
 * readersim.card) and makes from them the data a reader hands the app: swipe tracks (the track
 * text: the simulated reader encrypts nothing) and the chip's EMV TLV.
 */
public class SimulatedCard {

    private final Properties data = new Properties();

    /** Read anew at each use, so a test can point readersim.card at another card. */
    public static SimulatedCard load() {
        SimulatedCard card = new SimulatedCard();
        try (InputStream in = new FileInputStream(System.getProperty("readersim.card", "stubs/reader/card.properties"))) {
            card.data.load(in);
        } catch (IOException e) {
            throw new IllegalStateException("card data file of the simulated reader not readable", e);
        }
        return card;
    }

    public String get(String key) {
        return data.getProperty(key, "").trim();
    }

    /** How the card is presented: chip, swipe or none. */
    public String entry() {
        return get("card.entry");
    }

    /** Labels of the chip's EMV applications, in the card's order. */
    public ArrayList<String> appLabels() {
        ArrayList<String> labels = new ArrayList<>();
        for (String app : get("card.apps").split(",")) {
            labels.add(app.substring(app.indexOf(':') + 1).trim());
        }
        return labels;
    }

    /** Whether the first rule of the chip's CVM list (tag 8E) asks for a PIN, offline or online. */
    public boolean asksPin() {
        String cvmList = find(get("card.tlv").replace(" ", ""), "8E");
        int method = cvmList.length() >= 24 ? Integer.parseInt(cvmList.substring(20, 22), 16) & 0x3F : 0;
        return method >= 0x01 && method <= 0x05;
    }

    /** The PAN with all but the first leading and last trailing digits replaced by F. */
    public String maskedPan(int leading, int trailing) {
        String pan = get("card.pan");
        StringBuilder masked = new StringBuilder(pan);
        for (int i = leading; i < pan.length() - trailing; i++) {
            masked.setCharAt(i, 'F');
        }
        return masked.toString();
    }

    /** What a swipe of the card gives, under the keys the readers' callbacks carry. */
    public Hashtable<String, String> swipeData(int leading, int trailing) {
        String pan = get("card.pan");
        String expiry = get("card.expiry");
        String serviceCode = get("card.serviceCode");
        Hashtable<String, String> swipe = new Hashtable<>();
        swipe.put("formatID", "30");
        swipe.put("maskedPAN", maskedPan(leading, trailing));
        swipe.put("cardholderName", get("card.holder"));
        swipe.put("expiryDate", expiry);
        swipe.put("serviceCode", serviceCode);
        swipe.put("ksn", get("reader.ksn"));
        swipe.put("trackksn", get("reader.ksn"));
        swipe.put("encTrack1", "B" + pan + "^" + get("card.holder") + "^" + expiry + serviceCode);
        swipe.put("encTrack2", pan + "=" + expiry + serviceCode);
        return swipe;
    }

    /**
     * The TLV of the online request: the tags the reader makes from the card, the chosen
     * application and the sale, followed by the card's own TLV from the data file.
     * time is yyMMddHHmmss; amounts are digit strings in cents.
     */
    public String chipTlv(int appIndex, String amount, String cashback, String currencyIso, String time, int leading, int trailing) {
        String pan = get("card.pan");
        String app = get("card.apps").split(",")[appIndex].trim();
        String track2 = pan + "D" + get("card.expiry") + get("card.serviceCode");
        boolean withCashback = cashback != null && !cashback.isEmpty();
        return tlv("C4", even(maskedPan(leading, trailing)))
            + tlv("5A", even(pan))
            + tlv("57", even(track2))
            + (get("card.holder").isEmpty() ? "" : tlv("5F20", hex(get("card.holder"))))
            + tlv("5F24", get("card.expiry") + "31")
            + tlv("4F", app.substring(0, app.indexOf(':')))
            + tlv("50", hex(app.substring(app.indexOf(':') + 1)))
            + tlv("9F02", pad(amount, 12))
            + (withCashback ? tlv("9F03", pad(cashback, 12)) : "")
            + tlv("5F2A", pad(currencyIso, 4))
            + tlv("9A", time.substring(0, 6))
            + tlv("9F21", time.substring(6, 12))
            + tlv("9C", withCashback ? "09" : "00")
            + tlv("9F37", String.format("%08X", new Random().nextInt()))
            + get("card.tlv").replace(" ", "");
    }

    /** The host's answer approves when its tag 8A (authorisation response code) is "00". */
    public static boolean approved(String onlineResult) {
        return "8A023030".equalsIgnoreCase(find(onlineResult, "8A"));
    }

    /** The whole element (tag, length, value) of the first tag in a flat TLV string, or "". */
    public static String find(String tlv, String tag) {
        int i = 0;
        while (tlv != null && i + 4 <= tlv.length()) {
            int start = i;
            int tagEnd = i + 2;
            if ((Integer.parseInt(tlv.substring(i, i + 2), 16) & 0x1F) == 0x1F) {
                while ((Integer.parseInt(tlv.substring(tagEnd, tagEnd + 2), 16) & 0x80) == 0x80) {
                    tagEnd += 2;
                }
                tagEnd += 2;
            }
            int length = Integer.parseInt(tlv.substring(tagEnd, tagEnd + 2), 16);
            int valueStart = tagEnd + 2;
            if ((length & 0x80) == 0x80) {
                int bytes = length & 0x7F;
                length = Integer.parseInt(tlv.substring(valueStart, valueStart + 2 * bytes), 16);
                valueStart += 2 * bytes;
            }
            i = valueStart + 2 * length;
            if (tlv.substring(start, tagEnd).equalsIgnoreCase(tag)) {
                return tlv.substring(start, Math.min(i, tlv.length()));
            }
        }
        return "";
    }

    public static String tlv(String tag, String value) {
        int length = value.length() / 2;
        return tag + (length > 0x7F ? "81" : "") + String.format("%02X", length) + value;
    }

    private static String hex(String text) {
        StringBuilder hex = new StringBuilder();
        for (byte b : text.getBytes(StandardCharsets.UTF_8)) {
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }

    private static String even(String digits) {
        return digits.length() % 2 == 0 ? digits : digits + "F";
    }

    private static String pad(String digits, int width) {
        StringBuilder padded = new StringBuilder(digits);
        while (padded.length() < width) {
            padded.insert(0, '0');
        }
        return padded.toString();
    }
}
