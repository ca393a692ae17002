/*
 * Tests StatsService alone, without a Spring context. The service gets a RestTemplateBuilder whose
 * customizer binds the built template to a mock server. Each fetch queues one canned answer and
 * calls fetchStats, and setStats then turns the collected responses into figures on a bare
 * profile.
 */
package eu.bratavex.countrymonitorservice.services;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.requestTo;
import static org.springframework.test.web.client.response.MockRestResponseCreators.withServerError;
import static org.springframework.test.web.client.response.MockRestResponseCreators.withSuccess;

import com.fasterxml.jackson.databind.ObjectMapper;

import eu.bratavex.countrymonitorservice.configuration.StatsConfig;
import eu.bratavex.countrymonitorservice.dto.StatsResponse;
import eu.bratavex.uoamonitorservice.generics.ProfileGeneric;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.boot.test.web.client.MockServerRestTemplateCustomizer;
import org.springframework.boot.web.client.RestTemplateBuilder;
import org.springframework.http.MediaType;
import org.springframework.test.web.client.MockRestServiceServer;
import org.springframework.test.web.client.ResponseCreator;

class StatsServiceTest {
    private final MockServerRestTemplateCustomizer customizer = new MockServerRestTemplateCustomizer();
    private final StatsService service;
    private final MockRestServiceServer statsApi;
    private final Map<String, StatsResponse> statsByKey = new HashMap<>();

    StatsServiceTest() {
        StatsConfig config = new StatsConfig();
        config.setHost("http://stats/?json=");
        service = new StatsService(config, new RestTemplateBuilder(customizer), new ObjectMapper());
        // getServer works only once a RestTemplate has been built through the builder, so this
        // line must follow the service's creation.
        statsApi = customizer.getServer();
    }

    @Test
    void turnsEachResponseIntoOneFigure() {
        // 1 over 8 is 0.125, which must come out as 0.13, so a half rounds up at two places.
        fetch("ratio", "[[['1']],[['8']]]");
        fetch("zeroDivisor", "[[['5']],[['0.0']]]");
        fetch("notANumber", "[[['n/a']]]");
        fetch("empty", "[]");
        ProfileGeneric<?> profile = new ProfileGeneric<>();
        service.setStats(statsByKey, profile);
        // BigDecimal equality checks scale, so these cases must give exactly ZERO, while the next
        // test expects 0.00.
        assertThat(profile.getInfo()).containsExactlyInAnyOrderEntriesOf(Map.of("ratio", new BigDecimal("0.13"),
                "zeroDivisor", BigDecimal.ZERO, "notANumber", BigDecimal.ZERO, "empty", BigDecimal.ZERO));
    }

    @Test
    void countsASeriesWithoutTheFilteredRowAsZero() {
        // When filtering on org2, the first series has no org2 row and counts as 0, and the second
        // gives 3, so the share is 0 over 3, or 0.00.
        fetch("share", "[[['1','org1']],[['3','org2'],['4','org1']]]");
        ProfileGeneric<?> profile = new ProfileGeneric<>();
        service.setStats(statsByKey, profile, "org2");
        assertThat(profile.getInfo()).containsEntry("share", new BigDecimal("0.00"));
    }

    @Test
    void leavesAFailedFetchOut() {
        // The failed fetch does not throw, and its key is left out of info rather than set to
        // zero.
        fetch("failed", withServerError());
        fetch("answered", "[[['2']]]");
        ProfileGeneric<?> profile = new ProfileGeneric<>();
        service.setStats(statsByKey, profile);
        assertThat(profile.getInfo()).containsOnlyKeys("answered");
    }

    // Single quotes in data stand for double ones
    private void fetch(String key, String data) {
        fetch(key, withSuccess("{\"data\":" + data.replace('\'', '"') + "}", MediaType.APPLICATION_JSON));
    }

    private void fetch(String key, ResponseCreator response) {
        statsApi.expect(requestTo("http://stats/?json=" + key)).andRespond(response);
        service.fetchStats(statsByKey, key, key);
        // Clears the expectation so that the next fetch can set its own.
        statsApi.reset();
    }
}
