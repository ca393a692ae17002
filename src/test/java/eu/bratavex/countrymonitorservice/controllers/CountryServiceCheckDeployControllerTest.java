/*
 * Drives the full application through MockMvc. It checks that the root path answers a fixed
 * greeting, and that /configuration answers by who calls: no one signed in, an ordinary user, or
 * an administrator.
 */
package eu.bratavex.countrymonitorservice.controllers;

import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.httpBasic;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.web.servlet.MockMvc;

@SpringBootTest
@AutoConfigureMockMvc
class CountryServiceCheckDeployControllerTest {
    private final MockMvc mockMvc;

    @Autowired
    CountryServiceCheckDeployControllerTest(MockMvc mockMvc) {
        this.mockMvc = mockMvc;
    }

    @Test
    void answersTheDeploymentCheckAndShowsTheConfigurationToPortalAdministratorsOnly() throws Exception {
        // No credentials are sent, so the greeting needs no sign-in.
        mockMvc.perform(get("/")).andExpect(content().string("Hello from country-monitor-service!"));
        // Without credentials the call is refused with 401, because the caller is not signed in at
        // all.
        mockMvc.perform(get("/configuration")).andExpect(status().isUnauthorized());
        // These credentials do sign in, since bad ones would give 401, but the user lacks the
        // authority, so the answer is 403.
        mockMvc.perform(get("/configuration").with(httpBasic("user", "user"))).andExpect(status().isForbidden());
        // The expected values come from the properties this test context loads; the last check
        // confirms that the MongoDB username is not exposed.
        mockMvc.perform(get("/configuration").with(httpBasic("admin", "admin")))
                .andExpect(status().isOk())
                .andExpect(jsonPath("$['monitorservice.mongodb.host']").value("localhost"))
                .andExpect(jsonPath("$['countrymonitorservice.stats.host']").value("http://localhost:8081/stats?json="))
                .andExpect(jsonPath("$['countrymonitorservice.global-vars.version']").value("1.0.0"))
                .andExpect(jsonPath("$['monitorservice.mongodb.username']").doesNotExist());
    }
}
