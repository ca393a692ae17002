/*
 * Boots the country monitor service as a Spring application, scanning only its own package and
 * bringing in the authentication and monitor-service configurations by import, with caching,
 * scheduling and two bound property classes enabled.
 */
package eu.bratavex.countrymonitorservice;

import eu.bratavex.authentication.configuration.AuthenticationConfiguration;
import eu.bratavex.countrymonitorservice.configuration.GlobalVars;
import eu.bratavex.countrymonitorservice.configuration.StatsConfig;
import eu.bratavex.uoamonitorservice.UoaMonitorServiceConfiguration;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.cache.annotation.EnableCaching;
import org.springframework.context.annotation.Import;
import org.springframework.context.annotation.PropertySource;
import org.springframework.context.annotation.PropertySources;
import org.springframework.scheduling.annotation.EnableScheduling;

@SpringBootApplication(scanBasePackages = {"eu.bratavex.countrymonitorservice"})
@PropertySources({
        // Later files override keys from earlier ones, so the override file wins over all four
        // before it, and its absence does not fail startup.
        @PropertySource("classpath:admintoolslibrary.properties"),
        @PropertySource("classpath:authorization.properties"),
        @PropertySource("classpath:authentication.properties"),
        @PropertySource("classpath:countrymonitorservice.properties"),
        @PropertySource(value = "classpath:dnet-override.properties", ignoreResourceNotFound = true)
})
@EnableConfigurationProperties({GlobalVars.class, StatsConfig.class})
@EnableCaching
@EnableScheduling
@Import({AuthenticationConfiguration.class, UoaMonitorServiceConfiguration.class})
public class CountryMonitorServiceApplication {
    // Starts the embedded server when run as a jar; a servlet container goes through
    // ServletInitializer instead.
    public static void main(String[] args) {
        SpringApplication.run(CountryMonitorServiceApplication.class, args);
    }
}
