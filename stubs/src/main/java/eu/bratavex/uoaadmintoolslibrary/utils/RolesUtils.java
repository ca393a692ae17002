// Stand-in for the eu.bratavex.uoaadmintoolslibrary library, which can't be had here.
package eu.bratavex.uoaadmintoolslibrary.utils;

import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Component;

@Component
public class RolesUtils {
    /**
     * The signed-in caller's AAI id: the name of the principal.
     */
    public String getAaiId() {
        return SecurityContextHolder.getContext().getAuthentication().getName();
    }
}
