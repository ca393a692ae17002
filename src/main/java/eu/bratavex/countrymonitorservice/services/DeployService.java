/*
 * Gathers connection and build settings from three bound configuration beans into one map. A new
 * map is built on each call, so it shows what those beans hold at that moment.
 */
package eu.bratavex.countrymonitorservice.services;

import eu.bratavex.countrymonitorservice.configuration.GlobalVars;
import eu.bratavex.countrymonitorservice.configuration.StatsConfig;
import eu.bratavex.uoamonitorservice.configuration.properties.MongoConfig;

import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DeployService {
    private final MongoConfig mongoConfig;
    private final StatsConfig statsConfig;
    private final GlobalVars globalVars;

    @Autowired
    public DeployService(MongoConfig mongoConfig, StatsConfig statsConfig, GlobalVars globalVars) {
        this.mongoConfig = mongoConfig;
        this.statsConfig = statsConfig;
        this.globalVars = globalVars;
    }

    /**
     * The settings the running service uses, in a fixed order, keyed by property name. The MongoDB
     * username and password are never included.
     */
    public Map<String, String> getProperties() {
        // A LinkedHashMap keeps insertion order, which gives the fixed order; a getter that
        // returns null is stored as a null value rather than skipped.
        Map<String, String> properties = new LinkedHashMap<>();
        properties.put("monitorservice.mongodb.host", mongoConfig.getHost());
        // The port is an int, so it is turned into text: 27017 becomes "27017".
        properties.put("monitorservice.mongodb.port", String.valueOf(mongoConfig.getPort()));
        properties.put("monitorservice.mongodb.database", mongoConfig.getDatabase());
        // Only the stats host is listed; the configured query urls are left out.
        properties.put("countrymonitorservice.stats.host", statsConfig.getHost());
        properties.put("countrymonitorservice.global-vars.version", globalVars.getVersion());
        properties.put("countrymonitorservice.global-vars.build-date", globalVars.getBuildDate());
        return properties;
    }
}
