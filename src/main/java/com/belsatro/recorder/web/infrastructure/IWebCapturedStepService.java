/*
 * Turns one raw engine message, plus the object it acted on, into a step; malformed JSON and an
 * unsupported encoding surface as the declared exceptions.
 */
package com.belsatro.recorder.web.infrastructure;

import com.belsatro.recorder.core.domain.model.IStep;
import com.belsatro.recorder.web.domain.model.IWebCapturedObject;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;

public interface IWebCapturedStepService {

    IStep parseStepFromCapturedActionFromEngine(String data, IWebCapturedObject capturedObject)
            throws JsonSyntaxException, UnsupportedEncodingException;
}
