// Stand-in for the eu.bratavex.uoamonitorservice library, which can't be had here.
package eu.bratavex.uoamonitorservice.service;

import java.util.HashMap;
import java.util.Map;

import org.springframework.stereotype.Component;
import org.springframework.web.context.annotation.RequestScope;

/**
 * The current request's indicator filters, from stats field to value.
 */
@Component
@RequestScope
public class IndicatorResolveContext {
    private final Map<String, Object> filters = new HashMap<>();

    public Map<String, Object> getFilters() {
        return filters;
    }
}
