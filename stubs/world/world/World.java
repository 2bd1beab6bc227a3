package world;

import com.bradavan.dtcloud.config.Defaults;

import java.net.URI;

/**
 * Starts the stand-ins of the world outside the app together, on the ports of config.Defaults
 * (README: mvn -q test-compile exec:java -Dexec.mainClass=world.World -Dexec.classpathScope=test).
 */
public class World {

    public static void main(String[] args) throws Exception {
        new CloudServer().start(URI.create(Defaults.cloudUrl).getPort());
    }
}
