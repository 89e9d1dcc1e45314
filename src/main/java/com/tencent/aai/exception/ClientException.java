/*
 * Keeps the code only as a message prefix: -2 with "no credentials" gives "-2 no credentials".
 */
package com.tencent.aai.exception;

public class ClientException extends Exception {

  public ClientException(int code, String message) {
    super(code + " " + message);
  }
}
