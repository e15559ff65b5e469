package com.valneria.sip.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;

import com.valneria.sip.exception.KeystoreException;

/**
 * Works on a single keystore file at filePath, opened with password. Public methods turn checked
 * exceptions into KeystoreException.
 */
public class KeystoreManager {

	private String filePath;
	private String password;
	
	/**
	 * Constructor
	 * @param filePath - path of the keystore file
	 * @param password - password of the keystore
	 */
	public KeystoreManager (String filePath, String password) {
		this.filePath = filePath;
		this.password = password;
	}
	
	/**
	 * Load a certificate from a file
	 * 
	 * @param filePath - path of the file the store the certificate e.g. /home/xxxx/myCertificate.cer
	 * @return X509Certificate which is a java representation of the certificate 
	 * @throws FileNotFoundException
	 * @throws CertificateException
	 */
	private X509Certificate loadCertificate (String filePath) throws FileNotFoundException, CertificateException {
		FileInputStream fis = new FileInputStream(filePath);
		CertificateFactory cf = CertificateFactory.getInstance("X.509");
		// Only the first certificate in the file is read.
		X509Certificate cert = (X509Certificate)cf.generateCertificate(fis);
		
		return cert;
	}
	
	/**
	 * Write the keystore to the file system using the filePath and password set on this object
	 * @param keystore to store 
	 * @throws IOException
	 * @throws KeyStoreException
	 * @throws NoSuchAlgorithmException
	 * @throws CertificateException
	 */
	private void saveKeystore (KeyStore keystore) throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException {

		// Both fields must be non-null before the file is touched.
		if (filePath == null || password == null) {
			throw new KeystoreException("File path or password needs to be set before writing to the keystore");
		}

		FileOutputStream fos = null;
		
		try {
			// Opening the stream truncates the existing file, so the store is rewritten in full.
			fos = new FileOutputStream(this.filePath);
			keystore.store(fos, this.password.toCharArray());
		} finally {
			if (fos != null) {
				fos.close();
			}
		}
	}
	
	/**
	 * Load the keystore from the file system using the filePath and password set on this object
	 * @return KeyStore using the default type with keystore data loaded  
	 * @throws IOException
	 * @throws KeyStoreException
	 * @throws NoSuchAlgorithmException
	 * @throws CertificateException
	 */
	private KeyStore loadKeystore () throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
		
		if (filePath == null || password == null) {
			throw new KeystoreException("File path or password needs to be set before creating the keystore");
		}
		
		// The type must match the one createKeystore wrote, since both use
		// KeyStore.getDefaultType().
		KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
		ks.load(new FileInputStream(this.filePath), this.password.toCharArray());
		
		return ks;
	}

	/**
	 * Load a private key from a file
	 * 
	 * @param privateKeyPath - path of the PKCS#8 encoded private key file
	 * @return PrivateKey which is a Java representation of the key that was read from the file
	 * @throws IOException
	 * @throws NoSuchAlgorithmException
	 * @throws NoSuchProviderException
	 * @throws InvalidKeySpecException
	 */
	private PrivateKey loadPrivateKey(String privateKeyPath) throws IOException, NoSuchAlgorithmException, NoSuchProviderException, InvalidKeySpecException {
		
		File f = new File(privateKeyPath);
		BufferedInputStream sin = new BufferedInputStream(new FileInputStream(f));
		// The whole file is read as raw PKCS#8 bytes, so the file must hold the key unwrapped.
		byte[] encKey = new byte[(int) f.length()];
		sin.read(encKey);
		sin.close();

		//Put key into private key format
		PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(encKey);
		// Throws NoSuchProviderException when the "BC" provider is not registered, and fails for
		// any non-RSA key.
		KeyFactory keyFactory = KeyFactory.getInstance("RSA", "BC");
		PrivateKey privateKey = keyFactory.generatePrivate(pkcs8KeySpec);
		
		return privateKey;
	}
	
	/**
	 * Creates a new keystore file using the type specified by KeyStore.getDefaultType()
	 */
	public void createKeystore () {
		
		// Both fields are checked before any file is created.
		if (filePath == null || password == null) {
			throw new KeystoreException("File path or password needs to be set before creating the keystore");
		}
		
		try {
			KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
			// A null stream initialises an empty keystore instead of reading one.
			ks.load(null);
			
			FileOutputStream fos = null;

			// Any keystore already at filePath is overwritten with an empty one.
			fos = new FileOutputStream(filePath);
			ks.store(fos, password.toCharArray());
			
			if (fos != null) {
				fos.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new KeystoreException("Failed to create a new keystore due to exception:" + e);
		}
	}
	
	/**
	 * Adds a privateKey and certificate to a keystore identified by an alias.
	 * @param privateKeyPath - path to the private key e.g. /home/xxxxx/key.pem
	 * @param certPath - path to the certificate e.g. /home/xxxxx/testcert.cer
	 * @param alias - alias the object will be stored under in the keystore e.g. myKeyAlias
	 * @param privateKeyPwd - password protecting the keystore entry e.g. 1234
	 */
	public void storePrivateKey(String privateKeyPath, String certPath, String alias, String privateKeyPwd) {

		// Requires a keystore created earlier with createKeystore and the same password.
		KeyStore keyStore = null;
		
		//Load keystore
		try {
			keyStore = loadKeystore();
		} catch (Exception e) {
			e.printStackTrace();
			throw new KeystoreException("Failed to load the keystore.  Did you create one before calling this method?");
		}

		// The file is rewritten only after the key, the certificate and the entry all succeed, so
		// a failure leaves it unchanged.
		try {
			
			//Load private key
			PrivateKey privateKey = loadPrivateKey(privateKeyPath);

			//Load certificate
			X509Certificate certificate = loadCertificate(certPath);
			
			//Build the entry that is to be stored in the keystore
			KeyStore.PrivateKeyEntry pkEntry = new KeyStore.PrivateKeyEntry(privateKey, new Certificate[] {certificate});
			
			//Password protection for the entry
			KeyStore.ProtectionParameter password = new KeyStore.PasswordProtection(privateKeyPwd.toCharArray());

			//Store the private key and password protection in the keystore
			keyStore.setEntry(alias, pkEntry, password);
			
			//Write the keystore to the file system
			saveKeystore (keyStore);

		} catch (Exception e) {
			e.printStackTrace();
			throw new KeystoreException("Failed to store private key and certificate due to exception:" + e);
		}
	}
	
}
