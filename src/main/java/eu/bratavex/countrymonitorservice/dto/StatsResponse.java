package eu.bratavex.countrymonitorservice.dto;

import java.util.List;

/**
 * The stats API's answer: per series, its rows, and per row, its columns.
 */
public class StatsResponse {
    private List<List<List<String>>> data;

    public List<List<List<String>>> getData() {
        return data;
    }

    public void setData(List<List<List<String>>> data) {
        this.data = data;
    }
}
