package com.zenrivio.security;

/**
 * What SecurityContext.getService hands out for a component.
 */
public interface ServiceFacade {
}
