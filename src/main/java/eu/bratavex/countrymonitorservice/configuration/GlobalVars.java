/*
 * Two strings that Spring Boot binds from countrymonitorservice.global-vars and that DeployService
 * lists back; a key left unset leaves its field null.
 */
package eu.bratavex.countrymonitorservice.configuration;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * The build's version and date, written into countrymonitorservice.properties by Maven resource
 * filtering.
 */
@ConfigurationProperties("countrymonitorservice.global-vars")
public class GlobalVars {
    private String version;
    /**
     * Bound from the build-date key through Spring Boot's relaxed binding.
     */
    private String buildDate;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getBuildDate() {
        return buildDate;
    }

    public void setBuildDate(String buildDate) {
        this.buildDate = buildDate;
    }
}
