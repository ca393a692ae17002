/*
 * Fills the info map of non-default organization profiles with per-organization stats. Each
 * configured query is decoded, parsed into StatsJSON and rewritten so that every series also
 * selects the organization id and is restricted to the index ids of all profiles in the list.
 * After the request's indicator filters are applied, the query is re-encoded and sent once through
 * StatsService. The shared response then serves each organization profile, with StatsService
 * keeping only the rows whose second column equals that profile's index id.
 */
package eu.bratavex.countrymonitorservice.services;

import com.fasterxml.jackson.databind.ObjectMapper;

import eu.bratavex.countrymonitorservice.configuration.StatsConfig;
import eu.bratavex.countrymonitorservice.dto.StatsJSON;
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
public class OrganizationInfoProvider implements ProfileInfoProvider {

    private static final Logger log = LogManager.getLogger(OrganizationInfoProvider.class);

    /**
     * Gives the table prefix of the organization id field for each series entity; an entity not
     * listed is used as its own prefix. For example, indi_impact_measures yields
     * indi_impact_measures.result.organization.id.
     */
    private static final Map<String, String> ENTITY_ORG_TABLE = Map.of(
            "result", "result",
            "project", "project",
            "indi_impact_measures", "indi_impact_measures.result"
    );

    private final StatsConfig config;
    private final StatsService service;
    private final ObjectMapper objectMapper;
    private final IndicatorFilterService filterService;
    private final IndicatorResolveContext resolveContext;

    @Autowired
    public OrganizationInfoProvider(StatsConfig config, StatsService service, ObjectMapper objectMapper, IndicatorFilterService filterService, IndicatorResolveContext resolveContext) {
        this.config = config;
        this.service = service;
        this.objectMapper = objectMapper;
        this.filterService = filterService;
        this.resolveContext = resolveContext;
    }

    @Override
    public List<? extends ProfileGeneric<?>> provide(List<? extends ProfileGeneric<?>> profiles) {
        Map<String, StatsResponse> statsByKey = new HashMap<>();
        profiles.forEach(profile -> {
            if (!profile.isDefault() && profile.getType().equals(ProfileType.ORGANIZATION)) {
                config.getUrls().forEach((key, encodedPath) -> {
                    if (statsByKey.get(key) == null)
                        service.fetchStats(statsByKey, key, buildFilteredQuery(encodedPath, profiles));
                });
                service.setStats(statsByKey, profile, profile.getIndex_id());
            }
        });
        return profiles;
    }

    private String buildFilteredQuery(String encodedPath, List<? extends ProfileGeneric<?>> profiles) {
        try {
            String decoded = URLDecoder.decode(encodedPath, StandardCharsets.UTF_8);
            StatsJSON statsJSON = objectMapper.readValue(decoded, StatsJSON.class);

            statsJSON.getSeries().forEach(series -> {
                String entity = series.getQuery().getEntity();
                String table = ENTITY_ORG_TABLE.getOrDefault(entity, entity);

                StatsJSON.SelectField orgIdSelect = new StatsJSON.SelectField();
                // The id column is appended after the series' existing select fields. It is
                // therefore the second column when the series selects one field, and the second
                // column is the one StatsService compares with the index id.
                orgIdSelect.setField(table + ".organization.id");
                series.getQuery().getSelect().add(orgIdSelect);

                StatsJSON.FilterGroup group = new StatsJSON.FilterGroup();
                group.setOp("OR");
                // Adds one equality filter per profile in the list, joined by OR; for three
                // profiles the group holds three filters on the id field.
                group.getGroupFilters().addAll(profiles.stream().map(p -> {
                    StatsJSON.GroupFilter filter = new StatsJSON.GroupFilter();
                    filter.setField(table + ".organization.id");
                    filter.setType("=");
                    filter.getValues().add(p.getIndex_id());
                    return filter;
                }).toList());

                series.getQuery().getFilters().add(group);
                // Limits rows to the profile count, for example "3" for three profiles, which
                // allows one row per organization.
                series.getQuery().setLimit(String.valueOf(profiles.size()));

            });

            String json = objectMapper.writeValueAsString(statsJSON);
            Map<String, Object> filters = resolveContext.getFilters();
            if (!filters.isEmpty())
                json = filterService.applyFilters(json, filters).chartObjectJson();
            return URLEncoder.encode(json, StandardCharsets.UTF_8);

        } catch (Exception e) {
            log.error("Failed to build org-filtered query for path: {}", e.getMessage());
            return null;
        }
    }
}
