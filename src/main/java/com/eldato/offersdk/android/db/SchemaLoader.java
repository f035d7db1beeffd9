/*
 * Reads the create and upgrade SQL scripts from the classpath into two in-memory lists, one
 * statement per line, kept on a single shared instance. SstStore.init calls load, and DbHelper
 * later reads the lists through getCreateSql and getUpgradeSql when SQLite asks it to create or
 * upgrade the database.
 */
package com.eldato.offersdk.android.db;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public final class SchemaLoader
{
    /**
     * Created eagerly, so getInstance never returns null and all callers share the same lists.
     */
    private static SchemaLoader instance = new SchemaLoader();
    
    private List createSql;
    
    private List upgradeSql;
    
    private SchemaLoader()
    {
        
    }
    
    public static SchemaLoader getInstance()
    {
        return instance;
    }
    
    /**
     * Appends to the lists without clearing them, so each call adds another copy of every
     * statement.
     */
    public void load() throws DbInitException
    {
        BufferedReader reader1 = null;
        BufferedReader reader2 = null;
        try
        {
            // A missing resource yields a null stream, and wrapping it throws a
            // NullPointerException that the catch below turns into DbInitException.
            reader1 = new BufferedReader(new InputStreamReader(getClass().getClassLoader()
                    .getResourceAsStream("com/eldato/offersdk/android/localdb/oncreate.sql"),
                    "utf-8"));
            reader2 = new BufferedReader(new InputStreamReader(getClass().getClassLoader()
                    .getResourceAsStream("com/eldato/offersdk/android/localdb/onupdate.sql"),
                    "utf-8"));
            // Each line is taken as a whole statement, so a statement split across lines would be
            // executed as separate fragments.
            String line1 = reader1.readLine();
            String line2 = reader2.readLine();
            while (line1 != null)
            {
                this.getCreateSql().add(line1);
                line1 = reader1.readLine();
            }
            while (line2 != null)
            {
                this.getUpgradeSql().add(line2);
                line2 = reader2.readLine();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            throw new DbInitException("init db failed", e);
        }
        finally
        {
            try
            {
                if (reader1 != null)
                {
                    reader1.close();
                }
                if (reader2 != null)
                {
                    reader2.close();
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }
    
    public List getCreateSql()
    {
        if (createSql == null)
        {
            createSql = new ArrayList();
        }
        return createSql;
    }
    
    public List getUpgradeSql()
    {
        if (upgradeSql == null)
        {
            upgradeSql = new ArrayList();
        }
        return upgradeSql;
    }
}
