/*
 * Result of one slice upload: AAIResult's code and message plus the recognized text, parsed from
 * the response's JSON body.
 */
package com.tencent.aai.model;

import com.tencent.aai.net.exception.*;

import okhttp3.Response;

import org.json.JSONObject;

public class AudioRecognizeResult extends AAIResult {

  private final String text;

  public AudioRecognizeResult(int code, String message, String text) {
    super(code, message);
    this.text = text;
  }

  public String getText() {
    return text;
  }

  public static AudioRecognizeResult parse(Response response) throws NetworkException {
    try {
      // code is required; a missing message or text becomes an empty string. Any failure,
      // including a body that is not JSON, is reported as RESPONSE_PARSE_FAILED.
      JSONObject json = new JSONObject(response.body().string());
      return new AudioRecognizeResult(json.getInt("code"), json.optString("message"), json.optString("text"));
    } catch (Exception e) {
      throw new NetworkException(NetworkExceptionType.RESPONSE_PARSE_FAILED);
    }
  }
}
