// Stand-in for the vendor speech SDK's connection settings (no registry serves the SDK).
package com.bytedance.speech.speechengine.net.ws;

import java.util.HashMap;
import java.util.Map;

public class WsConnectionConfig {
  public String url;
  /** Milliseconds. */
  public int connectTimeout;
  public Map<String, String> headers = new HashMap<>();
}
