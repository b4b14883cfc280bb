package com.zenrivio.security;

/**
 * Marker for the facades that security services hand out.
 */
public interface ServiceFacade {
}
