/*
 * Stand-in for the payment servers (not the real service): the keys it shares with the app.
 * The AES/RC4 keys are the <string> entries of the app's own src/main/res/values/*.xml (x, al,
 * instance, cp, a, s, w, si, l and their mt_* twins, plus any environment keys there), so both
 * ends agree. The RSA key pair is the server's own: made on first start and kept in its work folder.
 */
package paymentserver;

import java.io.File;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

final class Keys {

    private final Map<String, String> strings = new HashMap<>();
    final String publicKeyBase64;
    final PrivateKey privateKey;

    Keys(File valuesDir, File workDir) throws Exception {
        File[] files = valuesDir.listFiles((dir, name) -> name.endsWith(".xml"));
        if (files != null) {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            for (File file : files) {
                NodeList nodes = factory.newDocumentBuilder().parse(file).getElementsByTagName("string");
                for (int i = 0; i < nodes.getLength(); i++) {
                    Element element = (Element) nodes.item(i);
                    strings.put(element.getAttribute("name"), element.getTextContent());
                }
            }
        }
        File publicFile = new File(workDir, "rsa-public.txt");
        File privateFile = new File(workDir, "rsa-private.txt");
        if (!publicFile.exists() || !privateFile.exists()) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            KeyPair pair = generator.generateKeyPair();
            Files.writeString(publicFile.toPath(), Base64.getEncoder().encodeToString(pair.getPublic().getEncoded()));
            Files.writeString(privateFile.toPath(), Base64.getEncoder().encodeToString(pair.getPrivate().getEncoded()));
        }
        publicKeyBase64 = Files.readString(publicFile.toPath()).trim();
        privateKey = KeyFactory.getInstance("RSA").generatePrivate(
                new PKCS8EncodedKeySpec(Base64.getDecoder().decode(Files.readString(privateFile.toPath()).trim())));
    }

    /** A string resource of the app; fails loudly when the app does not define it. */
    String get(String name) {
        String value = strings.get(name);
        if (value == null) {
            throw new IllegalStateException("key '" + name + "' is not in the app's res/values");
        }
        return value;
    }

    /** The AES of the MPos SDK (x/al/instance) or, with prefix "mt_", of the MIT SDK. */
    String aesEncrypt(String prefix, String plain) {
        return Codec.aesEncrypt(plain, get(prefix + "x"), get(prefix + "al"), get(prefix + "instance"));
    }

    String aesDecrypt(String prefix, String hex) {
        return Codec.aesDecrypt(hex, get(prefix + "x"), get(prefix + "al"), get(prefix + "instance"));
    }
}
