/*
 * Room generates these calls: read every rule, insert one with a generated id, and delete the row
 * whose primary key matches.
 */
package com.pridelio.throwdice.data;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;

import java.util.List;

@Dao
public interface RuleDao {

    @Query("SELECT * FROM Rule")
    List<Rule> getAllRules();

    @Insert
    void insertRule(Rule rule);

    @Delete
    void deleteRule(Rule rule);
}
