// Stand-in for the eu.bratavex.uoamonitorservice library, which can't be had here.
package eu.bratavex.uoamonitorservice.generics;

import eu.bratavex.uoamonitorservice.primitives.ProfileType;

import java.util.Map;

/**
 * A monitored profile: its type, its id in the stats data, whether it is the default profile, and
 * the info map that the ProfileInfoProviders fill.
 */
public class ProfileGeneric<T> {
    private ProfileType type;
    private String index_id;
    private boolean defaultProfile;
    private Map<String, Object> info;

    public ProfileType getType() {
        return type;
    }

    public void setType(ProfileType type) {
        this.type = type;
    }

    public String getIndex_id() {
        return index_id;
    }

    public void setIndex_id(String index_id) {
        this.index_id = index_id;
    }

    public boolean isDefault() {
        return defaultProfile;
    }

    public void setDefault(boolean defaultProfile) {
        this.defaultProfile = defaultProfile;
    }

    public Map<String, Object> getInfo() {
        return info;
    }

    public void setInfo(Map<String, Object> info) {
        this.info = info;
    }
}
