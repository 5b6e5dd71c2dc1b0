/*
 * Connects a native SpeechBridge to an IWsClient in both directions. dispatch turns numbered
 * commands from the bridge into client calls, and the client's callbacks come back here to be sent
 * to the bridge as numbered net events tagged with connectionId. The client and bridge must be set
 * first. Action 0 (init) must run before action 1, because init registers this object as the
 * client's listener.
 */
package com.bytedance.speech;

import com.bytedance.speech.speechengine.bridge.SpeechBridge;
import com.bytedance.speech.speechengine.net.ws.IWsClient;
import com.bytedance.speech.speechengine.net.ws.IWsListener;
import com.bytedance.speech.speechengine.net.ws.WsConnectionConfig;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class SpeechWsListener implements IWsListener {

  public SpeechBridge bridge;
  public IWsClient client;
  /**
   * The value -1 turns forwarding off. The field starts at 0, so events are forwarded with id 0
   * until setConnectionId is called.
   */
  public long connectionId;

  public void setConnectionId(long connectionId) {
    this.connectionId = connectionId;
  }

  // Net event codes passed to the bridge: 10 connected, 11 disconnected, 12 message, 13 error

  @Override
  public void onConnected(String info) {
    if (bridge == null || connectionId == -1) {
      return;
    }
    // A null info is sent as an empty array, and the code slot is 0 for all events except errors.
    bridge.onNetEvent(connectionId, 10, 0, info == null ? "".getBytes() : info.getBytes());
  }

  @Override
  public void onDisconnected(String info) {
    if (bridge == null || connectionId == -1) {
      return;
    }
    bridge.onNetEvent(connectionId, 11, 0, info == null ? "".getBytes() : info.getBytes());
  }

  @Override
  public void onError(int code, String message) {
    if (bridge == null || connectionId == -1) {
      return;
    }
    // The error code goes in the code slot, for example 4003 or an HTTP status from
    // OkHttpWsClient.
    bridge.onNetEvent(connectionId, 13, code, message == null ? "".getBytes() : message.getBytes());
  }

  @Override
  public void onMessage(byte[] message) {
    if (bridge == null || connectionId == -1) {
      return;
    }
    bridge.onNetEvent(connectionId, 12, 0, message == null ? new byte[0] : message);
  }

  public void setBridge(SpeechBridge bridge) {
    this.bridge = bridge;
  }

  public void setClient(IWsClient client) {
    this.client = client;
  }

  public boolean hasClient() {
    return this.client != null;
  }

  public boolean dispatch(int action, byte[] data) {
    if (client == null) {
      return false;
    }
    // Actions: 0 init, 1 start connection, 2 send, 3 stop connection
    switch (action) {
      case 0:
        // This registers this object, so the client's events come back to the bridge.
        return client.init(this);
      case 1:
        // The data is a JSON connection config; null is replaced with an empty array, which gives
        // a default config.
        return client.startConnection(parseConfig(data == null ? new byte[0] : data));
      case 2:
        return client.send(data == null ? new byte[0] : data);
      case 3:
        return client.stopConnection();
    }

    // An action number outside 0 to 3 is ignored and returns false.
    return false;
  }

  private WsConnectionConfig parseConfig(byte[] data) {
    WsConnectionConfig config = new WsConnectionConfig();
    if (data == null || data.length == 0) {
      return config;
    }

    try {
      // The bytes are decoded with the platform default charset. A missing url gives an empty
      // string and a missing conn_timeout gives 0.
      JSONObject jsonObject = new JSONObject(new String(data));
      config.url = jsonObject.optString("url");
      config.connectTimeout = jsonObject.optInt("conn_timeout");
      config.headers = new HashMap<>();

      // optString returns a nested headers object as its JSON text, so headers can be sent either
      // as an object or as a string that holds JSON.
      String headers = jsonObject.optString("headers");
      if (headers.isEmpty()) {
        return config;
      }
      JSONObject headersJson = new JSONObject(headers);
      for (Iterator<String> it = headersJson.keys(); it.hasNext(); ) {
        String key = it.next();
        config.headers.put(key, headersJson.optString(key));
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    return config;
  }
}
