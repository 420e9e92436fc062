/*
 * Loads every keyword definition once, when the injector first creates this singleton, into a map
 * from platform to its definitions in file order. Both lookups share find, which scans that
 * platform's list for the name and returns the first entry that also passes the given filter, so
 * order in the file decides which same-named definition wins. A missing or malformed file fails
 * construction; an unknown name fails the lookup.
 */
package com.belsatro.recorder.core.infrastructure;

import com.belsatro.recorder.core.constant.KeywordPlatform;
import com.belsatro.recorder.core.domain.model.KeywordDefinition;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.eclipse.e4.core.di.annotations.Creatable;

/** Keyword definitions per platform, read from the keyword data file {@code /keywords/keywords.json}. */
@Creatable
@Singleton
public class KeywordDefinitionProvider implements IKeywordDefinitionProvider {

    private static final String KEYWORDS_PATH = "/keywords/keywords.json";

    private final Map<KeywordPlatform, List<KeywordDefinition>> keywordDefinitions;

    @Inject
    public KeywordDefinitionProvider() {
        // The absolute path is resolved on the classpath; if the resource is absent the stream is
        // null and building the reader throws, which lands in the catch below. Try-with-resources
        // closes the stream once parsing ends.
        try (Reader reader = new InputStreamReader(getClass().getResourceAsStream(KEYWORDS_PATH), StandardCharsets.UTF_8)) {
            keywordDefinitions = new Gson().fromJson(reader,
                    new TypeToken<Map<KeywordPlatform, List<KeywordDefinition>>>() {}.getType());
        } catch (Exception e) {
            // Every failure, from a missing resource to malformed JSON, becomes an unchecked
            // exception, so the provider cannot be created without its data.
            throw new IllegalStateException("Cannot read keyword definitions from " + KEYWORDS_PATH, e);
        }
    }

    /** The first definition of that name. */
    @Override
    public KeywordDefinition lookup(KeywordPlatform platform, String keywordName) {
        return find(platform, keywordName, definition -> true);
    }

    /** The definition of that name with that many parameters. */
    @Override
    public KeywordDefinition lookup(KeywordPlatform platform, String keywordName, int argCount) {
        // Example: if one name has definitions taking one and two parameters, argCount 2 returns
        // the second; when no definition has that size this throws rather than falling back to the
        // first.
        return find(platform, keywordName, definition -> definition.getParameters().size() == argCount);
    }

    private KeywordDefinition find(KeywordPlatform platform, String keywordName, Predicate<KeywordDefinition> filter) {
        // An absent platform yields an empty list, so the call throws IllegalArgumentException
        // rather than NullPointerException. A null keyword name never equals a stored name and
        // throws the same way.
        return keywordDefinitions.getOrDefault(platform, List.of()).stream()
                .filter(definition -> definition.getKeywordRef().getName().equals(keywordName))
                .filter(filter)
                .findFirst()
                .orElseThrow(() -> new IllegalArgumentException("Unknown " + platform + " keyword: " + keywordName));
    }
}
