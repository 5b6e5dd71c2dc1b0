// Stand-in for the vendor speech SDK's custom network client type (no registry serves the SDK).
package com.bytedance.speech.speechengine.net.ws;

public interface IWsClient {
  boolean init(IWsListener listener);

  boolean send(byte[] packet);

  boolean startConnection(WsConnectionConfig config);

  boolean stopConnection();
}
