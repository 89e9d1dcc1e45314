/*
 * Signs request text for RequestMessage: an HMAC-SHA1 of its UTF-8 bytes, keyed with the UTF-8
 * bytes of the constructor's key, returned as standard Base64.
 */
package com.tencent.aai.auth;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class LocalCredentialProvider {

  private final String secretKey;

  public LocalCredentialProvider(String secretKey) {
    this.secretKey = secretKey;
  }

  public String sign(String source) {
    try {
      // A new Mac on every call, so sign keeps no mutable state between calls.
      Mac mac = Mac.getInstance("HmacSHA1");
      mac.init(new SecretKeySpec(secretKey.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
      return Base64.getEncoder().encodeToString(mac.doFinal(source.getBytes(StandardCharsets.UTF_8)));
    } catch (GeneralSecurityException e) {
      throw new IllegalStateException(e);
    }
  }
}
