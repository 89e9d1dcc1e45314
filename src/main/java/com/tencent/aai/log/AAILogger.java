/*
 * Thin static helpers that pass a message to the given SLF4J logger at one fixed level each.
 */
package com.tencent.aai.log;

import org.slf4j.Logger;

public class AAILogger {

  public static void debug(Logger logger, String message) {
    logger.debug(message);
  }

  public static void info(Logger logger, String message) {
    logger.info(message);
  }

  public static void warn(Logger logger, String message) {
    logger.warn(message);
  }

  public static void error(Logger logger, String message) {
    logger.error(message);
  }
}
