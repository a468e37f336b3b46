/*
 * Checks PurchaseVerifier.verify with a freshly generated RSA pair. A SHA1withRSA signature over
 * the exact purchase JSON passes with the public key, while altered JSON, an empty key or another
 * key string fails.
 */
package utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.android.billingclient.api.Purchase;
import com.ralverex.GameTestBase;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

import org.junit.Test;

public class PurchaseVerifierTest extends GameTestBase {
	@Test
	public void checksTheSignatureWithTheKey() throws Exception {
		KeyPair pair = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		String json = "{\"productId\":\"gems\",\"purchaseToken\":\"t\"}";
		Signature signer = Signature.getInstance("SHA1withRSA");
		signer.initSign(pair.getPrivate());
		signer.update(json.getBytes(StandardCharsets.UTF_8));
		String signature = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
		// The key goes in as Base64, without line breaks, of the public key's standard X.509
		// encoding.
		String key = Base64.encodeToString(pair.getPublic().getEncoded(), Base64.NO_WRAP);

		assertTrue(PurchaseVerifier.verify(new Purchase(json, signature), key));
		// The signature covers the original bytes, so changing one word in the JSON must fail.
		assertFalse(PurchaseVerifier.verify(new Purchase(json.replace("gems", "gold"), signature), key));
		assertFalse(PurchaseVerifier.verify(new Purchase(json, signature), ""));
		assertFalse(PurchaseVerifier.verify(new Purchase(json, signature), "bm90IGEga2V5"));
	}
}
