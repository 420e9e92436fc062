/*
 * Holds only the keyword name, which becomes the method called on WebUI.
 */
package com.belsatro.recorder.core.domain.model;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;

/** Names the keyword that a definition describes. */
@Getter
@NoArgsConstructor
@AllArgsConstructor
public class KeywordRef {
    private String name;
}
