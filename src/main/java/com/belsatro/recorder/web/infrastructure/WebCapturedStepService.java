/*
 * Decodes one engine message and builds the matching keyword step using two lookups. The first
 * lookup, by name alone, reads the first parameter to decide whether the captured object's id
 * leads the arguments. The second, by name and final argument count, picks the overload the step
 * records. The provider is injected, and no state is kept between calls.
 */
package com.belsatro.recorder.web.infrastructure;

import com.belsatro.recorder.core.constant.KeywordPlatform;
import com.belsatro.recorder.core.constant.ParameterType;
import com.belsatro.recorder.core.domain.model.IStep;
import com.belsatro.recorder.core.domain.model.KeywordDefinition;
import com.belsatro.recorder.core.domain.model.KeywordStep;
import com.belsatro.recorder.core.domain.model.SingleParameter;
import com.belsatro.recorder.core.infrastructure.IKeywordDefinitionProvider;
import com.belsatro.recorder.web.domain.model.IWebCapturedObject;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.e4.core.di.annotations.Creatable;

/**
 * Turns an action captured by the recording engine into a keyword step. The engine sends the
 * URL-encoded JSON {@code {"action":"<keyword name>","value":"<text>"}}, with value optional.
 */
@Creatable
@Singleton
public class WebCapturedStepService implements IWebCapturedStepService {

    private final IKeywordDefinitionProvider keywordDefinitionProvider;

    @Inject
    public WebCapturedStepService(IKeywordDefinitionProvider keywordDefinitionProvider) {
        this.keywordDefinitionProvider = keywordDefinitionProvider;
    }

    /** The arguments are the captured object's id when the keyword takes a test object first, then the value. */
    @Override
    public IStep parseStepFromCapturedActionFromEngine(String data, IWebCapturedObject capturedObject)
            throws JsonSyntaxException, UnsupportedEncodingException {
        // URLDecoder turns + into spaces and decodes percent sequences as UTF-8 before Gson parses
        // the JSON; keys missing from the JSON leave their fields null.
        CapturedAction action = new Gson().fromJson(URLDecoder.decode(data, "UTF-8"), CapturedAction.class);
        // With the provider shown here, an action naming no known web keyword, including a missing
        // action, throws IllegalArgumentException.
        KeywordDefinition keywordDefinition = keywordDefinitionProvider.lookup(KeywordPlatform.WEB, action.action);
        List<Object> arguments = new ArrayList<>();
        // Requires the first same-named definition to have at least one parameter, and that
        // parameter to be a SingleParameter.
        SingleParameter firstParameter = (SingleParameter) keywordDefinition.getParameters().get(0);
        if (ParameterType.TEST_OBJECT == firstParameter.getType()) {
            arguments.add(capturedObject.getId());
        }
        // A null value adds nothing. For example, an action without a value on a test object
        // keyword gives [id], so the count is 1.
        if (action.value != null) {
            arguments.add(action.value);
        }
        KeywordStep step = new KeywordStep();
        // Example: an action with a value on a keyword whose first parameter is a test object
        // gives [id, value], so the definition with exactly two parameters is chosen; if none has
        // that size, the lookup throws.
        step.setKeywordDefinition(keywordDefinitionProvider.lookup(KeywordPlatform.WEB, action.action, arguments.size()));
        step.setArguments(arguments);
        return step;
    }

    /**
     * The target of Gson's reflective binding; the field names must match the JSON keys action and
     * value.
     */
    private static class CapturedAction {
        private String action;
        private String value;
    }
}
