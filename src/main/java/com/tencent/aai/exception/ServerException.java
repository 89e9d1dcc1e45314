/*
 * As with ClientException, the server's code survives only as the message prefix.
 */
package com.tencent.aai.exception;

public class ServerException extends Exception {

  public ServerException(int code, String message) {
    super(code + " " + message);
  }
}
