package com.iflytek.statssdk.storage.database.table;

import java.util.List;

/**
 * 一张日志表。condition[0]为带?的where子句，其余元素依次为参数
 */
public interface DbStore<T> {

    /**
     * Table name as given to the constructor; also used in every SQL statement.
     */
    String getName();

    /**
     * 指定重要度的行数
     */
    int count(int importance);

    /**
     * 按时间先后读取，limit为-1时不限条数
     */
    List<T> query(int limit, String[] condition);

    void insert(List<T> rows);

    /**
     * 更新匹配行的计数
     */
    void update(T row, String[] condition);

    /**
     * Removes the rows matching condition, in the same form as query's condition.
     */
    void delete(String[] condition);
}
