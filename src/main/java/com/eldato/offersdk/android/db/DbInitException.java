/*
 * Checked exception that SchemaLoader.load throws when reading the schema scripts fails, wrapping
 * the underlying cause.
 */
package com.eldato.offersdk.android.db;

public final class DbInitException extends Exception
{
    private static final long serialVersionUID = -4456061306331345290L;
    
    public DbInitException(String message, Throwable cause)
    {
        super(message, cause);
    }
    
    public DbInitException()
    {
        super();
    }
    
}
