/*
 * Replacement for LitePal (org.litepal, not served by the registries here): a small ORM over
 * Android's SQLite with only the members this app calls. assets/litepal.xml names the database,
 * its version and the mapped classes; each class is a table of its own name, one column per field,
 * with an "id" primary key.
 */
package org.litepal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.litepal.crud.LitePalSupport;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LitePal {
    private static Context context;
    private static SQLiteOpenHelper helper;

    public static void initialize(Context appContext) {
        context = appContext.getApplicationContext();
        if (helper != null) {
            helper.close();
        }
        helper = null;
    }

    /**
     * Opens the database, creating the tables of the mapped classes on first use.
     */
    public static synchronized SQLiteDatabase getDatabase() {
        if (helper == null) {
            String config = readConfig();
            final List<Class<?>> classes = new ArrayList<>();
            Matcher mapping = Pattern.compile("<mapping\\s+class=\"([^\"]+)\"").matcher(config);
            while (mapping.find()) {
                try {
                    classes.add(Class.forName(mapping.group(1)));
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException("litepal.xml maps a missing class " + mapping.group(1), e);
                }
            }
            helper = new SQLiteOpenHelper(context, value(config, "dbname") + ".db", null,
                    Integer.parseInt(value(config, "version"))) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    for (Class<?> c : classes) {
                        LitePalSupport.createTable(db, c);
                    }
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                    onCreate(db);
                }
            };
        }
        return helper.getWritableDatabase();
    }

    public static <T> T findFirst(Class<T> modelClass) {
        List<T> found = LitePalSupport.query(modelClass, null, null, "id", "1");
        return found.isEmpty() ? null : found.get(0);
    }

    public static FluentQuery order(String column) {
        return new FluentQuery(column);
    }

    /**
     * Deletes the rows that match the conditions (a where clause, then its arguments), or all.
     */
    public static int deleteAll(Class<?> modelClass, String... conditions) {
        String where = conditions.length > 0 ? conditions[0] : null;
        String[] args = conditions.length > 1 ? Arrays.copyOfRange(conditions, 1, conditions.length) : null;
        return getDatabase().delete(LitePalSupport.tableOf(modelClass), where, args);
    }

    private static String readConfig() {
        try (InputStream in = context.getAssets().open("litepal.xml");
             Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return scanner.hasNext() ? scanner.next() : "";
        } catch (IOException e) {
            throw new IllegalStateException("assets/litepal.xml is missing", e);
        }
    }

    private static String value(String config, String tag) {
        Matcher m = Pattern.compile("<" + tag + "\\s+value=\"([^\"]+)\"").matcher(config);
        if (!m.find()) {
            throw new IllegalStateException("litepal.xml has no " + tag);
        }
        return m.group(1);
    }
}
