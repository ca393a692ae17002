/*
 * Runs the application against an in-memory MongoDB server and checks the profile endpoints. A
 * caller who saves twice keeps one profile with one id. The stored AAI id is the signed-in name,
 * not the one in the body. A caller with no profile gets 404.
 */
package eu.bratavex.countrymonitorservice.controllers;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.httpBasic;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.jayway.jsonpath.JsonPath;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

import eu.bratavex.countrymonitorservice.dao.UserProfileDAO;

import java.net.InetSocketAddress;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;

@SpringBootTest
@AutoConfigureMockMvc
class UserProfileControllerTest {
    /**
     * Static, so the static property source can bind it before the Spring context starts; it lives
     * for the whole class.
     */
    private static final MongoServer mongoServer = new MongoServer(new MemoryBackend());

    private final MockMvc mockMvc;
    private final UserProfileDAO dao;

    @Autowired
    UserProfileControllerTest(MockMvc mockMvc, UserProfileDAO dao) {
        this.mockMvc = mockMvc;
        this.dao = dao;
    }

    // Points the service at a mongo-java-server on a free port
    @DynamicPropertySource
    static void mongoProperties(DynamicPropertyRegistry registry) {
        InetSocketAddress address = mongoServer.bind();
        // Method references, so the registry reads the host and port from the bound address when
        // the context asks for them.
        registry.add("monitorservice.mongodb.host", address::getHostString);
        registry.add("monitorservice.mongodb.port", address::getPort);
    }

    @AfterAll
    static void stopMongoServer() {
        // Stops the server after every test in the class has run, which drops its in-memory data.
        mongoServer.shutdownNow();
    }

    @Test
    void savesUpdatesAndReadsTheCallersOwnProfile() throws Exception {
        // The first save creates the profile, and its id is kept for the checks below.
        String id = JsonPath.read(save().andReturn().getResponse().getContentAsString(), "$.id");
        // Saving again must return the same id, so the second save updates the profile rather than
        // inserting a new one.
        save().andExpect(jsonPath("$.id").value(id));
        // Exactly one document remains, and it holds the signed-in name "user" rather than
        // "someone-else" from the body.
        assertThat(dao.findAll()).singleElement().satisfies(profile -> assertThat(profile.getAaiId()).isEqualTo("user"));
        mockMvc.perform(get("/user").with(httpBasic("user", "user")))
                .andExpect(jsonPath("$.id").value(id))
                .andExpect(jsonPath("$.aaiId").value("user"));
        // The admin signs in but has saved nothing, so reading its profile answers 404.
        mockMvc.perform(get("/user").with(httpBasic("admin", "admin"))).andExpect(status().isNotFound());
    }

    private ResultActions save() throws Exception {
        return mockMvc.perform(post("/user/save").with(httpBasic("user", "user"))
                        .contentType(MediaType.APPLICATION_JSON).content("{\"aaiId\":\"someone-else\"}"))
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.aaiId").value("user"));
    }
}
