/*
 * Base of the server's answers: a code, where AAIClient treats anything but 0 as a failure, and a
 * message.
 */
package com.tencent.aai.model;

public class AAIResult {

  private final int code;
  private final String message;

  public AAIResult(int code, String message) {
    this.code = code;
    this.message = message;
  }

  public int getCode() {
    return code;
  }

  public String getMessage() {
    return message;
  }
}
