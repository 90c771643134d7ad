package mx.com.telvinix.mposintegration.beans;

import java.util.List;

/**
 * One TLV element as hex text; a constructed (nested) element carries its children in tlvList.
 * Ordered by tag.
 */
public class BeanTLV implements Comparable<BeanTLV> {

    public String tag;
    public String length;
    public String value;
    public boolean isNested;
    public List tlvList;

    @Override
    public int compareTo(BeanTLV other) {
        return tag.compareTo(other.tag);
    }
}
