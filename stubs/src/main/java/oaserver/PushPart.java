package oaserver;

import com.android.internal.org.bouncycastle.cert.X509CertificateHolder;
import com.android.internal.org.bouncycastle.cms.CMSSignedData;
import com.android.internal.org.bouncycastle.cms.SignerInformation;
import com.android.internal.org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import com.android.internal.org.bouncycastle.util.Store;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Collection;
import java.util.Iterator;

/**
 * Certificate login and the trust store: TCPassRequest hands out a one-time random, which the app
 * has its certificate app sign; the login then carries the CMS (P7) signed data instead of a
 * password, and is let in when the signature verifies with the certificate inside the P7 and its
 * content is a random this server handed out. The trust store (keyTool=1 on the attachment
 * servlet) is a BKS keystore with the certificate of the server's TLS front (TlsFront).
 */
class PushPart implements Part {

    /** Key of the data file's state: the randoms handed out and not yet used. */
    private static final String RANDOMS = "tcpassRandoms";
    /** Password of the served trust store, the one the app opens it with. */
    static final String KEYSTORE_PASSWORD = "KEYSTORE_PASSWORD";

    private final SecureRandom random = new SecureRandom();

    @Override
    public JsonObject answer(String namespace, JsonObject query, Exchange exchange) {
        if ("TCPassRequest".equals(namespace)) {
            StringBuilder digits = new StringBuilder();
            for (int i = 0; i < 16; i++) {
                digits.append(random.nextInt(10));
            }
            randoms(exchange.data()).add(digits.toString());
            JsonObject reply = Exchange.ok();
            reply.addProperty("random", digits.toString());
            return reply;
        }
        return null;
    }

    private static JsonArray randoms(JsonObject data) {
        if (!data.has(RANDOMS)) {
            data.add(RANDOMS, new JsonArray());
        }
        return data.getAsJsonArray(RANDOMS);
    }

    /**
     * True when the Base64 P7 is signed data over a random this server handed out (which is then
     * used up) and its signature verifies with the signer's certificate carried in it.
     */
    static boolean verifySigned(JsonObject data, String p7) {
        try {
            CMSSignedData signed = new CMSSignedData(Base64.getMimeDecoder().decode(p7));
            if (signed.getSignedContent() == null) {
                return false;
            }
            String content = new String((byte[]) signed.getSignedContent().getContent(), StandardCharsets.UTF_8);
            Store certificates = signed.getCertificates();
            Collection<SignerInformation> signers = signed.getSignerInfos().getSigners();
            if (signers.isEmpty()) {
                return false;
            }
            for (SignerInformation signer : signers) {
                @SuppressWarnings("unchecked")
                Iterator<X509CertificateHolder> match = certificates.getMatches(signer.getSID()).iterator();
                if (!match.hasNext() || !signer.verify(new JcaSimpleSignerInfoVerifierBuilder().build(match.next()))) {
                    return false;
                }
            }
            JsonArray issued = randoms(data);
            for (Iterator<JsonElement> it = issued.iterator(); it.hasNext(); ) {
                if (it.next().getAsString().equals(content)) {
                    it.remove();
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    /** The trust store the app downloads: a BKS keystore holding the server's certificate. */
    static JsonObject keystoreFile() {
        try {
            KeyStore store = KeyStore.getInstance("BKS", new com.android.internal.org.bouncycastle.jce.provider.BouncyCastleProvider());
            store.load(null, null);
            store.setCertificateEntry("oaserver", TlsFront.certificate());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            store.store(out, KEYSTORE_PASSWORD.toCharArray());
            JsonObject file = new JsonObject();
            file.addProperty("name", "FEkey.keystore");
            file.addProperty("base64", Base64.getEncoder().encodeToString(out.toByteArray()));
            return file;
        } catch (Exception e) {
            throw new IllegalStateException("cannot make the trust store", e);
        }
    }
}
