/*
 * Builds one signed slice upload. Host, path and query are fixed in the constructor and the
 * signature is computed once there; the URL, headers and octet-stream body are read from the
 * message later.
 */
package com.tencent.aai.net;

import com.tencent.aai.auth.LocalCredentialProvider;
import com.tencent.aai.config.ClientConfiguration;
import com.tencent.aai.model.type.AudioRecognizeTemplate;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import okhttp3.*;

public class RequestMessage {

  private final String hostAndPath;
  private final String query;
  private final String signature;
  private final byte[] audio;

  public RequestMessage(int appid, int projectId, String secretId, LocalCredentialProvider credentialProvider,
      AudioRecognizeTemplate template, String voiceId, int seq, boolean end, byte[] audio) {
    this.hostAndPath = ClientConfiguration.getServerHost() + "/asr/v1/" + appid;
    // Keys are in alphabetical order and only the secret id is URL-encoded. The nonce is a random
    // int from 0 up to Integer.MAX_VALUE, and the timestamp is in whole seconds.
    this.query = "end=" + (end ? 1 : 0) + "&engine_model_type=" + template.engineModelType()
        + "&nonce=" + (int) (Math.random() * Integer.MAX_VALUE) + "&projectid=" + projectId
        + "&res_type=" + template.resType() + "&result_text_format=" + template.resultTextFormat()
        + "&secretid=" + URLEncoder.encode(secretId, StandardCharsets.UTF_8) + "&seq=" + seq
        + "&timestamp=" + System.currentTimeMillis() / 1000 + "&voice_id=" + voiceId;
    // The signed text is the method, host, path and exact query without the scheme, so any change
    // to the query changes the signature.
    this.signature = credentialProvider.sign("POST" + hostAndPath + "?" + query);
    this.audio = audio;
  }

  public String buildServerUrl() {
    // The scheme is read here rather than at construction, so an https switch made after building
    // a message still takes effect.
    return (ClientConfiguration.isServerProtocolHttps() ? "https://" : "http://") + hostAndPath + "?" + query;
  }

  public Map<String, String> getHeaders() {
    return Map.of("Authorization", signature, "Content-Type", "application/octet-stream");
  }

  public RequestBody getRequestBody() {
    return RequestBody.create(MediaType.parse("application/octet-stream"), audio);
  }
}
