package world;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Properties;

/**
 * The MQTT broker the SDK's DTService and the heater stand-in meet at: Moquette (a real package,
 * not a stand-in) started embedded on 127.0.0.1, telemetry off, data in a fresh temp directory.
 */
public class Broker {

    private final Server server = new Server();
    private File dataDir;

    /** Starts on 127.0.0.1:port. */
    public Broker start(int port) throws IOException {
        dataDir = Files.createTempDirectory("broker").toFile();
        Properties p = new Properties();
        p.setProperty("host", "127.0.0.1");
        p.setProperty("port", String.valueOf(port));
        p.setProperty("websocket_port", "disabled");
        p.setProperty("allow_anonymous", "true");
        p.setProperty("telemetry_enabled", "false");
        p.setProperty("persistence_enabled", "false");
        p.setProperty("data_path", dataDir.getAbsolutePath());
        server.startServer(new MemoryConfig(p));
        return this;
    }

    public void stop() {
        server.stopServer();
        File[] files = dataDir.listFiles();
        if (files != null) for (File f : files) f.delete();
        dataDir.delete();
    }
}
