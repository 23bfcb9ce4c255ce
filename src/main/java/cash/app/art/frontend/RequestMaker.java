/*
 * Encodes request parameters and decodes server values with a key derived from the app's own
 * signing certificate. The constructor computes the key once: it parses the first signer
 * certificate as X.509, digests it, formats the digest as colon-separated hex and hashes that text
 * again into lowercase hex. convertForRequest Base64-encodes the text, XORs each character with
 * the repeating key and Base64-encodes the result; unconvert runs the same steps in reverse. A
 * build signed with another certificate yields a different key.
 */
package cash.app.art.frontend;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

class RequestMaker {
	/**
	 * computeSignatureHash swaps these two names before use, so the certificate is digested with
	 * SHA1 and the resulting hex text is then hashed with MD5.
	 */
	private String primaryHashAlgorithm = "MD5";
	private String secondaryHashAlgorithm = "SHA1";
	private String signatureHash;
	private Context context;

	RequestMaker(Context context){
		this.context = context;
		this.signatureHash = computeSignatureHash();
	}

	String convertForRequest(String parameter){
		String convertedString = null;
		try {
			// Base64.DEFAULT inserts line breaks, and those newline characters are XORed along
			// with the rest.
			convertedString = new String(Base64.encode(parameter.getBytes("UTF-8"), Base64.DEFAULT));
			StringBuilder convertedParameterBuilder = new StringBuilder("");

			int signatureHashPosition = 0;
			for (int i = 0; i < convertedString.length(); i++) {
				// The key index wraps, so with a 32-character key the character at position 32
				// uses key character 0. Both operands are ASCII, so each result is below 128 and
				// keeps one byte in the UTF-8 step.
				convertedParameterBuilder.append((char)(convertedString.charAt(i) ^ signatureHash.charAt(signatureHashPosition)));
				if(signatureHashPosition< signatureHash.length()-1){
					signatureHashPosition++;
				}
				else{
					signatureHashPosition=0;
				}
			}
			convertedString=convertedParameterBuilder.toString();
			convertedString = new String(Base64.encode(convertedString.getBytes("UTF-8"), Base64.DEFAULT));

		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, including a null parameter, returns null.
			convertedString = null;
		}
		return convertedString;
	}

	String unconvert(String parameter){
		String unconvertedString = "";
		// Null input returns the empty string; input that fails to decode returns "0".
		if(parameter!=null) {
			try {
				// Decoding runs in reverse order: outer Base64, then the XOR, then inner Base64.
				unconvertedString = new String(Base64.decode(parameter.getBytes("UTF-8"), Base64.DEFAULT), "UTF-8");
				StringBuilder convertedParameterBuilder = new StringBuilder("");

				int signatureHashPosition = 0;
				for (int i = 0; i < unconvertedString.length(); i++) {
					convertedParameterBuilder.append((char) (unconvertedString.charAt(i) ^ signatureHash.charAt(signatureHashPosition)));
					if (signatureHashPosition < signatureHash.length() - 1) {
						signatureHashPosition++;
					} else {
						signatureHashPosition = 0;
					}
				}
				unconvertedString = convertedParameterBuilder.toString();
				unconvertedString = new String(Base64.decode(unconvertedString.getBytes("UTF-8"), Base64.DEFAULT), "UTF-8");

			} catch (Exception e) {
				unconvertedString = "0";
			}
		}
		return unconvertedString;
	}

	private String computeSignatureHash(){
		PackageManager packageManager = context.getPackageManager();
		String packageName = context.getPackageName();
		int flags = PackageManager.GET_SIGNATURES;
		PackageInfo packageInfo = null;

		try {
			packageInfo = packageManager.getPackageInfo(packageName, flags);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// Only the first signer's certificate feeds the key.
		byte[] certificate = packageInfo.signatures[0].toByteArray();
		InputStream input = new ByteArrayInputStream(certificate);
		CertificateFactory certificateFactory = null;

		try {
			certificateFactory = CertificateFactory.getInstance("X509");
		} catch (CertificateException e) {
			e.printStackTrace();
		}

		X509Certificate cert = null;

		try {
			cert = (X509Certificate)certificateFactory.generateCertificate(input);
		} catch (CertificateException e) {
			e.printStackTrace();
		}

		String signatureHash = null;

		// Must run exactly once per instance, because a second swap would restore the original
		// order.
		swapHashAlgorithms();
		try {
			MessageDigest messageDigest = MessageDigest.getInstance(primaryHashAlgorithm);
			byte[] digest = messageDigest.digest(cert.getEncoded());
			signatureHash = bytesToHex(digest);
		} catch (NoSuchAlgorithmException | CertificateEncodingException e) {
			e.printStackTrace();
		}

		return hashSecondary(signatureHash);
	}

	private String bytesToHex(byte[] bytes){
		StringBuilder stringBuilder = new StringBuilder(bytes.length * 2);
		for(int i = 0; i < bytes.length; i++) {
			// A negative byte sign-extends, so -1 gives "ffffffff" and is trimmed to "ff"; a
			// single digit is padded. Each byte thus becomes two uppercase characters, for example
			// "0A:FF".
			String s = Integer.toHexString(bytes[i]);
			int stringLength = s.length();
			if(stringLength == 1) {
				s = "0" + s;
			}
			if(stringLength > 2) {
				s = s.substring(stringLength - 2, stringLength);
			}
			stringBuilder.append(s.toUpperCase());
			if(i < bytes.length -1) {
				stringBuilder.append(':');
			}
		}
		return stringBuilder.toString();
	}

	private String hashSecondary (String toBeHashedString){
		String hashedString = "";
		try {
			MessageDigest messageDigest = MessageDigest.getInstance(secondaryHashAlgorithm);
			// getBytes() uses the platform charset, but the input is only hex digits and colons.
			messageDigest.update(toBeHashedString.getBytes());
			byte[] mess = messageDigest.digest();
			StringBuilder hexString = new StringBuilder();
			for (byte aMess : mess) {
				// There is no zero padding here: byte 0x0A appends "a", so the MD5 key is between
				// 16 and 32 characters long.
				hexString.append(Integer.toHexString(0xFF & aMess));
			}
			hashedString = hexString.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		return hashedString;
	}

	private void swapHashAlgorithms(){
		String temporaryHashAlgorithm = secondaryHashAlgorithm;
		secondaryHashAlgorithm = primaryHashAlgorithm;
		primaryHashAlgorithm = temporaryHashAlgorithm;
	}
}
