/*
 * Sends stats queries to the configured stats host, parses the responses and turns each one into a
 * single number placed in a profile's info map. Callers pass a map they own. fetchStats adds a
 * parsed response under its key only on success, and setStats then reads every entry of that map,
 * optionally keeping only the rows for one organization id.
 */
package eu.bratavex.countrymonitorservice.services;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import eu.bratavex.countrymonitorservice.configuration.StatsConfig;
import eu.bratavex.countrymonitorservice.dto.StatsResponse;
import eu.bratavex.uoamonitorservice.generics.ProfileGeneric;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Stream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.boot.web.client.RestTemplateBuilder;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

@Service
public class StatsService {

    private static final Logger log = LogManager.getLogger(StatsService.class);

    private final StatsConfig config;
    private final RestTemplate restTemplate;
    private final ObjectMapper objectMapper;

    public StatsService(StatsConfig config, RestTemplateBuilder builder, ObjectMapper objectMapper) {
        this.config = config;
        this.restTemplate = builder.build();
        this.objectMapper = objectMapper;
    }

    public void fetchStats(Map<String, StatsResponse> statsByKey, String key, String encodedJson) {
        // A null query, as returned by a failed query builder, is skipped, and an HTTP or parse
        // failure is logged. In each of these cases the key stays absent from the map.
        if (encodedJson != null) {
            try {
                String response = fetchFromStatsApi(encodedJson);
                if (response != null)
                    statsByKey.put(key, objectMapper.readValue(response, StatsResponse.class));
            } catch (JsonProcessingException e) {
                log.error("Failed to parse StatsResponse for key '{}': {}", key, e.getMessage());
            }
        }
    }

    private String fetchFromStatsApi(String encodedJson) {
        try {
            // The query is decoded before it is appended to the host and is then encoded again by
            // the builder, so the stored URL encoding is not encoded twice.
            URI uri = UriComponentsBuilder
                    .fromUriString(config.getHost() + URLDecoder.decode(encodedJson, StandardCharsets.UTF_8))
                    .build().encode().toUri();
            return restTemplate.getForObject(uri, String.class);
        } catch (Exception e) {
            log.error("Failed to fetch stats from API: {}", e.getMessage());
            return null;
        }
    }

    public void setStats(Map<String, StatsResponse> statsByKey, ProfileGeneric<?> profile) {
        setStats(statsByKey, profile, null);
    }

    public void setStats(Map<String, StatsResponse> statsByKey, ProfileGeneric<?> profile, String filter) {
        Map<String, Object> info = new HashMap<>();
        // Each key's value in the info map is the number computed from its response; with a
        // filter, only that organization's rows count.
        statsByKey.forEach((key, response) -> info.put(key, getNumber(response, filter)));
        // With no responses, the profile is left as it is, and a null info map stays null.
        if (info.isEmpty()) return;
        // Existing info entries under the same keys are overwritten.
        if (profile.getInfo() == null) profile.setInfo(new HashMap<>());
        profile.getInfo().putAll(info);
    }

    private BigDecimal getNumber(StatsResponse response, String filter) {
        List<List<List<String>>> data = response.getData();
        // Null series are dropped before the empty-row check, so they take no position: with the
        // series null, A and B, A gives the first value.
        if (data == null || data.isEmpty())
            return BigDecimal.ZERO;
        // Rows from all series are flattened. With a filter, only rows whose second column equals
        // it are kept. A series left without rows, like a non-numeric first column, counts as zero.
        List<BigDecimal> values = data.stream()
                .filter(Objects::nonNull)
                .map(series -> series.stream()
                        .filter(item -> filter == null || filter.equals(item.get(1)))
                        .toList())
                .flatMap(rows -> rows.isEmpty() ? Stream.of(List.of("0")) : rows.stream())
                .map(item -> item.get(0))
                .map(value -> {
                    // Any unparsable value, including null, becomes zero. For example, with filter
                    // "x", the series [["10","x"]] and [["40","x"]] give the values 10 and 40, so
                    // the result is 0.25.
                    try {
                        return new BigDecimal(value);
                    } catch (Exception e) {
                        return BigDecimal.ZERO;
                    }
                })
                .toList();

        if (values.isEmpty()) return BigDecimal.ZERO;
        // With two or more values, the first is divided by the second and rounded half up to two
        // places; for example, 1 and 3 give 0.33. When the second is zero, at any scale such as
        // 0.0, the result is zero. Values past the second are ignored, and a single value is
        // returned as is.
        if (values.size() > 1) {
            if (values.get(1).signum() != 0)
                return values.get(0).divide(values.get(1), 2, RoundingMode.HALF_UP);
            else
                return BigDecimal.ZERO;
        } else
            return values.get(0);
    }
}
