package world;

import com.bradavan.dtcloud.config.Defaults;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URI;

/**
 * Starts the stand-ins of the world outside the app together, on the ports of config.Defaults
 * (README: mvn -q test-compile exec:java -Dexec.mainClass=world.World -Dexec.classpathScope=test).
 */
public class World {

    public static void main(String[] args) throws Exception {
        new Broker().start(URI.create(Defaults.mqttUrl).getPort());
        CloudServer cloud = new CloudServer();
        cloud.start(URI.create(Defaults.cloudUrl).getPort());
        cloud.registerDevice(Heater.MAC, Heater.TYPE);
        cloud.follow(Defaults.mqttUrl);
        Heater heater = new Heater();
        heater.start();
        heater.connectBroker();
        // The console, last: "alarm" / "safe" switch the heater's gas reading, "pair" puts it into Wi-Fi matching.
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = console.readLine()) != null; ) heater.console(line);
    }
}
