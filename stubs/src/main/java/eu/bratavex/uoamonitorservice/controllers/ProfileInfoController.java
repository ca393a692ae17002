// Stand-in for the eu.bratavex.uoamonitorservice library, which can't be had here: the part of the
// monitor service that hands its profiles to the ProfileInfoProviders, and no more.
package eu.bratavex.uoamonitorservice.controllers;

import eu.bratavex.uoamonitorservice.generics.ProfileGeneric;
import eu.bratavex.uoamonitorservice.generics.ProfileInfoProvider;
import eu.bratavex.uoamonitorservice.service.IndicatorResolveContext;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class ProfileInfoController {
    private final List<ProfileInfoProvider> providers;
    private final IndicatorResolveContext resolveContext;

    @Autowired
    public ProfileInfoController(List<ProfileInfoProvider> providers, IndicatorResolveContext resolveContext) {
        this.providers = providers;
        this.resolveContext = resolveContext;
    }

    /**
     * Takes the query parameters as the request's indicator filters, and passes the profiles
     * through each provider in turn.
     */
    @RequestMapping(value = "/profiles/info", method = RequestMethod.POST)
    public List<? extends ProfileGeneric<?>> provide(@RequestBody List<ProfileGeneric<?>> profiles, @RequestParam Map<String, String> filters) {
        resolveContext.getFilters().putAll(filters);
        List<? extends ProfileGeneric<?>> provided = profiles;
        for (ProfileInfoProvider provider : providers)
            provided = provider.provide(provided);
        return provided;
    }
}
