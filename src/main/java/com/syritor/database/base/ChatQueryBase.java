package com.syritor.database.base;

import android.content.ContentResolver;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Fluent builder of a selection (SQL where clause with {@code ?} parameters) for one of the
 * {@link com.syritor.database.ChatProvider} tables. Subclasses name the table URI in
 * {@link #getUri()} and add one where method per column filter.
 * <p>
 * Conditions are joined by the connector called between them ({@link #and()}, {@link #or()}); two
 * conditions with no connector between them are joined by AND. A connector with no condition after
 * it is dropped. Parentheses are opened and closed by {@link #openParen()} and {@link #closeParen()}.
 * Every value travels as a selection argument, never inside the SQL text.
 * A limit set by {@link #limit(String)} travels to the provider as the {@code limit} query parameter
 * of {@link #getQueryUri()}.
 *
 * @param <T> the subclass, returned by each chain method
 */
public abstract class ChatQueryBase<T extends ChatQueryBase<T>> {

    /** Query parameter of {@link #getQueryUri()} that carries the SQL LIMIT clause. */
    public static final String PARAM_LIMIT = "limit";
    /** Query parameter of {@link #getQueryUri()} that carries a default ORDER BY clause. */
    public static final String PARAM_ORDER_BY = "orderBy";

    private static final String AND = " AND ";
    private static final String OR = " OR ";

    private final StringBuilder selection = new StringBuilder();
    private final List<String> selectionArgs = new ArrayList<>();
    /** Connector called since the last condition, written when the next condition comes. */
    private String pendingConnector;
    /** True when the selection ends in a condition or a closing parenthesis. */
    private boolean endsWithTerm;
    private String limit;
    /** ORDER BY used by the provider when a query passes no sort order of its own. */
    protected String orderBy;

    /**
     * The content URI of the table this query selects from.
     */
    protected abstract Uri getUri();

    @SuppressWarnings("unchecked")
    private T self() {
        return (T) this;
    }

    /** Writes the pending connector (AND when none was called) before a new term. */
    private void connect() {
        if (endsWithTerm) {
            selection.append(pendingConnector != null ? pendingConnector : AND);
        }
        pendingConnector = null;
    }

    /** Appends one condition with its arguments. */
    private void addCondition(String sql, List<String> args) {
        connect();
        selection.append(sql);
        selectionArgs.addAll(args);
        endsWithTerm = true;
    }

    // ---- connectors and parentheses ----

    /** Joins the previous and the next condition with AND. */
    public T and() {
        pendingConnector = AND;
        return self();
    }

    /** Joins the previous and the next condition with OR. */
    public T or() {
        pendingConnector = OR;
        return self();
    }

    /** Opens a parenthesis. */
    public T openParen() {
        connect();
        selection.append('(');
        endsWithTerm = false;
        return self();
    }

    /** Closes the last opened parenthesis. */
    public T closeParen() {
        pendingConnector = null;
        selection.append(')');
        endsWithTerm = true;
        return self();
    }

    /**
     * Sets the SQL LIMIT clause, either a row count ("10") or SQLite's "offset,count" form
     * ("40,20" skips 40 rows and returns at most 20).
     */
    public T limit(String limit) {
        this.limit = limit;
        return self();
    }

    // ---- conditions ----

    /** Adds {@code _id = id}. */
    public T whereId(long id) {
        addCondition("_id = ?", Collections.singletonList(String.valueOf(id)));
        return self();
    }

    /**
     * Adds {@code column IN (values)}. A null value matches SQL NULL.
     */
    protected T whereIn(String column, Object... values) {
        addCondition(in(column, values, false), nonNullArgs(values));
        return self();
    }

    /**
     * Adds {@code column NOT IN (values)}. A null value leaves out SQL NULL; otherwise SQL NULL
     * rows do not match (NOT IN is never true for NULL).
     */
    protected T whereNotIn(String column, Object... values) {
        addCondition(in(column, values, true), nonNullArgs(values));
        return self();
    }

    /**
     * Adds {@code (column IS NULL OR column NOT IN (values))}, so rows whose column is NULL match
     * as well.
     */
    protected T whereNotInOrNull(String column, Object... values) {
        addCondition("(" + column + " IS NULL OR " + in(column, values, true) + ")", nonNullArgs(values));
        return self();
    }

    /**
     * Adds {@code column LIKE '%value%'} (contains, case-insensitive for ASCII), one test per value
     * joined by OR.
     */
    protected T whereLike(String column, String... values) {
        List<String> args = new ArrayList<>();
        StringBuilder sql = new StringBuilder();
        for (String value : values) {
            if (sql.length() > 0) {
                sql.append(OR);
            }
            sql.append(column).append(" LIKE ?");
            args.add("%" + value + "%");
        }
        addCondition(values.length > 1 ? "(" + sql + ")" : sql.toString(), args);
        return self();
    }

    /** Adds {@code column > value}. */
    protected T whereGreaterThan(String column, long value) {
        addCondition(column + " > ?", Collections.singletonList(String.valueOf(value)));
        return self();
    }

    /** Adds {@code column < value}. */
    protected T whereLessThan(String column, long value) {
        addCondition(column + " < ?", Collections.singletonList(String.valueOf(value)));
        return self();
    }

    /** The values as strings, for {@link #whereIn(String, Object...)} on an id column. */
    protected static String[] toStringArray(long[] values) {
        String[] res = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            res[i] = String.valueOf(values[i]);
        }
        return res;
    }

    /**
     * {@code column [NOT] IN (?, ...)} for the non-null values, with an {@code IS [NOT] NULL} test
     * when a value is null.
     */
    private static String in(String column, Object[] values, boolean not) {
        int nonNull = 0;
        boolean hasNull = false;
        for (Object value : values) {
            if (value == null) {
                hasNull = true;
            } else {
                nonNull++;
            }
        }
        StringBuilder sql = new StringBuilder();
        if (nonNull > 0) {
            sql.append(column).append(not ? " NOT IN (" : " IN (");
            for (int i = 0; i < nonNull; i++) {
                sql.append(i == 0 ? "?" : ",?");
            }
            sql.append(')');
        }
        if (hasNull) {
            String nullTest = column + (not ? " IS NOT NULL" : " IS NULL");
            if (sql.length() == 0) {
                return nullTest;
            }
            return "(" + sql + (not ? AND : OR) + nullTest + ")";
        }
        if (sql.length() == 0) {
            // No value at all: IN () matches nothing, NOT IN () everything.
            return not ? "1" : "0";
        }
        return sql.toString();
    }

    private static List<String> nonNullArgs(Object[] values) {
        List<String> args = new ArrayList<>();
        for (Object value : values) {
            if (value != null) {
                args.add(String.valueOf(value));
            }
        }
        return args;
    }

    // ---- the built query ----

    /** The where clause, or null when no condition was added. */
    public String getSelection() {
        return selection.length() == 0 ? null : selection.toString();
    }

    /** The arguments of {@link #getSelection()} in order, or null when there are none. */
    public String[] getSelectionArgs() {
        return selectionArgs.isEmpty() ? null : selectionArgs.toArray(new String[0]);
    }

    /**
     * The table URI with the limit and the default order as query parameters, for
     * {@link ContentResolver#query}.
     */
    public Uri getQueryUri() {
        Uri uri = getUri();
        if (limit == null && orderBy == null) {
            return uri;
        }
        Uri.Builder builder = uri.buildUpon();
        if (limit != null) {
            builder.appendQueryParameter(PARAM_LIMIT, limit);
        }
        if (orderBy != null) {
            builder.appendQueryParameter(PARAM_ORDER_BY, orderBy);
        }
        return builder.build();
    }

    /**
     * Deletes the rows this query selects (every row of the table when it has no condition).
     *
     * @return the number of rows deleted
     */
    public int delete(ContentResolver contentResolver) {
        return contentResolver.delete(getUri(), getSelection(), getSelectionArgs());
    }
}
