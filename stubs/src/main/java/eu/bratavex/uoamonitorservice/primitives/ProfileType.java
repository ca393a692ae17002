// Stand-in for the eu.bratavex.uoamonitorservice library, which can't be had here.
package eu.bratavex.uoamonitorservice.primitives;

public enum ProfileType {
    COUNTRY, ORGANIZATION
}
