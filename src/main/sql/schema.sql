-- Schema of the dictionary database (src/main/assets/database.db), as DictionaryDatabase and SqlQueries read it.
-- Built-in words: items_info (title, language, flags kept by the triggers below), items (body), search_items (search form).
CREATE TABLE items_info (ii_i_id INTEGER PRIMARY KEY, ii_i_title TEXT, ii_lang INTEGER DEFAULT 0, ii_fav INTEGER, ii_note INTEGER,
  ii_edited INTEGER, ii_added INTEGER, ii_bookmark INTEGER, ii_col_int_1 INTEGER, ii_col_int_2 INTEGER, ii_col_text_1 TEXT);
CREATE INDEX items_info_title ON items_info (ii_i_title);
CREATE INDEX items_info_search ON items_info (ii_col_text_1);
CREATE TABLE items (i_id INTEGER PRIMARY KEY, i_body BLOB);
CREATE TABLE search_items (search_i_id INTEGER, i_title TEXT);

-- User data (empty in the asset; kept across upgrades in this column order).
CREATE TABLE favorite (f_id INTEGER PRIMARY KEY AUTOINCREMENT, f_i_id INTEGER, f_created_date INTEGER DEFAULT (strftime('%s','now')));
CREATE TABLE history (hi_id INTEGER PRIMARY KEY AUTOINCREMENT, hi_i_id INTEGER, hi_created_date INTEGER DEFAULT (strftime('%s','now')),
  hi_updated_date INTEGER);
CREATE TABLE bookmarks (b_id INTEGER PRIMARY KEY AUTOINCREMENT, b_title TEXT, b_color INTEGER, b_created_date INTEGER DEFAULT (strftime('%s','now')),
  b_updated_date INTEGER);
CREATE TABLE bookmark_items (bi_id INTEGER PRIMARY KEY AUTOINCREMENT, bi_b_id INTEGER, bi_i_id INTEGER,
  bi_created_date INTEGER DEFAULT (strftime('%s','now')));
CREATE TABLE note (n_id INTEGER PRIMARY KEY AUTOINCREMENT, n_i_id INTEGER, n_note TEXT, n_position INTEGER,
  n_created_date INTEGER DEFAULT (strftime('%s','now')), n_updated_date INTEGER DEFAULT (strftime('%s','now')));
CREATE TABLE edit (e_i_id INTEGER PRIMARY KEY, e_desc BLOB, e_updated_date INTEGER DEFAULT (strftime('%s','now')));
CREATE TABLE items_from_user (iu_i_id INTEGER PRIMARY KEY, iu_lang INTEGER, iu_title TEXT, iu_s_title TEXT, iu_body BLOB);

-- The flags of items_info follow the user tables.
CREATE TRIGGER favorite_added AFTER INSERT ON favorite BEGIN
  UPDATE items_info SET ii_fav = 1 WHERE ii_i_id = NEW.f_i_id; END;
CREATE TRIGGER favorite_removed AFTER DELETE ON favorite BEGIN
  UPDATE items_info SET ii_fav = NULL WHERE ii_i_id = OLD.f_i_id AND NOT EXISTS (SELECT 1 FROM favorite WHERE f_i_id = OLD.f_i_id); END;
CREATE TRIGGER note_added AFTER INSERT ON note BEGIN
  UPDATE items_info SET ii_note = 1 WHERE ii_i_id = NEW.n_i_id; END;
CREATE TRIGGER note_removed AFTER DELETE ON note BEGIN
  UPDATE items_info SET ii_note = NULL WHERE ii_i_id = OLD.n_i_id AND NOT EXISTS (SELECT 1 FROM note WHERE n_i_id = OLD.n_i_id); END;
CREATE TRIGGER edit_added AFTER INSERT ON edit BEGIN
  UPDATE items_info SET ii_edited = 1 WHERE ii_i_id = NEW.e_i_id; END;
CREATE TRIGGER edit_removed AFTER DELETE ON edit BEGIN
  UPDATE items_info SET ii_edited = NULL WHERE ii_i_id = OLD.e_i_id; END;
CREATE TRIGGER bookmark_item_added AFTER INSERT ON bookmark_items BEGIN
  UPDATE items_info SET ii_bookmark = (SELECT COUNT(*) FROM bookmark_items WHERE bi_i_id = NEW.bi_i_id) WHERE ii_i_id = NEW.bi_i_id; END;
CREATE TRIGGER bookmark_item_removed AFTER DELETE ON bookmark_items BEGIN
  UPDATE items_info SET ii_bookmark = (SELECT COUNT(*) FROM bookmark_items WHERE bi_i_id = OLD.bi_i_id) WHERE ii_i_id = OLD.bi_i_id; END;
-- A word the user adds becomes a word like the others; deleting it removes its rows.
CREATE TRIGGER user_item_added AFTER INSERT ON items_from_user BEGIN
  INSERT INTO items_info (ii_i_id, ii_i_title, ii_lang, ii_added, ii_col_text_1) VALUES (NEW.iu_i_id, NEW.iu_title, NEW.iu_lang, 1, NEW.iu_s_title);
  INSERT INTO items (i_id, i_body) VALUES (NEW.iu_i_id, NEW.iu_body);
  INSERT INTO search_items (search_i_id, i_title) VALUES (NEW.iu_i_id, NEW.iu_s_title); END;
CREATE TRIGGER item_deleted AFTER DELETE ON items_info BEGIN
  DELETE FROM items WHERE i_id = OLD.ii_i_id;
  DELETE FROM search_items WHERE search_i_id = OLD.ii_i_id;
  DELETE FROM items_from_user WHERE iu_i_id = OLD.ii_i_id; END;
