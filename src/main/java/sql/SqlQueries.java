package sql;

/**
 * The SQL of DictionaryDatabase. %s arguments are filled with String.format by the caller, ? with bind arguments.
 */
public class SqlQueries {
    public static final String SORT_ASC = "ASC";
    public static final String SORT_DESC = "DESC";

    public static final String MAX_ITEM_ID = "SELECT MAX(ii_i_id) FROM items_info";
    /** Number of words: their ids run from 1 to it. */
    public static final String FIRST_ITEM_ID = "SELECT COUNT(*) FROM items_info";
    /** Number of favourite words. */
    public static final String ITEM_COUNT = "SELECT COUNT(*) FROM favorite INNER JOIN items_info ON f_i_id=ii_i_id";
    public static final String BOOKMARK_ITEM_EXISTS = "SELECT bi_id FROM bookmark_items WHERE bi_b_id=? AND bi_i_id=?";
    public static final String ITEM_ID_BY_TITLE = "SELECT ii_i_id FROM items_info WHERE ii_i_title=?";
    public static final String BOOKMARK_BY_ID = "SELECT * FROM bookmarks WHERE b_id=?";
    public static final String FAVORITE_BY_ITEM = "SELECT f_id FROM favorite WHERE f_i_id=?";
    public static final String ITEM_HISTORY = "SELECT hi_id, hi_created_date FROM history WHERE hi_i_id=? ORDER BY hi_id DESC";
    public static final String NOTE_BY_ITEM = "SELECT * FROM note WHERE n_i_id=?";
    public static final String ITEM_BODY = "SELECT i_id, i_body, ii_fav, ii_i_title FROM items INNER JOIN items_info ON i_id=ii_i_id WHERE i_id=?";
    public static final String ITEM_BOOKMARKS = "SELECT b_id, b_title, b_color FROM bookmark_items INNER JOIN bookmarks ON bi_b_id=b_id WHERE bi_i_id=? ORDER BY b_title";
    public static final String ALL_BOOKMARKS = "SELECT b_id, b_title, b_color, b_created_date, COUNT(ii_i_id) itemsCount, MAX(bi_created_date) bi_created_date"
            + " FROM bookmarks LEFT JOIN bookmark_items ON bi_b_id=b_id LEFT JOIN items_info ON bi_i_id=ii_i_id GROUP BY b_id ORDER BY b_id DESC";
    /** %s category join, %s bookmark id. */
    public static final String BOOKMARK_ITEMS = "SELECT * FROM bookmark_items INNER JOIN items_info ON bi_i_id=ii_i_id%s WHERE bi_b_id=%s ORDER BY bi_id DESC";
    /** %s bookmark filter, %s order, %s limit. */
    public static final String BOOKMARK_ITEM_IDS = "SELECT ii_i_id, bi_b_id, bi_id FROM bookmark_items INNER JOIN items_info ON bi_i_id=ii_i_id WHERE 1=1%s GROUP BY ii_i_id%s%s";
    /** %s order, %s limit. */
    public static final String FAVORITE_IDS = "SELECT ii_i_id, f_id FROM favorite INNER JOIN items_info ON f_i_id=ii_i_id%s%s";
    /** %s period filter, %s order, %s limit; one row per word. */
    public static final String HISTORY_IDS = "SELECT ii_i_id, MAX(hi_id) hi_id FROM history INNER JOIN items_info ON hi_i_id=ii_i_id WHERE 1=1%s GROUP BY ii_i_id%s%s";
    /** %s period filter; one row per word. */
    public static final String HISTORY_COUNT = "SELECT hi_i_id FROM history INNER JOIN items_info ON hi_i_id=ii_i_id WHERE 1=1%s GROUP BY hi_i_id";
    /** %s category join, %s sort column, %s sort type, %s offset, %s limit. */
    public static final String FAVORITES = "SELECT * FROM favorite INNER JOIN items_info ON f_i_id=ii_i_id%s ORDER BY %s %s LIMIT %s, %s";
    /** %s category join, %s sort column, %s sort type, %s sort type, %s offset, %s limit; one row per word. */
    public static final String HISTORY = "SELECT * FROM items_info INNER JOIN (SELECT hi_i_id, MAX(hi_id) hi_id, MAX(hi_created_date) hi_created_date,"
            + " COUNT(*) viewcount FROM history GROUP BY hi_i_id) ON hi_i_id=ii_i_id%s ORDER BY %s %s, hi_id %s LIMIT %s, %s";
    /** %s item id. */
    public static final String ITEM_BOOKMARK_COLORS = "SELECT b_id, b_color FROM bookmark_items INNER JOIN bookmarks ON bi_b_id=b_id WHERE bi_i_id=%s";
    public static final String BOOKMARKS_BY_IDS = "SELECT * FROM bookmarks WHERE b_id IN (%s)";
    public static final String CATEGORIES_BY_IDS = "SELECT * FROM category WHERE c_id IN (%s)";
    /** %s parent category id. */
    public static final String SUB_CATEGORIES = "SELECT * FROM category WHERE c_p_id=%s ORDER BY c_index_1";
    /** %s note columns, %s category columns, %s category join, %s note join, %s ids. */
    public static final String ITEMS_BY_IDS = "SELECT %s%s ii_i_id, ii_i_title, ii_edited, ii_added, ii_lang, e_desc, i_body"
            + " FROM items_info LEFT JOIN items ON ii_i_id=i_id LEFT JOIN edit ON ii_i_id=e_i_id%s%s WHERE ii_i_id IN (%s)";
    /** %s where clause, %s limit. */
    public static final String ITEM_IDS = "SELECT ii_i_id FROM items_info%s ORDER BY RANDOM() %s";
    public static final String ITEMS = "SELECT ii_i_id, ii_i_title FROM items_info%s ORDER BY RANDOM() %s";
    public static final String FIRST_ITEM = "SELECT * FROM items_info INNER JOIN items ON ii_i_id=i_id LEFT JOIN edit ON ii_i_id=e_i_id ORDER BY ii_i_id ASC LIMIT 1";
    public static final String LAST_ITEM = "SELECT * FROM items_info INNER JOIN items ON ii_i_id=i_id LEFT JOIN edit ON ii_i_id=e_i_id ORDER BY ii_i_id DESC LIMIT 1";
    public static final String RANDOM_ITEM = "SELECT * FROM items_info INNER JOIN items ON ii_i_id=i_id LEFT JOIN edit ON ii_i_id=e_i_id ORDER BY RANDOM() LIMIT 1";
    /** %s four more columns and a comma; the last column is 1 on category rows. */
    public static final String PAGE_COLUMNS = "SELECT ii_i_id, ii_i_title, ii_fav, ii_bookmark, ii_col_int_1, ii_note, ii_edited, ii_added, ii_lang, %s 0";
    public static final String ITEMS_SOURCE = " FROM items_info";
    public static final String SEARCH_ITEMS_SOURCE = " FROM search_items LEFT JOIN items_info ON search_i_id=ii_i_id";
    /** %s search key, %s the word query: categories whose title starts with the key, then the words. */
    public static final String CATEGORY_FILTER = "SELECT c_id, c_p_id, c_title, 0, c_icon, c_i_count, c_f_count, c_index_1, c_index_2, c_is_new, c_is_updated, 0, 0, 1"
            + " FROM category WHERE c_title LIKE '%s%%' UNION ALL SELECT * FROM (%s)";
    /** %s the search condition (Helper.applySearch). */
    public static final String SEARCH = "SELECT search_i_id, ii_i_title FROM search_items LEFT JOIN items_info ON search_i_id=ii_i_id WHERE %s";
}
