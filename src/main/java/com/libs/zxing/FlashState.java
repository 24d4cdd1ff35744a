/*
 * Process-wide flash on/off flag, flipped by the capture screen's flash button.
 */
package com.libs.zxing;

public class FlashState {
  public static boolean flashOn = false;
}
