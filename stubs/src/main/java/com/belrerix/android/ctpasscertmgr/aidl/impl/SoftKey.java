/*
 * Stand-in for the key store of the certificate apps (CTPass cert manager, SIM key, USB key): no
 * smart card or SIM applet here. A key is an RSA key pair the stand-in makes itself, with a
 * self-signed certificate; it signs as the card would: PKCS#1 signatures and CMS (PKCS#7) signed
 * data carrying the signer's certificate. Uses the BouncyCastle copy inside android-all.
 */
package com.belrerix.android.ctpasscertmgr.aidl.impl;

import com.android.internal.org.bouncycastle.asn1.x500.X500Name;
import com.android.internal.org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import com.android.internal.org.bouncycastle.cert.X509CertificateHolder;
import com.android.internal.org.bouncycastle.cert.X509v3CertificateBuilder;
import com.android.internal.org.bouncycastle.cert.jcajce.JcaCertStore;
import com.android.internal.org.bouncycastle.cms.CMSProcessableByteArray;
import com.android.internal.org.bouncycastle.cms.CMSSignedDataGenerator;
import com.android.internal.org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import com.android.internal.org.bouncycastle.operator.ContentSigner;
import com.android.internal.org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import com.android.internal.org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * One key pair with its certificate. Keys are kept per name for the process, as a card keeps
 * its keys between bindings.
 */
public class SoftKey {

    private static final Map<String, SoftKey> KEYS = new HashMap<>();

    private final String name;
    private final KeyPair keyPair;
    private final X509Certificate certificate;

    /** The key of this name, made on first use with the subject "CN=name". */
    public static synchronized SoftKey get(String name) {
        SoftKey key = KEYS.get(name);
        if (key == null) {
            key = new SoftKey(name);
            KEYS.put(name, key);
        }
        return key;
    }

    private SoftKey(String name) {
        this.name = name;
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048, new SecureRandom());
            keyPair = generator.generateKeyPair();
            X500Name subject = new X500Name("CN=" + name);
            long now = System.currentTimeMillis();
            X509v3CertificateBuilder builder = new X509v3CertificateBuilder(subject,
                    BigInteger.valueOf(now), new Date(now - 24L * 3600 * 1000),
                    new Date(now + 365L * 24 * 3600 * 1000), subject,
                    SubjectPublicKeyInfo.getInstance(keyPair.getPublic().getEncoded()));
            X509CertificateHolder holder = builder.build(signer());
            certificate = (X509Certificate) CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(holder.getEncoded()));
        } catch (Exception e) {
            throw new IllegalStateException("cannot make key " + name, e);
        }
    }

    public String getName() {
        return name;
    }

    public X509Certificate getCertificate() {
        return certificate;
    }

    public KeyPair getKeyPair() {
        return keyPair;
    }

    /** DER encoding of the certificate. */
    public byte[] certificateBytes() {
        try {
            return certificate.getEncoded();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** CMS signed data over data (SHA-256 with RSA), with the certificate; attached keeps the data inside. */
    public byte[] cmsSign(byte[] data, boolean attached) throws Exception {
        CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
        generator.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(
                new JcaDigestCalculatorProviderBuilder().build()).build(signer(), certificate));
        generator.addCertificates(new JcaCertStore(Collections.singletonList(certificate)));
        return generator.generate(new CMSProcessableByteArray(data), attached).getEncoded();
    }

    /** A PKCS#1 signature over data with the hash named ("SHA1", "SHA256", ...). */
    public byte[] sign(byte[] data, String hashAlgorithm) throws Exception {
        String hash = hashAlgorithm == null || hashAlgorithm.isEmpty() ? "SHA256" : hashAlgorithm.replace("-", "");
        Signature signature = Signature.getInstance(hash + "withRSA");
        signature.initSign(keyPair.getPrivate());
        signature.update(data);
        return signature.sign();
    }

    private ContentSigner signer() throws Exception {
        return new JcaContentSignerBuilder("SHA256withRSA").build(keyPair.getPrivate());
    }
}
