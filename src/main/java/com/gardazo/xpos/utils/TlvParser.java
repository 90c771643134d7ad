package com.gardazo.xpos.utils;

import java.util.ArrayList;
import java.util.List;

public class TlvParser {
    private static ArrayList<Tlv> parsedTags = new ArrayList<>();

    public static synchronized List<Tlv> parse(String tlv_data) {
        try {
            parsedTags = new ArrayList<>();
            return parseInto(hexToBytes(tlv_data));
        } catch (Exception e) {
            return parsedTags.size() > 0 ? parsedTags : null;
        }
    }


    private static List<Tlv> parseInto( byte[] tlvData) {
        int index = 0; // index into tlvData[]
        int start;
        boolean constructed; // is this a constructed TLV?  Determined by the 6th bit of the tag
        byte[] tagBytes;
        byte[] lengthBytes;
        byte[] valueBytes;
        Tlv newNode;

        while (index < tlvData.length) {
            start = index;
            constructed = (tlvData[index] & 0x20) == 0x20;

            if ((tlvData[index] & 0x1F)  == 0x1F) {
                // All 5 low bits set: multi-byte tag. The following bytes are part of the tag
                // as long as their high bit is set, plus the first one without it
                int tagCount = 1;

                while ((tlvData[++index] & 0x80) == 0x80) {
                    tagCount++;
                }

                tagCount++;
                tagBytes = new byte[tagCount];

                // Parse out tag; index now points to TLV's length byte
                System.arraycopy(tlvData, start, tagBytes, 0, tagCount);
                index = start + tagCount;
            } else {
                // tag is 1 byte,  tag is the first byte
                tagBytes = new byte[1];
                tagBytes[0] = tlvData[index++];

                // Ensure that we are not at the end
                if (tagBytes[0] == 0x00) {
                    break;
                }
            }

            //
            // 2. Calculate value length
            //
            if ((tlvData[index] & 0x80) == 0x80) {
                // Long-form: the low 7 bits of the first byte give the number of following length bytes
                int lengthCount = (tlvData[index] & 0x7F) + 1;
                lengthBytes = new byte[lengthCount];
                System.arraycopy(tlvData, index, lengthBytes, 0, lengthCount);

                index=index+lengthCount;
            } else {
                // Short-form
                lengthBytes = new byte[1];
                lengthBytes[0] = tlvData[index++];
            }

            // calculate length of value

            int valueLength;

            valueLength = readLength(lengthBytes);
            if (valueLength < 0 || valueLength > tlvData.length - index) {
                throw new IndexOutOfBoundsException("TLV value length exceeds available data");
            }
            //
            //	Calculate value
            //
            valueBytes = new byte[valueLength];
            System.arraycopy(tlvData, index, valueBytes, 0, valueLength);

            index+=valueLength;

            if (constructed) {
                // constructed TLVs are flattened: their children are added instead
                parseInto( valueBytes);
            } else {

                newNode = new Tlv();
                newNode.tag = toHexString(tagBytes);
                newNode.length = toHexString(lengthBytes);
                newNode.value = toHexString(valueBytes);
                newNode.constructed = constructed;


                parsedTags.add(newNode);
            }
        }
        return parsedTags;
    }

    public static List<Tlv> parseList(String tlv_data) {
        try {
            return parseBytesList(hexToBytes(tlv_data));
        } catch (Exception e) {

            return null;
        }
    }

    // Parses a list of tags and lengths without values
    private static List<Tlv> parseBytesList(byte[] tlvData) {
        List<Tlv> expectedTags = new ArrayList<>();
        int index = 0; // index into tlvData[]
        int start;
        boolean constructed; // is this a constructed TLV?  Determined by the 6th bit of the tag
        byte[] tagBytes;
        byte[] lengthBytes;
        Tlv newNode;

        while (index < tlvData.length) {
            start = index;
            constructed = (tlvData[index] & 0x20) == 0x20;

            if ((tlvData[index] & 0x1F) == 0x1F) {
                // All 5 low bits set: multi-byte tag. The following bytes are part of the tag
                // as long as their high bit is set, plus the first one without it
                int tagCount = 1;

                while (((tlvData[++index] & 0xff) & 0x80) == 0x80) {
                    tagCount++;
                }
                tagCount++;
                tagBytes = new byte[tagCount];

                // Parse out tag; index now points to TLV's length byte
                System.arraycopy(tlvData, start, tagBytes, 0, tagCount);
                index = start + tagCount;
            } else {
                // tag is 1 byte,  tag is the first byte
                tagBytes = new byte[1];
                tagBytes[0] = tlvData[index++];

                // Ensure that we are not at the end
                if ((tagBytes[0] & 0xff) == 0x00) {
                    break;
                }
            }

            //
            // 2. Calculate value length
            //
            if ((tlvData[index] & 0x80) == 0x80) {
                // Long-form: the low 7 bits of the first byte give the number of following length bytes
                int lengthCount = (tlvData[index] & 0x7F) + 1;
                lengthBytes = new byte[lengthCount];
                System.arraycopy(tlvData, index, lengthBytes, 0, lengthCount);

                index = index + lengthCount;
            } else {
                // Short-form
                lengthBytes = new byte[1];
                lengthBytes[0] = tlvData[index++];
            }

            newNode = new Tlv();
            newNode.tag = toHexString(tagBytes);
            newNode.length = toHexString(lengthBytes);
            newNode.constructed = constructed;
            expectedTags.add(newNode);
        }
        return expectedTags;
    }

    private static int readLength(byte[] lengthBytes) {

        int retVal = 0;

        if ((lengthBytes[0] & 0x80) == 0x80) {
            // Long-form: the low 7 bits give the number of following length bytes (big-endian)
            int lengthCount = lengthBytes[0] & 0x7F;
            for (int i = 1; i < lengthCount+1; i++) {
                retVal <<= 8;
                retVal |= ((int) lengthBytes[i] & 0xff);
            }
        } else {
            retVal = lengthBytes[0] & 0xff;
        }

        return retVal;
    }

    public static byte[] hexToBytes(String data) {
        if (data.length() < 1) return null;
        byte[] result = new byte[data.length()/2];
        for (int i = 0; i < data.length()/2; i++) {
            //byte number i is composed by (2*i), 2*i + 1
            int i1 = Integer.parseInt(data.substring(2*i, (2*i) + 1), 16);
            int i2 = Integer.parseInt(data.substring((2*i) + 1, (2*i) + 2), 16);

            byte temp = (byte) (i1 * 16 + i2);
            result[i] = temp;
        }
        return result;
    }

    protected static String toHexString(byte[] b) {
        String result = "";
        for (int i = 0; i < b.length; i++) {
            result += Integer.toString((b[i] & 0xff) + 0x100, 16).substring(1);
        }
        return result;
    }

    public static Tlv findByTag(List<Tlv> tlvList, String tag) {
        for (int i = 0; i < tlvList.size(); i++) {
            Tlv tlv = tlvList.get(i);
            if (tlv.tag.equalsIgnoreCase(tag)) {
                return tlv;
            }
            // If this TLV is constructed, recurse and look within its children for the tag
            if (tlv.constructed) {
                Tlv found = findByTag(tlv.children, tag);
                if (found != null) return found;
            }
        }
        return null;
    }


    public static void main(String[] args)
    {
        String aidtlv="5F20114F47554E4C4559452F544F4C554C4F50454F07A00000000410105F24032206309F160F4243544553543132333435363738009F21030944229A032008319F02060000000000859F03060000000000009F34034203019F12104465626974204D6173746572436172649F0607A00000000410109F4E0F616263640000000000000000000000C408539983FFFFFF9124C10A00119112000765E00014C708DD94488BD3B70449C00A00119112000765E0001AC28201B0092CDE89AD2755FC0D9D027FD4192597F307EB2B6BFD18696A5F5E39D83036243777B09F9C1ACCA3C663AC8426B2B40DC33D60FB2D86FCA93BA2984C9B93E816328DB111CF6144A1B910D8657EB2148D99C9DE7AC96D6E6BC1012AE17FC525E3C6169C4B514BB6395451D1F2D8C0E240383726047E2FC3D913338A9B2330E39B02DA45AAF1B5850487A1FE58ED0BB839B3FEFB80A7173E8D2A4A47FCA664B86BE9A4428762576F2C5B8AB1BD77385E69F3CDC67427BDA4E8666B7C3E983A123848131C7B355B12EFFFF84E27983BFEEC9FC4FDE0A67983AA1DB92BC7EBCC3B4CE0EE04B729CF680A50AB03132557E4C074205D1A9625A442DFDCF6835EBC0C32631ABDA08537076F1B83C37D4310BAE9773A0EFFC2885B4FBA9696AC50C8362A4882ECA6560804255934EBBE60FA4C6DCD0478FF53CACF49E54FCA40627753263FF3D49FB942A19A9B578A979655C333D7E88FAA32868F8D1010CDD626727E880BCD0B36A49C19A934F62334E05DA33803E0C8CEC4E0449E337C3771DB40997C63A2DF4316631D5A730210A6AF7E9748EDBF078D7AD3EFE6552B974FF6C99A3F6578D29547F805DED4AEDDAEEFAE45B9";

        List<Tlv>lst=parse(aidtlv);
        for (Tlv tlv: lst)
        {
            System.out.println(tlv.toString());
        }

        Tlv c2=findByTag(lst,"C2");
        System.out.println("c2 = "+c2.value);


    }


    public static boolean isValidTlv(String str)
    {

        if (str.startsWith("9F06"))
            return true;

        if (str.startsWith("00"))
            return false;


        int index = 0;


        byte[] tlvData= hexToBytes(str);

        byte[] lengthBytes;
        if ((tlvData[index] & 0x20) == 0x20)
        {
            //constructed tlv
            return false;
        }
        else if ((tlvData[index] & 0x1F) == 0x1F)
        {
            // skip the following tag bytes that have their high bit set
            while ((tlvData[++index] & 0x80) == 0x80) {
            }

            index+=1;

            if (index >= tlvData.length) {
                return false;
            }

        }
        else
        {
            //primitive tlv
            index = 1;
            if (tlvData[0]==0) return false;    // tag 00 is not a valid tag
            if (index >= tlvData.length) return false;

        }
        if ((tlvData[index] & 0x80) == 0x80)
        {
            //long  form: the low 7 bits give the number of following length bytes
            int lengthCount = (tlvData[index] & 0x7F) + 1;
            if (index + lengthCount > tlvData.length) return false;
            lengthBytes = new byte[lengthCount];
            System.arraycopy(tlvData, index, lengthBytes, 0, lengthCount);
            index=index+lengthCount;
        }
        else
        {
            lengthBytes = new byte[1];
            lengthBytes[0] = tlvData[index];
            index++;
        }
        int valueLength = readLength(lengthBytes);
        return index + valueLength<= tlvData.length;
    }


}
