/*
 * Exposes two GET endpoints: a fixed greeting at the root path for checking that the service is
 * up, and a portal-admin-only view of the property map that DeployService returns.
 */
package eu.bratavex.countrymonitorservice.controllers;

import eu.bratavex.countrymonitorservice.services.DeployService;

import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class CountryServiceCheckDeployController {

    private final Logger log = LogManager.getLogger(this.getClass());
    private final DeployService service;

    @Autowired
    public CountryServiceCheckDeployController(DeployService service) {
        this.service = service;
    }

    /**
     * Maps both the empty path and the slash, so the greeting answers with or without a trailing
     * slash. It has no PreAuthorize check of its own.
     */
    @RequestMapping(value = {"", "/"}, method = RequestMethod.GET)
    public ResponseEntity<String> hello() {
        log.debug("Hello from country-monitor-service!");
        return ResponseEntity.ok("Hello from country-monitor-service!");
    }

    /**
     * Access needs the PORTAL_ADMIN authority named by the AuthorizationService bean.
     */
    @PreAuthorize("hasAnyAuthority(@AuthorizationService.PORTAL_ADMIN)")
    @RequestMapping(value = "/configuration", method = RequestMethod.GET)
    public ResponseEntity<Map<String, String>> checkEverything() {
        return ResponseEntity.ok(service.getProperties());
    }

}
