// Stand-in for DBFlow 4 (not served by any registry), written from the app's calls, on Android's own SQLite.
package com.raizlabs.android.dbflow.sql.language;

import java.util.List;

/** A condition of a WHERE clause. */
public interface SQLOperator {
    /** Appends the condition to {@code query}, its values as {@code ?} added to {@code args}. */
    void appendConditionToQuery(StringBuilder query, List<String> args);
}
