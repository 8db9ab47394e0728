package com.elvinex.jpkiplus.transporter;

import com.elvinex.jcrypto.asn1.ASN1Integer;
import com.elvinex.jcrypto.asn1.ASN1Object;
import com.elvinex.jcrypto.asn1.ASN1ObjectIdentifier;
import com.elvinex.jcrypto.asn1.ASN1Sequence;
import com.elvinex.jcrypto.coders.BERCoder;
import com.elvinex.jcrypto.coders.DERCoder;
import com.elvinex.jcrypto.pkcs.Attributes;
import com.elvinex.jcrypto.utils.ByteArray;
import com.elvinex.jcrypto.utils.OIDs;
import com.elvinex.jpkiplus.pkcs7.CertificateChain;
import com.elvinex.jpkiplus.pkcs7.ContentInfo;
import com.elvinex.jpkiplus.pkcs7.SignerInfo;
import com.elvinex.jpkiplus.pkcs7.content.Data;
import com.elvinex.jpkiplus.pkcs7.content.SignedData;
import com.elvinex.jpkiplus.x509.JCRYPTO_X509Certificate;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Vector;

public class CRSTransporter implements Transporter {

    private String           urlString;
    private String           name;
    private String           prefix      = "";
    private byte[]           data;
    private int              pkiStatus   = -1;
    private int              failInfo    = -1;  //This is set to this value
                                                //to indicate that there has
                                                //not been a failInfo
    private Vector           regInfos    = new Vector();
    private X509Certificate  certificate;

    private java.net.URL url      = null;
    private HttpURLConnection connection = null;
    private DataInputStream  input      = null;
    private DataOutputStream output     = null;
    private CertificateChain certChain;

    /** Response indicates transaction success */
    public  static final int SUCCESS   = 0;
    /** Response indicates transaction pending */
    public  static final int PENDING   = 1;
    /** Response indicates transaction failure */
    public  static final int FAILURE   = 2;

    private static final int STATE_0 = 0;
    private static final int STATE_1 = 1;
    private static final int STATE_2 = 2;
    private static final int STATE_3 = 3;
    private static final int STATE_4 = 4;
    private static final int STATE_5 = 5;

    public static final int PKCSRequest = 19;
    public static final int CertResponse = 3;

    /**
     * Create a new CRSTransporter with the URL of the CRS configured
     * as <code>urlString</code>.
     *
     * @param urlString the url of the Certificate Request Server
     */
    public CRSTransporter(String urlString) {
        this.urlString = urlString;
    }

    /**
     * Create a new CRSTransporter with the URL of the CRS configured
     * as <code>urlString</code> and the name of the user as <code>name</code>.
     *
     * @param urlString the url of the Certificate Request Server
     * @param name      the name of the user
     */
    public CRSTransporter(String urlString, String name) {
        this.urlString = urlString;
        this.name = name;
    }

    /**
     * Add a registration info name-value pair to the transporter.
     */
    public void addRegInfo(String name, String value) {
        regInfos.addElement(name);
        regInfos.addElement(value);
    }

    /**
     * Checks if the HTTP connection to the CRS returned HTTP 200.
     */
    private boolean isHttpOk() throws IOException {
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                return false;
        } catch (IOException ex) {
            throw ex;
        }
        return true;
    }

    /**
     * Create a signed message given byte array of the content, which can be subsequently
     * provided to another entity as a request.
     *
     * @param content The content for the data message
     * @param attributes Authenticated attributes for this signed message
     * @param certificate Certificate for signing message
     * @param key PrivateKey for associated certificate
     * @param operation Operation, for example, PKCSRequest
     * @return byte[] encoded message
     */
    public byte[] createRequest(byte[] content,
                             Attributes attributes,
                             X509Certificate certificate,
                             PrivateKey key,
                             String operation
                             ) throws Exception {

        SignedData csignedData = null;

        try {
            Data cdata = new Data();
            cdata.setData(content);

            csignedData = new SignedData(operation);
            CertificateChain cchain = new CertificateChain();
            cchain.addCertificate(JCRYPTO_X509Certificate.cast(certificate));
            csignedData.setCertificates(cchain);
            csignedData.setContent(cdata);
            SignerInfo signerinfo = new SignerInfo(cchain.getCertificate());

            if (attributes!=null)
                signerinfo.addAuthenticatedAttribute(attributes);

            csignedData.setSignerInfo(signerinfo);
            csignedData.sign(key);
            cchain.addRootCertificate(csignedData.getSigningCertificate());
            Certificate cc = cchain.getCertificate();
            cc.verify(cc.getPublicKey());

            return DERCoder.encode(csignedData);

        } catch (Exception ex) {
            throw new Exception(ex.getMessage());
        }
    }

    /**
     * Returns the fail info status of a failed transaction request.
     *
     * @return the fail info status of a failed transaction request.
     */
    public int failInfoStatus() {
        return failInfo;
    }

    /**
     * Gets the HTTP encoded form of this issuer's registration
     * information.
     * @returns [attr1=val1][&attr2=val2][...&attr(n)=val(n)]
     */
    public String getCRSRegInfos () throws Exception {
        String formdata = null;
        try {
            int size = regInfos.size();
            if (size == 0)
                return formdata;
            int index = 0;

            while (size > 0) {
                if (formdata == null) {
                    formdata = URLEncoder.encode((String)regInfos.elementAt(index++))
                        + "=" + URLEncoder.encode((String)regInfos.elementAt(index++)) + (size > 2 ? "&" : "");
                } else if (size-2 > 0) {
                    formdata += URLEncoder.encode((String)regInfos.elementAt(index++))
                        + "=" + URLEncoder.encode((String)regInfos.elementAt(index++)) + "&";
                } else {
                    formdata += URLEncoder.encode((String)regInfos.elementAt(index++))
                        + "=" + URLEncoder.encode((String)regInfos.elementAt(index++));
                }
                size -= 2;
            }
        } catch (Exception ex) {
            throw new Exception(ex.getMessage());
        }
        return formdata;
    }

    /**
     * Return the certificate chain from a successful transaction request.
     *
     * @return the certificate chain from a successful transaction request.
     */
    public CertificateChain getCertChain() {
        return certChain;
    }

    /** Return the certificate from a certificate response. */
    public byte[] getCertificate() throws Exception {
        if (certificate!=null)
            return JCRYPTO_X509Certificate.cast(certificate).toDER();
        return null;
    }

    /**
     * Get the PKI status.
     *
     * @return an int indicating the PKI status
     */
    public int getPKIStatus() {
        return pkiStatus;
    }

    public Vector getRegInfos(){
        return (Vector)regInfos.clone();
    }

    /**
     * Opens an HTTP connection to the CRS. Used by sendData.
     *
     * @exception IOException if there is an error in opening the connection.
     */
    private void openConnection() throws IOException {

        connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type","application/octet-stream");
        connection.setDoOutput(true);
        connection.setDoInput(true);
        output = new DataOutputStream(connection.getOutputStream());
    }


    /**
     * Parse a response from the CRS. If the CRS response is could not be parsed,
     * an exception is thrown.
     *
     * @param crsResponse the response from the CRS.
     * @exception Exception if the CRS response could not be parsed.
     */
    public void parseCRSResponse(byte[] crsResponse) throws Exception{
        if (crsResponse==null)
            throw new Exception("Response Bytes is null");

        ContentInfo ci = new ContentInfo();
        ci.fromDER(crsResponse);
        if (!((SignedData) ci.getContent()).verify())
            throw new Exception("Response signature does not verify");
        byte [] cidata = ((SignedData) ci.getContent()).getContent().getData();
        Attributes auth = ((SignedData)ci.getContent()).getSignerInfo().getAuthenticatedAttributes();

        ASN1ObjectIdentifier stat = OIDs.id_pkiStatus;
        ASN1ObjectIdentifier id_recipientNonce = OIDs.id_recipientNonce;
        ASN1ObjectIdentifier fail = OIDs.id_failInfo;

        ASN1Object statV=null;
        ASN1Object recNonceV=null;
        ASN1Object failV=null;

        Enumeration typeE=auth.getAttributeTypes();
        Enumeration typeEV=auth.getAttributeTypeValues();

        ASN1ObjectIdentifier type;
        ASN1Object typeV;
        byte[] recNonce = null;
        while(typeE.hasMoreElements() && typeEV.hasMoreElements()) {
            type = (ASN1ObjectIdentifier) typeE.nextElement();
            typeV = (ASN1Object)typeEV.nextElement();

            if (type.equals(stat))
                statV=typeV;
            if (type.equals(id_recipientNonce))
                recNonceV=typeV;
            if (type.equals(fail))
                failV=typeV;
        }

        this.pkiStatus=((ASN1Integer)statV).getIntValue();

        if (pkiStatus == FAILURE)
            this.failInfo = ((ASN1Integer)failV).getIntValue();

        if (pkiStatus==SUCCESS) {
            recNonce=null;
            if (recNonceV!=null)
                recNonce = DERCoder.encode(recNonceV);

            byte[] fInfo=null;
            if (failV!=null)
                fInfo = DERCoder.encode(failV);

            ASN1Sequence cscmsg=(ASN1Sequence)BERCoder.
                                    decode(cidata);
            ContentInfo csci=new ContentInfo();
            if ((cscmsg.getNumberOfComponents()==1))
                csci.fromASN1Object(cscmsg.getComponent(0));
            certChain=((SignedData)csci.getContent()).getCertificates();
            certificate = certChain.getCertificates()[0];
        }
    }

    /**
     * Send data to the CRS and return the result as a byte array.
     *
     * @param data the array of bytes to send to the CRS.
     * @exception IOException if there was an error contacting the CRS
     */
    public byte[] sendData(byte[] data) throws IOException {

        try {
            url = new URL(urlString);
            openConnection();

            output.write(data,0,data.length);
            output.flush();

            if (!isHttpOk())
                throw new IOException("connection not established properly");

            input = null;

            input = new DataInputStream(connection.getInputStream());

            // Read the tag and the first length byte, then the rest of the length
            byte [] firstBytes = new byte[2];
            input.read(firstBytes);
            int len = DERCoder.getLengthOfLength(firstBytes,1);
            byte []tmpBuf = new byte[firstBytes.length + len -1];
            tmpBuf[0] = firstBytes[0];
            tmpBuf[1] = firstBytes[1];
            input.read(tmpBuf,2,len-1);


            try {

                int totalLen = DERCoder.getLength(tmpBuf,1);
                byte [] retData = null;
                if (totalLen==-1) {
                    // Indefinite length: read until end of stream

                    byte readBuf [] = new byte[1024];
                    int readLen = -1;

                    ByteArray byteArray = new ByteArray(tmpBuf);
                    tmpBuf = null;
                    while ((readLen = input.read(readBuf))>=0) {
                        if (readLen != 1024) {
                            byte [] tmpReadBuf = new byte[readLen];
                            System.arraycopy(readBuf,0,tmpReadBuf,0,tmpReadBuf.length);
                            byteArray.append(tmpReadBuf);
                        } else {
                            byteArray.append(readBuf);
                        }
                    }
                    retData = byteArray.getBytes();
                } else {

                    byte [] readBuf = new byte[totalLen];
                    input.readFully(readBuf,0,readBuf.length);
                    byte [] origData = new byte[readBuf.length+tmpBuf.length];
                    System.arraycopy(tmpBuf,0,origData,0,tmpBuf.length);
                    tmpBuf = null;
                    System.arraycopy(readBuf,0,origData,origData.length-readBuf.length,readBuf.length);
                    retData = origData;

                    connection.disconnect();
                }
                ByteArray byteArray = new ByteArray(retData);
                return byteArray.getBytes();
            } catch (Exception ex) {
                throw new IOException(ex.getMessage());
            }
        } catch (IOException ex) {
            throw ex;
        }
    }
}
