/*
 * A network failure whose numeric code is kept apart from the message; the type constructor takes
 * both from the enum.
 */
package com.tencent.aai.net.exception;

public class NetworkException extends Exception {

  private final int code;

  public NetworkException(NetworkExceptionType type) {
    this(type.getCode(), type.getDesc());
  }

  public NetworkException(int code, String message) {
    super(message);
    this.code = code;
  }

  public int getCode() {
    return code;
  }
}
