package com.telvinix.mitpv.nextpay.crypto;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * Esta clase provee encriptación RSA utilizando llave pública.
 */
public class RSAHelper
{
    private static final String ENCODING = "UTF-8";
    private static final String ALGORITMO = "RSA";
    private static final short LONGITUD = 2048;
    /**
     * Transformation name passed to Cipher.getInstance, stored as UTF-8 bytes and turned into a
     * String on every call, so any change to this array changes every later encryption.
     */
    public static final byte[] encryptionMode = {82, 83, 65, 47, 69, 67, 66, 47, 80, 75, 67, 83, 49, 80, 97, 100, 100,
            105, 110, 103};

    /**
     * Esta función encripta con RSA un texto utilizando una llave pública. El texto resultado se
     * regresa codificado en base 64.
     * @param clearText es el texto a encriptar.
     * @param publicKeyB64 la llave con la cual se desea encriptar, codificada en base 64.
     * @return un texto (texto cifrado) encriptado con RSA y codificado en base 64.
     * @throws Exception cuando ocurre algún error durante la encriptación.
     */
    public static String cifrar(String clearText, String publicKeyB64) throws Exception
    {
        byte[] publicKeyBytes = Base64.decode(publicKeyB64, Base64.NO_WRAP);
        // A null clearText throws NullPointerException here, before the byte overload's
        // IllegalArgumentException check. NO_WRAP keeps the result on one line with no terminator.
        return Base64.encodeToString(cifrar(clearText.getBytes(ENCODING), publicKeyBytes), Base64.NO_WRAP);
    }

    /**
     * Esta función encripta con RSA un mensaje utilizando una llave pública.
     * @param clearText es un arreglo de bytes con el texto a encriptar.
     * @param publicKey la llave con la cual se desea encriptar.
     * @return un arreglo de bytes encriptado con RSA.
     * @throws Exception cuando ocurre algún error durante la encriptación.
     */
    public static byte[] cifrar(byte[] clearText, byte[] publicKey) throws Exception
    {
        if(clearText == null)
            throw new IllegalArgumentException("clearText es nulo");

        KeyFactory keyFactory = KeyFactory.getInstance(ALGORITMO);
        // publicKey must be an X.509 encoded key; generatePublic throws on any other encoding.
        X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(publicKey);

        PublicKey publicPublicKey = keyFactory.generatePublic(x509KeySpec);

        //create the encryption cipher
        Cipher encryptCipher = Cipher.getInstance(new String(encryptionMode, StandardCharsets.UTF_8));
        // The whole input goes to one doFinal call with no chunking, so a message longer than one
        // block for this key throws.
        encryptCipher.init(Cipher.ENCRYPT_MODE, publicPublicKey);

        //encrypt message
        return encryptCipher.doFinal(clearText);
    }
}
