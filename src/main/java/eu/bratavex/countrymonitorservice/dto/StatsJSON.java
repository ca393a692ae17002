/*
 * Jackson model of one stats query: the root holds series, each series holds one query, and each
 * query holds an entity, select fields, filter groups and a limit. The getters hand back the live
 * lists, so callers add select fields and filter groups in place and then serialize the same
 * object. Fields with neither getter nor setter, such as aggregate, still round-trip through the
 * field visibility.
 */
package eu.bratavex.countrymonitorservice.dto;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;

import java.util.ArrayList;
import java.util.List;

/**
 * A stats query as the configured urls hold it. Jackson reads and writes every field, so nothing
 * is lost on the way back; the lists start empty, so that filters and fields can be added.
 */
@JsonAutoDetect(fieldVisibility = Visibility.ANY)
public class StatsJSON {
    /**
     * One entry per series; a response's data holds one list of rows for each series.
     */
    private List<Series> series = new ArrayList<>();

    public List<Series> getSeries() {
        return series;
    }

    @JsonAutoDetect(fieldVisibility = Visibility.ANY)
    public static class Series {
        private Query query;

        public Query getQuery() {
            return query;
        }
    }

    @JsonAutoDetect(fieldVisibility = Visibility.ANY)
    public static class Query {
        private String entity;
        private List<SelectField> select = new ArrayList<>();
        private List<FilterGroup> filters = new ArrayList<>();
        /**
         * Kept as text, so a limit of two is set and sent as "2", not 2.
         */
        private String limit;

        public String getEntity() {
            return entity;
        }

        public List<SelectField> getSelect() {
            return select;
        }

        public List<FilterGroup> getFilters() {
            return filters;
        }

        public void setLimit(String limit) {
            this.limit = limit;
        }
    }

    @JsonAutoDetect(fieldVisibility = Visibility.ANY)
    public static class SelectField {
        private String field;
        private String aggregate;

        public void setField(String field) {
            this.field = field;
        }
    }

    /**
     * Filters joined by op, AND or OR.
     */
    @JsonAutoDetect(fieldVisibility = Visibility.ANY)
    public static class FilterGroup {
        private List<GroupFilter> groupFilters = new ArrayList<>();
        /**
         * Has no default, so a group built without setOp is written with a null op.
         */
        private String op;

        public List<GroupFilter> getGroupFilters() {
            return groupFilters;
        }

        public void setOp(String op) {
            this.op = op;
        }
    }

    @JsonAutoDetect(fieldVisibility = Visibility.ANY)
    public static class GroupFilter {
        private String field;
        private String type;
        /**
         * Values are strings even for numbers, so a year goes in as "2024".
         */
        private List<String> values = new ArrayList<>();

        public void setField(String field) {
            this.field = field;
        }

        public void setType(String type) {
            this.type = type;
        }

        public List<String> getValues() {
            return values;
        }
    }
}
