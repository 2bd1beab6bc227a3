package com.bradavan.dtcloud.device.link.hf;

import com.bradavan.dtcloud.device.link.WifiModule;
import com.bradavan.dtcloud.util.HexUtils;

/**
 * HF module: the text "HF+LINK=" then the hex of the UTF-8 ssid, password and cmdUser, comma separated.
 */
public class HfWifiModule extends WifiModule {
    private static final HfWifiModule instance = new HfWifiModule();

    public static HfWifiModule getInstance() {
        return instance;
    }

    @Override
    protected byte[] linkPacket(String ssid, String password, String cmdUser) {
        // Example: ssid "ab" gives "HF+LINK=" followed by the hex digits 61 62, then ",", the
        // password's hex, ",", the cmdUser's hex.
        return join("HF+LINK=", hex(ssid), ",", hex(password), ",", hex(cmdUser));
    }

    private static String hex(String text) {
        // join(text) is the text's UTF-8 bytes.
        return HexUtils.bytesToHex(join(text));
    }
}
