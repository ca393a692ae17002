// Stand-in for the eu.bratavex.authentication library, which can't be had here.
package eu.bratavex.authentication.security;

import java.util.Collection;
import java.util.List;
import java.util.Optional;

import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.oauth2.core.oidc.user.OidcUser;

public class OpenAIREAuthoritiesMapper {
    /**
     * One authority per value of the user's eduperson_entitlement claim; none when it is absent.
     */
    public Collection<? extends GrantedAuthority> mapAuthorities(OidcUser oidcUser) {
        return Optional.ofNullable(oidcUser.getClaimAsStringList("eduperson_entitlement")).orElse(List.of())
                .stream().map(SimpleGrantedAuthority::new).toList();
    }
}
