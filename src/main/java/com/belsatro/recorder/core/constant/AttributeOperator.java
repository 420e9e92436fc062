/*
 * A fixed set of match operators for captured attributes, each carrying lowercase display text
 * with spaces, such as "starts with".
 */
package com.belsatro.recorder.core.constant;

import lombok.AllArgsConstructor;
import lombok.Getter;

/** How a captured attribute is matched; each name is also a host condition type. */
@Getter
@AllArgsConstructor
public enum AttributeOperator {
    EQUALS("equals"),
    CONTAINS("contains"),
    STARTS_WITH("starts with"),
    ENDS_WITH("ends with"),
    MATCHES_REGEX("matches regex");

    private final String displayName;
}
