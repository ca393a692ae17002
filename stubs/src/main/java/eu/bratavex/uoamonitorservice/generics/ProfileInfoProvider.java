// Stand-in for the eu.bratavex.uoamonitorservice library, which can't be had here.
package eu.bratavex.uoamonitorservice.generics;

import java.util.List;

/**
 * Adds information to profiles; the monitor service hands its profiles to every such bean.
 */
public interface ProfileInfoProvider {
    List<? extends ProfileGeneric<?>> provide(List<? extends ProfileGeneric<?>> profiles);
}
