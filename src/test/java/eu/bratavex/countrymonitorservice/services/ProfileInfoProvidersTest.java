/*
 * Posts profiles to /profiles/info and checks both the figures placed in each profile's info and
 * the queries the stats API received. The mock answers any request under the configured host and
 * records the decoded query JSON in queriesSent. It picks its canned data by how many series the
 * query has, so each test gives one answer for one-series queries and one for the rest.
 */
package eu.bratavex.countrymonitorservice.services;

import static org.assertj.core.api.Assertions.assertThat;
import static org.hamcrest.Matchers.startsWith;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.requestTo;
import static org.springframework.test.web.client.response.MockRestResponseCreators.withSuccess;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import eu.bratavex.countrymonitorservice.configuration.StatsConfig;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.client.AutoConfigureMockRestServiceServer;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.test.web.client.ExpectedCount;
import org.springframework.test.web.client.MockRestServiceServer;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;

/**
 * Both providers, through the monitor service's POST /profiles/info, with the stats API mocked.
 */
@SpringBootTest
@AutoConfigureMockMvc
@AutoConfigureMockRestServiceServer
class ProfileInfoProvidersTest {
    private final MockMvc mockMvc;
    private final MockRestServiceServer statsApi;
    private final ObjectMapper objectMapper;
    private final StatsConfig config;
    /**
     * An instance field, so the fresh instance JUnit makes for each test starts it empty.
     */
    private final List<JsonNode> queriesSent = new ArrayList<>();

    @Autowired
    ProfileInfoProvidersTest(MockMvc mockMvc, MockRestServiceServer statsApi, ObjectMapper objectMapper, StatsConfig config) {
        this.mockMvc = mockMvc;
        this.statsApi = statsApi;
        this.objectMapper = objectMapper;
        this.config = config;
    }

    @Test
    void fillsNonDefaultCountryProfilesWithOneFigurePerKey() throws Exception {
        provide("", "[{'type':'COUNTRY','index_id':'GR','default':true},{'type':'COUNTRY','index_id':'GR'}]",
                "[[['5']]]", "[[['3']],[['5']]]")
                .andExpect(jsonPath("$[0].info").doesNotExist())
                .andExpect(jsonPath("$[1].info.publications").value(5))
                .andExpect(jsonPath("$[1].info['open-access-share']").value(0.6));
        // Decodes each configured url back to JSON; JsonNode equality ignores key order and
        // spacing, so queries are compared by content.
        List<JsonNode> configured = new ArrayList<>();
        for (String url : config.getUrls().values())
            configured.add(objectMapper.readTree(URLDecoder.decode(url, StandardCharsets.UTF_8)));
        // Counts must match too, so the filled profile sent each configured query once, unchanged,
        // and the default profile sent none.
        assertThat(queriesSent).containsExactlyInAnyOrderElementsOf(configured);
    }

    @Test
    void fillsOrganizationProfilesWithTheirOwnRowsUnderTheRequestFilters() throws Exception {
        provide("?result.year=2024", "[{'type':'ORGANIZATION','index_id':'org1'},{'type':'ORGANIZATION','index_id':'org2'}]",
                "[[['3','org1'],['2','org2']]]", "[[['2','org1'],['1','org2']],[['3','org1'],['2','org2']]]")
                .andExpect(jsonPath("$[0].info.publications").value(3))
                .andExpect(jsonPath("$[0].info['open-access-share']").value(0.67))
                .andExpect(jsonPath("$[1].info.publications").value(2))
                .andExpect(jsonPath("$[1].info['open-access-share']").value(0.5));
        // The organizations become one OR group of single-value filters, and the year parameter
        // becomes one AND group.
        JsonNode organizations = json("{'op':'OR','groupFilters':[{'field':'result.organization.id','type':'=','values':['org1']},"
                + "{'field':'result.organization.id','type':'=','values':['org2']}]}");
        JsonNode year = json("{'op':'AND','groupFilters':[{'field':'result.year','type':'=','values':['2024']}]}");
        // Three query nodes in all, counted across series by findValues, so the organizations are
        // queried together rather than once each.
        assertThat(queriesSent.stream().flatMap(query -> query.findValues("query").stream())).hasSize(3).allSatisfy(query -> {
            assertThat(query.at("/select/1/field").asText()).isEqualTo("result.organization.id");
            // The limit is "2" here, with two organizations posted.
            assertThat(query.get("limit").asText()).isEqualTo("2");
            // The query's own filter group comes first, and the two added groups follow it in this
            // order.
            assertThat(query.get("filters")).hasSize(3).endsWith(organizations, year);
        });
    }

    /**
     * Posts the profiles and answers each stats query with the data given for its number of
     * series, keeping the queries sent. Single quotes stand for double ones.
     */
    private ResultActions provide(String parameters, String profiles, String oneSeries, String twoSeries) throws Exception {
        // manyTimes with a host prefix lets one expectation answer every stats request, however
        // many come.
        statsApi.expect(ExpectedCount.manyTimes(), requestTo(startsWith(config.getHost()))).andRespond(request -> {
            // URI.getQuery returns the query decoded, so the text after json= parses directly as
            // JSON.
            JsonNode query = objectMapper.readTree(request.getURI().getQuery().substring("json=".length()));
            queriesSent.add(query);
            // Any query without exactly one series gets the two-series data.
            String data = query.get("series").size() == 1 ? oneSeries : twoSeries;
            // Built inline because the answer depends on the request; the data is wrapped as the
            // body's data field.
            return withSuccess(json("{'data':" + data + "}").toString(), MediaType.APPLICATION_JSON).createResponse(request);
        });
        return mockMvc.perform(post("/profiles/info" + parameters).contentType(MediaType.APPLICATION_JSON).content(json(profiles).toString()));
    }

    private JsonNode json(String singleQuoted) throws JsonProcessingException {
        // Every single quote is replaced, so these strings cannot hold a literal apostrophe.
        return objectMapper.readTree(singleQuoted.replace('\'', '"'));
    }
}
