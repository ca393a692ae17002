// Stand-in for the eu.bratavex.uoamonitorservice library, which can't be had here.
package eu.bratavex.uoamonitorservice.service;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class IndicatorFilterService {
    private final ObjectMapper objectMapper;

    @Autowired
    public IndicatorFilterService(ObjectMapper objectMapper) {
        this.objectMapper = objectMapper;
    }

    public record FilteredChart(String chartObjectJson) {
    }

    /**
     * Adds to every series' query one AND group with one "=" filter per entry, and keeps the rest
     * of the JSON as it is.
     */
    public FilteredChart applyFilters(String json, Map<String, Object> filters) throws JsonProcessingException {
        ObjectNode root = (ObjectNode) objectMapper.readTree(json);
        root.withArray("series").forEach(series -> {
            ObjectNode group = ((ObjectNode) series.get("query")).withArray("filters").addObject();
            ArrayNode groupFilters = group.putArray("groupFilters");
            filters.forEach((field, value) -> groupFilters.addObject().put("field", field).put("type", "=")
                    .putArray("values").add(String.valueOf(value)));
            group.put("op", "AND");
        });
        return new FilteredChart(objectMapper.writeValueAsString(root));
    }
}
