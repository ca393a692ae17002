// Stand-in for the eu.bratavex.uoamonitorservice library, which can't be had here.
package eu.bratavex.uoamonitorservice.configuration.properties;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * The MongoDB server to connect to. Username and password are optional.
 */
@ConfigurationProperties("monitorservice.mongodb")
public class MongoConfig {
    private String host;
    private int port;
    private String database;
    private String username;
    private String password;

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getDatabase() {
        return database;
    }

    public void setDatabase(String database) {
        this.database = database;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
