// Stand-in for the Bukkit server's part in loading a plugin: reads plugin.yml from the class path,
// creates the class its "main:" names and enables it. Nothing else of a server is here.
package org.bukkit;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.bukkit.plugin.java.JavaPlugin;

public final class StandInServer {

    public static void main(final String[] args) throws Exception {
        final JavaPlugin plugin = (JavaPlugin) Class.forName(mainClass()).getDeclaredConstructor().newInstance();
        plugin.onEnable();
    }

    private static String mainClass() throws IOException {
        try (InputStream in = StandInServer.class.getClassLoader().getResourceAsStream("plugin.yml")) {
            if (in == null) {
                throw new IOException("plugin.yml is not on the class path");
            }
            final BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            for (String line; (line = reader.readLine()) != null; ) {
                if (line.startsWith("main:")) {
                    return line.substring("main:".length()).trim();
                }
            }
        }
        throw new IOException("plugin.yml names no main class");
    }
}
