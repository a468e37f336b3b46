/*
 * Checks a billing purchase's signature against the store's public key. It answers false on any
 * failure rather than throwing.
 */
package utils;

import android.util.Base64;

import com.android.billingclient.api.Purchase;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

public final class PurchaseVerifier {
	private PurchaseVerifier() {
	}

	/**
	 * Checks the purchase's signature over its original JSON with the store's base64 RSA public
	 * key. False for an empty or bad key and for a bad signature.
	 */
	public static boolean verify(Purchase purchase, String base64PublicKey) {
		if (StringUtil.isNullOrEmpty(base64PublicKey) || StringUtil.isNullOrEmpty(purchase.getSignature())) {
			return false;
		}
		try {
			// The key is X.509 SubjectPublicKeyInfo in base64. Bad base64 throws
			// IllegalArgumentException, which is caught below.
			PublicKey key = KeyFactory.getInstance("RSA")
					.generatePublic(new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
			Signature signature = Signature.getInstance("SHA1withRSA");
			signature.initVerify(key);
			// The signature covers the exact bytes of the original JSON, so that JSON must be used
			// as received, not rebuilt.
			signature.update(purchase.getOriginalJson().getBytes(StandardCharsets.UTF_8));
			return signature.verify(Base64.decode(purchase.getSignature(), Base64.DEFAULT));
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			return false;
		}
	}
}
