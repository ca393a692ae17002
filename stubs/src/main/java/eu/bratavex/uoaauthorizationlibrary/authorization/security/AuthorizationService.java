// Stand-in for the eu.bratavex.uoaauthorizationlibrary library, which can't be had here.
package eu.bratavex.uoaauthorizationlibrary.authorization.security;

import org.springframework.stereotype.Component;

/**
 * Names the authorities that @PreAuthorize expressions read as @AuthorizationService.NAME.
 */
@Component("AuthorizationService")
public class AuthorizationService {
    public static final String PORTAL_ADMIN = "PORTAL_ADMINISTRATOR";
}
