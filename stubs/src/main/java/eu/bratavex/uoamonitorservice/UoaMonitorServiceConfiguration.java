// Stand-in for the eu.bratavex.uoamonitorservice library, which can't be had here.
package eu.bratavex.uoamonitorservice;

import eu.bratavex.uoamonitorservice.configuration.properties.MongoConfig;

import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

/**
 * Brings in the monitor-service stand-ins and the MongoDB settings.
 */
@Configuration
@ComponentScan("eu.bratavex.uoamonitorservice")
@EnableConfigurationProperties(MongoConfig.class)
public class UoaMonitorServiceConfiguration {
}
