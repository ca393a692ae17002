/*
 * Starts the application with a country mapper setting and one extra user who holds a
 * country-prefixed administrator entitlement. It then checks what the mapper gives for a sample
 * token, and that this user can read /configuration.
 */
package eu.bratavex.countrymonitorservice.security;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.httpBasic;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.oauth2.core.oidc.OidcIdToken;
import org.springframework.security.oauth2.core.oidc.user.DefaultOidcUser;
import org.springframework.test.web.servlet.MockMvc;

@SpringBootTest(properties = {
        "authentication.authorities-mapper=greek.eduperson_entitlement",
        "authentication.users.greek=greek,GREEK_PORTAL_ADMINISTRATOR"
})
@AutoConfigureMockMvc
class CountryAuthoritiesMapperTest {
    private final CountryAuthoritiesMapper mapper;
    private final MockMvc mockMvc;

    @Autowired
    CountryAuthoritiesMapperTest(CountryAuthoritiesMapper mapper, MockMvc mockMvc) {
        this.mapper = mapper;
        this.mockMvc = mockMvc;
    }

    @Test
    void keepsTheTwoRolesAndCountryRolesWithoutTheirFirstPrefix() {
        // DefaultOidcUser takes its name from the sub claim, so the token must carry one; the
        // issue and expiry times are left null.
        DefaultOidcUser user = new DefaultOidcUser(List.of(), new OidcIdToken("token", null, null, Map.of("sub", "someone",
                "eduperson_entitlement", List.of("PORTAL_ADMINISTRATOR", "REGISTERED_USER", "GREEK_REGISTERED_USER",
                        "GREEK_MANAGER", "MY_GREEK_ROLE", "GREEK_GREEK_ROLE", "OTHER_ROLE"))));
        // containsExactlyInAnyOrder also checks counts. REGISTERED_USER and GREEK_REGISTERED_USER
        // must yield a single REGISTERED_USER, MY_GREEK_ROLE loses the GREEK_ in its middle,
        // GREEK_GREEK_ROLE keeps its second GREEK_, and OTHER_ROLE is dropped.
        assertThat(mapper.mapAuthorities(user)).extracting(GrantedAuthority::getAuthority).containsExactlyInAnyOrder(
                "PORTAL_ADMINISTRATOR", "REGISTERED_USER", "MANAGER", "MY_ROLE", "GREEK_ROLE");
    }

    @Test
    void signsInACountryAdministratorAsPortalAdministrator() throws Exception {
        // A 200 here shows that sign-in turns GREEK_PORTAL_ADMINISTRATOR into
        // PORTAL_ADMINISTRATOR, which /configuration needs.
        mockMvc.perform(get("/configuration").with(httpBasic("greek", "greek"))).andExpect(status().isOk());
    }
}
