// Stand-in for the eu.bratavex.authentication library's sign-in service, which can't be had here:
// callers sign in with HTTP Basic against the users listed as
// authentication.users.NAME=PASSWORD,ENTITLEMENT,...
package eu.bratavex.authentication.configuration;

import eu.bratavex.authentication.security.OpenAIREAuthoritiesMapper;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.ObjectProvider;
import org.springframework.boot.context.properties.bind.Bindable;
import org.springframework.boot.context.properties.bind.Binder;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.Environment;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.config.Customizer;
import org.springframework.security.config.annotation.method.configuration.EnableMethodSecurity;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.configurers.AbstractHttpConfigurer;
import org.springframework.security.oauth2.core.oidc.OidcIdToken;
import org.springframework.security.oauth2.core.oidc.user.DefaultOidcUser;
import org.springframework.security.oauth2.core.oidc.user.OidcUser;
import org.springframework.security.web.SecurityFilterChain;

/**
 * Every request is let through at the URL level; @PreAuthorize on the endpoints decides. It also
 * brings in the admin-tools and authorization stand-ins.
 */
@Configuration
@EnableMethodSecurity
@ComponentScan({"eu.bratavex.uoaadmintoolslibrary", "eu.bratavex.uoaauthorizationlibrary"})
public class AuthenticationConfiguration {

    @Bean
    public SecurityFilterChain securityFilterChain(HttpSecurity http, AuthenticationManager authenticationManager) throws Exception {
        return http.csrf(AbstractHttpConfigurer::disable)
                .authorizeHttpRequests(requests -> requests.anyRequest().permitAll())
                .authenticationManager(authenticationManager)
                .httpBasic(Customizer.withDefaults())
                .build();
    }

    /**
     * Signs a listed user in as an OidcUser whose subject is the name and whose
     * eduperson_entitlement claim lists the entitlements. The authorities are those that the
     * OpenAIREAuthoritiesMapper bean maps, or a plain OpenAIREAuthoritiesMapper when there is none.
     */
    @Bean
    public AuthenticationManager authenticationManager(Environment environment, ObjectProvider<OpenAIREAuthoritiesMapper> mappers) {
        Map<String, String> users = Binder.get(environment)
                .bind("authentication.users", Bindable.mapOf(String.class, String.class)).orElse(Map.of());
        OpenAIREAuthoritiesMapper mapper = mappers.getIfAvailable(OpenAIREAuthoritiesMapper::new);
        return authentication -> {
            String name = authentication.getName();
            List<String> user = users.containsKey(name) ? Arrays.asList(users.get(name).split(",")) : List.of();
            if (user.isEmpty() || !user.get(0).equals(authentication.getCredentials()))
                throw new BadCredentialsException("Bad credentials");
            OidcUser oidcUser = new DefaultOidcUser(List.of(), new OidcIdToken(name, null, null,
                    Map.of("sub", name, "eduperson_entitlement", user.subList(1, user.size()))));
            return UsernamePasswordAuthenticationToken.authenticated(oidcUser, null, mapper.mapAuthorities(oidcUser));
        };
    }
}
