/*
 * Narrows and renames the authorities that the parent mapper derives from an OIDC user; the mapper
 * is active only when the authorities-mapper property selects the greek entitlement mode. It keeps
 * portal admin, registered user and any authority containing the domain marker, then strips that
 * marker. The results are collected into a set, so names that become equal after stripping merge.
 */
package eu.bratavex.countrymonitorservice.security;

import eu.bratavex.authentication.security.OpenAIREAuthoritiesMapper;
import eu.bratavex.uoaauthorizationlibrary.authorization.security.AuthorizationService;

import java.util.Collection;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.oauth2.core.oidc.user.OidcUser;
import org.springframework.stereotype.Component;

@Component
@ConditionalOnProperty(value = "authentication.authorities-mapper", havingValue = "greek.eduperson_entitlement")
public class CountryAuthoritiesMapper extends OpenAIREAuthoritiesMapper {
    private final String domain = "GREEK_";
    private final AuthorizationService authorizationService;

    @Autowired
    public CountryAuthoritiesMapper(AuthorizationService authorizationService) {
        this.authorizationService = authorizationService;
    }

    @Override
    public Collection<? extends GrantedAuthority> mapAuthorities(OidcUser oidcUser) {
        return super.mapAuthorities(oidcUser).stream()
                .filter(this::filter)
                .map(this::map)
                .collect(Collectors.toSet());
    }

    public boolean filter(GrantedAuthority authority) {
        // Matches the marker anywhere, not only as a prefix, so X_GREEK_Y is kept too.
        return authority.getAuthority().equals("PORTAL_ADMINISTRATOR") || authority.getAuthority().equals("REGISTERED_USER") || authority.getAuthority().contains(domain);
    }

    public GrantedAuthority map(GrantedAuthority authority) {
        // Removes only the first occurrence: GREEK_MANAGER becomes MANAGER and X_GREEK_Y becomes
        // X_Y. The marker has no regex metacharacters, so replaceFirst treats it literally.
        return new SimpleGrantedAuthority(authority.getAuthority().replaceFirst(domain, ""));
    }
}
