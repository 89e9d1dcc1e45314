/*
 * Known network failures with their negative codes and descriptions. AAIClient copies both into
 * the message of a ClientException.
 */
package com.tencent.aai.net.exception;

public enum NetworkExceptionType {
  SERVER_CONNECT_FAILED(-100, "server connect failed"), RESPONSE_PARSE_FAILED(-101,
      "response parse failed");

  private final int code;
  private final String desc;

  NetworkExceptionType(int code, String desc) {
    this.code = code;
    this.desc = desc;
  }

  public int getCode() {
    return this.code;
  }

  public String getDesc() {
    return this.desc;
  }
}
