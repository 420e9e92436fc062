package com.belsatro.recorder.core.domain.model;

/** A parameter of a keyword definition. */
public interface IParameter {
}
