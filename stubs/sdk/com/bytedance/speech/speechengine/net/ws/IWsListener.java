// Stand-in for the vendor speech SDK's custom network events type (no registry serves the SDK).
package com.bytedance.speech.speechengine.net.ws;

public interface IWsListener {
  void onConnected(String info);

  void onDisconnected(String info);

  void onError(int code, String message);

  void onMessage(byte[] message);
}
