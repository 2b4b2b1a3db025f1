// Stand-in for the LayaAir engine's config: really reads config.ini ("key=value" lines).
package layaair.game.config;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

public class config {
    private static config instance;
    private final Properties properties = new Properties();
    public boolean m_bCheckNetwork;

    public static config GetInstance() {
        if (instance == null) {
            instance = new config();
        }
        return instance;
    }

    public void init(InputStream stream) {
        properties.clear();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
            properties.load(reader);
            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        String check = properties.getProperty("CheckNetwork", "0").trim();
        m_bCheckNetwork = "1".equals(check) || "true".equalsIgnoreCase(check);
    }

    public String getProperty(String key, String defaultValue) {
        return properties.getProperty(key, defaultValue).trim();
    }
}
