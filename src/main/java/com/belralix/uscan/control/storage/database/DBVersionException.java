/*
 * Checked exception raised when a stored database version matches no pipeline node; it carries a
 * message and an optional cause.
 */
package com.belralix.uscan.control.storage.database;

/**
 * Exception to handle DB versioning.
 * 
 */
public class DBVersionException extends Exception
{
    private static final long serialVersionUID = 5219146299834397336L;

    public DBVersionException(String message)
    {
        super(message);
    }

    public DBVersionException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
