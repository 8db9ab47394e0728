/*
 * Registers the JCRYPTO and PKCS #11 providers and opens a token session. It then builds a vault
 * from the policy in /pkipolicy.xml and generates an identity for CN=Example User, O=Example. Next
 * it signs a request with the key and certificate at index 0 of the memory key provider given to
 * the vault, so those are read only after generateIdentity runs. A CRSServer started here handles
 * the request, and the status, subject and issuer of the returned certificate are printed. The
 * server is stopped in the finally block even when the exchange throws.
 */
package com.elvinex.example;

import com.elvinex.crs.CRSServer;
import com.elvinex.jcrypto.coders.DERCoder;
import com.elvinex.jcrypto.provider.JCRYPTO;
import com.elvinex.jpkiplus.pkidevice.MemoryKeyProvider;
import com.elvinex.jpkiplus.pkidevice.PKIDevice;
import com.elvinex.jpkiplus.policies.PKIPolicy;
import com.elvinex.jpkiplus.transporter.CRSTransporter;
import com.elvinex.jpkiplus.vaults.KeyperVault;
import com.elvinex.jpkiplus.vaults.Vault;
import com.elvinex.jpkiplus.vaults.VaultCallback;
import com.elvinex.jpkiplus.x509.Name;
import com.elvinex.pkcs11.provider.JCRYPTO_PKCS11;

import java.security.Security;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.security.auth.x500.X500Principal;

/**
 * A caller of the toolkit: an identity made on a token under the sample policy, then certified
 * by a Certificate Request Server (both the token and the server are the stand-ins).
 */
public class Example {

  /** A console callback: prints what the vault tells, answers what it asks. */
  static class ConsoleCallback implements VaultCallback {
    /**
     * The first seed is the decimal text of System.nanoTime as bytes; for example 123456789 gives
     * nine ASCII bytes.
     */
    public byte[] firstSeedRNG() { return Long.toString(System.nanoTime()).getBytes(); }
    public byte[] subsequentSeed() { return null; }
    public void setSeed(byte[] seed) { }
    public void setVault(Vault vault) { }
    public String giveNewKeyFriendlyName(int keyNum) { return "example key " + keyNum; }
    public void notifyKeyExpiry(int index, String message, X509Certificate root) { }
    public Date giveCertValidityDate(X509Certificate cert) { return null; }
    public void notifyWarning(PKIDevice device, int level, String message) { System.out.println("  vault: " + message); }
    /**
     * Every prompt gets the same answer, whatever its kind or echo setting, so the run needs no
     * console input.
     */
    public String getString(PKIDevice device, int kind, String prompt, boolean echo) { return "example key"; }
  }

  public static void main(String[] args) throws Exception {
    Security.addProvider(new JCRYPTO());
    JCRYPTO_PKCS11 token = new JCRYPTO_PKCS11();
    Security.addProvider(token);
    token.startSession("example token", 0);

    KeyperVault vault = new KeyperVault(new PKIPolicy(Example.class.getResourceAsStream("/pkipolicy.xml")),
        new ConsoleCallback());
    MemoryKeyProvider keys = new MemoryKeyProvider();
    // The memory key provider goes first and the token third; the keys read below come from the
    // memory provider.
    vault.setProviders(keys, null, token);
    Name me = new Name();
    // DERCoder.decode turns the principal's DER encoding into ASN.1 objects, which fromASN1Object
    // reads into the Name.
    me.fromASN1Object(DERCoder.decode(new X500Principal("CN=Example User, O=Example").getEncoded()));
    vault.generateIdentity(null, me);

    CRSServer crs = CRSServer.start(0);
    try {
      CRSTransporter transporter = new CRSTransporter(crs.getURL());
      // The request payload is signed with the private key at index 0 and carries the matching
      // certificate; the request kind constant is passed as its decimal text.
      byte[] request = transporter.createRequest("certificate request".getBytes(), null,
          keys.getCertChain(0).getCertificate(), keys.getPrivateKey(0), String.valueOf(CRSTransporter.PKCSRequest));
      // getCertChain and getPKIStatus below report what parseCRSResponse took from the server's
      // reply.
      transporter.parseCRSResponse(transporter.sendData(request));
      X509Certificate issued = transporter.getCertChain().getCertificate();
      System.out.println("PKI status: " + transporter.getPKIStatus());
      System.out.println("Subject:    " + issued.getSubjectX500Principal());
      System.out.println("Issuer:     " + issued.getIssuerX500Principal());
    } finally {
      crs.stop();
    }
  }
}
