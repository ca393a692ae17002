/*
 * Lets a servlet container deploy the service as a war by pointing the Spring Boot builder at the
 * main application class.
 */
package eu.bratavex.countrymonitorservice;

import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.web.servlet.support.SpringBootServletInitializer;

public class ServletInitializer extends SpringBootServletInitializer {
    @Override
    protected SpringApplicationBuilder configure(SpringApplicationBuilder application) {
        return application.sources(CountryMonitorServiceApplication.class);
    }
}
