package eu.bratavex.countrymonitorservice.configuration;

import java.util.HashMap;
import java.util.Map;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * The stats API address, ending in the query parameter to which StatsService appends each decoded
 * query, and the URL-encoded JSON stats queries by key.
 */
@ConfigurationProperties("countrymonitorservice.stats")
public class StatsConfig {
    private String host;
    private Map<String, String> urls = new HashMap<>();

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public Map<String, String> getUrls() {
        return urls;
    }

    public void setUrls(Map<String, String> urls) {
        this.urls = urls;
    }
}
