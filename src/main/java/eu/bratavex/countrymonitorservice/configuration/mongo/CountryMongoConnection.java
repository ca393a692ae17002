/*
 * Builds a separate set of MongoDB beans, each named with a country prefix, and binds the
 * repositories in the dao package to the template among them. The client is created first from the
 * shared MongoConfig host, port and optional credentials. The database factory and the template
 * are each built from that client and the same database name. The mapping converter is built from
 * the factory and its own mapping context. Qualifiers on the parameters tie each bean to this set
 * rather than to any other bean of the same type.
 */
package eu.bratavex.countrymonitorservice.configuration.mongo;

import com.mongodb.MongoClientSettings;
import com.mongodb.MongoCredential;
import com.mongodb.ServerAddress;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;

import eu.bratavex.uoamonitorservice.configuration.properties.MongoConfig;

import java.util.Collections;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.mongodb.MongoDatabaseFactory;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.SimpleMongoClientDatabaseFactory;
import org.springframework.data.mongodb.core.convert.DbRefResolver;
import org.springframework.data.mongodb.core.convert.DefaultDbRefResolver;
import org.springframework.data.mongodb.core.convert.MappingMongoConverter;
import org.springframework.data.mongodb.core.mapping.MongoMappingContext;
import org.springframework.data.mongodb.repository.config.EnableMongoRepositories;

@Configuration
@EnableMongoRepositories(basePackages = "eu.bratavex.countrymonitorservice.dao", mongoTemplateRef = "countryTemplate")
public class CountryMongoConnection {
    private final MongoConfig mongoConfig;

    @Autowired
    public CountryMongoConnection(MongoConfig mongoConfig) {
        this.mongoConfig = mongoConfig;
    }

    @Bean(name = "countryDatabaseFactory")
    public MongoDatabaseFactory databaseFactory(@Qualifier("countryClient") MongoClient mongoClient) {
        return new SimpleMongoClientDatabaseFactory(mongoClient, mongoConfig.getDatabase());
    }

    @Bean(name = "countryMappingContext")
    public MongoMappingContext mongoMappingContext() {
        return new MongoMappingContext();
    }

    @Bean(name = "countryMappingConverter")
    public MappingMongoConverter mappingMongoConverter(@Qualifier("countryDatabaseFactory") MongoDatabaseFactory factory, @Qualifier("countryMappingContext") MongoMappingContext context) {
        DbRefResolver dbRefResolver = new DefaultDbRefResolver(factory);
        return new MappingMongoConverter(dbRefResolver, context);
    }

    @Bean(name = "countryTemplate")
    public MongoTemplate getMongoTemplate(@Qualifier("countryClient") MongoClient mongoClient) {
        return new MongoTemplate(mongoClient, mongoConfig.getDatabase());
    }

    @Bean(name = "countryClient")
    public MongoClient getMongoClient() {
        // Connects to exactly one server, given by the configured host and port.
        MongoClientSettings.Builder builder = MongoClientSettings.builder()
                .applyToClusterSettings(clusterSettings -> clusterSettings.hosts(Collections.singletonList(
                        new ServerAddress(mongoConfig.getHost(), mongoConfig.getPort())
                )));

        // Credentials are added only when both username and password are set; otherwise the client
        // connects without them. The configured database also serves as the authentication source.
        if (mongoConfig.getUsername() != null && mongoConfig.getPassword() != null) {
            MongoCredential credential = MongoCredential.createCredential(
                    mongoConfig.getUsername(),
                    mongoConfig.getDatabase(),
                    mongoConfig.getPassword().toCharArray()
            );
            builder.credential(credential);
        }

        return MongoClients.create(builder.build());
    }
}
