// Stand-in servers for trying the service here: MongoDB (mongo-java-server's memory backend) on
// localhost:27017, and the stats API on localhost:8081, which answers from a data file.
package stubs;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

public class StandInServers {
    private static final ObjectMapper MAPPER = new ObjectMapper();

    /**
     * Takes the stats data file's path, stubs/stats-data.json by default, and serves until stopped.
     */
    public static void main(String[] args) throws Exception {
        Map<String, List<Map<String, String>>> data = MAPPER.readValue(
                new File(args.length > 0 ? args[0] : "stubs/stats-data.json"), new TypeReference<>() {
                });
        new MongoServer(new MemoryBackend()).bind("localhost", 27017);
        HttpServer stats = HttpServer.create(new InetSocketAddress("localhost", 8081), 0);
        stats.createContext("/stats", exchange -> answer(exchange, data));
        stats.start();
        Thread.currentThread().join();
    }

    /**
     * Answers GET ?json=QUERY with {"data": [...]}: per series of the query, its rows.
     */
    private static void answer(HttpExchange exchange, Map<String, List<Map<String, String>>> data) throws IOException {
        int status = 200;
        byte[] body;
        try {
            JsonNode query = MAPPER.readTree(exchange.getRequestURI().getQuery().replaceFirst("^json=", ""));
            body = MAPPER.writeValueAsBytes(Map.of("data",
                    stream(query.path("series")).map(series -> rows(series.path("query"), data)).toList()));
        } catch (Exception e) {
            status = 400;
            body = String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    /**
     * Keeps the entity's records that pass every filter group, groups them by the select fields
     * without aggregate, and gives one row per group: the group's count for a field with aggregate,
     * the group's value for the others. With no select field, one row: the count of all the kept
     * records. A limit above 0 cuts the rows.
     */
    private static List<List<String>> rows(JsonNode query, Map<String, List<Map<String, String>>> data) {
        List<Map<String, String>> kept = data.getOrDefault(query.path("entity").asText(), List.of()).stream()
                .filter(record -> stream(query.path("filters")).allMatch(group -> passes(record, group)))
                .toList();
        List<JsonNode> select = stream(query.path("select")).toList();
        List<String> keys = select.stream().filter(field -> !field.hasNonNull("aggregate"))
                .map(field -> field.path("field").asText()).toList();
        Map<List<String>, Long> groups = keys.isEmpty() ? Map.of(List.of(), (long) kept.size()) : kept.stream()
                .collect(Collectors.groupingBy(record -> keys.stream().map(key -> record.getOrDefault(key, "")).toList(),
                        LinkedHashMap::new, Collectors.counting()));
        int limit = query.path("limit").asInt(0);
        return groups.entrySet().stream().map(group -> {
            String count = String.valueOf(group.getValue());
            Iterator<String> values = group.getKey().iterator();
            List<String> row = select.stream().map(field -> field.hasNonNull("aggregate") ? count : values.next()).toList();
            return row.isEmpty() ? List.of(count) : row;
        }).limit(limit > 0 ? limit : Long.MAX_VALUE).toList();
    }

    /**
     * An AND group needs all of its filters to hold, an OR group any; an "=" filter holds when the
     * record's value is one of its values.
     */
    private static boolean passes(Map<String, String> record, JsonNode group) {
        Predicate<JsonNode> holds = filter -> "=".equals(filter.path("type").asText()) && stream(filter.path("values"))
                .anyMatch(value -> value.asText().equals(record.get(filter.path("field").asText())));
        Stream<JsonNode> filters = stream(group.path("groupFilters"));
        return "OR".equals(group.path("op").asText()) ? filters.anyMatch(holds) : filters.allMatch(holds);
    }

    private static Stream<JsonNode> stream(JsonNode array) {
        return StreamSupport.stream(array.spliterator(), false);
    }
}
