// Stand-in for the vendor speech SDK's bridge, through which a custom network client's events reach the engine.
package com.bytedance.speech.speechengine.bridge;

public interface SpeechBridge {
  /** event: 10 connected, 11 disconnected, 12 message, 13 error (code is the error's). */
  void onNetEvent(long connectionId, int event, int code, byte[] data);
}
