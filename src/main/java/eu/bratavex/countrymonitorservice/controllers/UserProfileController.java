/*
 * Lets an authenticated user save and read their own profile, keyed by the AAI id that RolesUtils
 * gives for the current caller rather than by anything in the request. Saving acts as an upsert:
 * the id of any stored profile with that AAI id is copied onto the incoming one, so the repository
 * overwrites it.
 */
package eu.bratavex.countrymonitorservice.controllers;

import eu.bratavex.countrymonitorservice.dao.UserProfileDAO;
import eu.bratavex.countrymonitorservice.entities.UserProfile;
import eu.bratavex.uoaadmintoolslibrary.utils.RolesUtils;
import eu.bratavex.uoaauthorizationlibrary.authorization.exceptions.http.NotFoundException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/user")
@PreAuthorize("isAuthenticated()")
public class UserProfileController {
    private final Logger log = LogManager.getLogger(this.getClass());

    private final RolesUtils rolesUtils;
    private final UserProfileDAO dao;

    @Autowired
    public UserProfileController(RolesUtils rolesUtils, UserProfileDAO dao) {
        this.rolesUtils = rolesUtils;
        this.dao = dao;
    }

    @RequestMapping(value = "/save", method = RequestMethod.POST)
    public ResponseEntity<UserProfile> saveUserProfile(@RequestBody UserProfile userProfile) {
        // Overwrites any AAI id sent in the body, so a caller only ever writes the profile tied to
        // their own id.
        userProfile.setAaiId(rolesUtils.getAaiId());
        // When a profile exists, its id replaces the body's id, so save updates that document
        // instead of inserting another one for the same AAI id.
        if (dao.findByAaiId(userProfile.getAaiId()).isPresent())
            userProfile.setId(dao.findByAaiId(userProfile.getAaiId()).get().getId());
        return ResponseEntity.ok(dao.save(userProfile));
    }

    @RequestMapping(value = "", method = RequestMethod.GET)
    public ResponseEntity<UserProfile> getUserProfile() {
        // Answers with a NotFoundException when the caller has no stored profile.
        return ResponseEntity.ok(dao.findByAaiId(rolesUtils.getAaiId()).orElseThrow(() -> new NotFoundException("No user profile found for: " + rolesUtils.getAaiId())));
    }

}
