/*
 * Routes messages of a named category to java.util.logging, mapping debug to FINE, warn to WARNING
 * and error to SEVERE.
 */
package com.garnetor.debug;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Named log category; hands each message on to java.util.logging.
 */
public class Category {

    private final Logger logger;

    private Category(Logger logger) {
        this.logger = logger;
    }

    /**
     * Makes a new wrapper on each call, yet Logger.getLogger returns one logger per name, so
     * categories with the same name share its level and handlers.
     */
    public static Category getCategory(String name) {
        return new Category(Logger.getLogger(name));
    }

    public void debug(String message) {
        // Shown only when the logger's level admits FINE.
        logger.fine(message);
    }

    public void debug(String message, Throwable t) {
        logger.log(Level.FINE, message, t);
    }

    public void warn(String message) {
        logger.warning(message);
    }

    public void warn(String message, Throwable t) {
        logger.log(Level.WARNING, message, t);
    }

    public void error(String message) {
        logger.severe(message);
    }

    public void error(String message, Throwable t) {
        logger.log(Level.SEVERE, message, t);
    }
}
