/*
 * Fills the info map of every non-default country profile with numbers from the configured stats
 * queries. For each query key, it rewrites the stored URL-encoded query with the request's
 * indicator filters and sends it through StatsService. The parsed response is kept in a map local
 * to the call, and the same numbers are then copied onto each matching country profile.
 */
package eu.bratavex.countrymonitorservice.services;

import eu.bratavex.countrymonitorservice.configuration.StatsConfig;
import eu.bratavex.countrymonitorservice.dto.StatsResponse;
import eu.bratavex.uoamonitorservice.generics.ProfileGeneric;
import eu.bratavex.uoamonitorservice.generics.ProfileInfoProvider;
import eu.bratavex.uoamonitorservice.primitives.ProfileType;
import eu.bratavex.uoamonitorservice.service.IndicatorFilterService;
import eu.bratavex.uoamonitorservice.service.IndicatorResolveContext;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class NationalInfoProvider implements ProfileInfoProvider {
    private static final Logger log = LogManager.getLogger(NationalInfoProvider.class);

    private final StatsConfig config;
    private final IndicatorFilterService filterService;
    private final IndicatorResolveContext resolveContext;
    private final StatsService service;

    @Autowired
    public NationalInfoProvider(StatsConfig config, IndicatorFilterService filterService, IndicatorResolveContext resolveContext, StatsService service) {
        this.config = config;
        this.filterService = filterService;
        this.resolveContext = resolveContext;
        this.service = service;
    }

    @Override
    public List<? extends ProfileGeneric<?>> provide(List<? extends ProfileGeneric<?>> profiles) {
        Map<String, StatsResponse> statsByKey = new HashMap<>();

        profiles.forEach(profile -> {
            if (!profile.isDefault() && profile.getType().equals(ProfileType.COUNTRY)) {
                config.getUrls().forEach((key, encodedPath) -> {
                    // A key is skipped once it has a response. A key whose fetch or parse failed
                    // stays absent and is tried again for the next country profile.
                    if (statsByKey.get(key) == null)
                        service.fetchStats(statsByKey, key, buildFilteredQuery(encodedPath));
                });
                // The queries do not depend on the profile, so every country profile receives the
                // same values; no filter is passed, so rows are not matched against an id.
                service.setStats(statsByKey, profile);
            }
        });

        return profiles;
    }

    private String buildFilteredQuery(String encodedPath) {
        try {
            String json = URLDecoder.decode(encodedPath, StandardCharsets.UTF_8);
            Map<String, Object> filters = resolveContext.getFilters();
            // With no active filters, the decoded query is re-encoded unchanged.
            if (!filters.isEmpty())
                json = filterService.applyFilters(json, filters).chartObjectJson();
            return URLEncoder.encode(json, StandardCharsets.UTF_8);
        } catch (Exception e) {
            log.error("Failed to build org-filtered query for path: {}", e.getMessage());
            // A null query makes fetchStats skip this key.
            return null;
        }
    }
}
