/*
 * Finds keyword definitions; the overload that takes a count picks among same-named definitions by
 * how many parameters they take.
 */
package com.belsatro.recorder.core.infrastructure;

import com.belsatro.recorder.core.constant.KeywordPlatform;
import com.belsatro.recorder.core.domain.model.KeywordDefinition;

/** Looks up keyword definitions by platform, name and argument count. */
public interface IKeywordDefinitionProvider {

    KeywordDefinition lookup(KeywordPlatform platform, String keywordName);

    KeywordDefinition lookup(KeywordPlatform platform, String keywordName, int argCount);
}
