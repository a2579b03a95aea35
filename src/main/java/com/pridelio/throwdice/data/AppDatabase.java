/*
 * Keeps one Room database, stored under the name prank_rules and holding only the Rule table,
 * created on first request under a lock and reused afterwards; its ruleDao gives the queries.
 */
package com.pridelio.throwdice.data;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.content.Context;

@Database(entities = {Rule.class}, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {

    private static final String DATABASE_NAME = "prank_rules";
    private static AppDatabase singletonInstance;

    public abstract RuleDao ruleDao();

    public static synchronized AppDatabase getSingletonInstance(Context context) {
        if (singletonInstance == null) {
            // The application context keeps the long-lived instance from holding on to an
            // activity.
            singletonInstance = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, DATABASE_NAME).build();
        }
        return singletonInstance;
    }
}
