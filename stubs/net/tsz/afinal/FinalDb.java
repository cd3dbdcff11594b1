/*
 * Stand-in for afinal's FinalDb (an ORM over Android's SQLite), which no registry serves. Only the
 * calls the app makes. A class maps to the table named by its simple name in lower case (Timu ->
 * timu), created on first use from the class's fields: _id integer primary key autoincrement, then
 * one typed column per field (int and long INTEGER, float REAL, String TEXT).
 */
package net.tsz.afinal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.tsz.afinal.db.sqlite.DbModel;

public class FinalDb {
	private static final String TAG = "FinalDb";
	private static final String ID = "_id";

	public interface DbUpdateListener {
		void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
	}

	private final SQLiteDatabase db;
	private final boolean debug;
	private final Set<String> tables = new HashSet<String>();

	private FinalDb(Context context, String dbName, boolean debug, int version,
			final DbUpdateListener listener) {
		this.debug = debug;
		db = new SQLiteOpenHelper(context, dbName, null, version) {
			@Override
			public void onCreate(SQLiteDatabase db) {
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				if (listener != null) {
					listener.onUpgrade(db, oldVersion, newVersion);
				}
			}
		}.getWritableDatabase();
	}

	public static FinalDb create(Context context, String dbName, boolean isDebug,
			int dbVersion, DbUpdateListener listener) {
		return new FinalDb(context, dbName, isDebug, dbVersion, listener);
	}

	public void save(Object entity) {
		String table = checkTable(entity.getClass());
		db.insert(table, null, values(entity));
	}

	/** Writes every field of the row whose _id is the entity's. */
	public void update(Object entity) {
		String table = checkTable(entity.getClass());
		db.update(table, values(entity), ID + "=?",
				new String[] { String.valueOf(get(entity, field(entity.getClass(), ID))) });
	}

	public <T> T findById(Object id, Class<T> clazz) {
		List<T> list = query(clazz, "SELECT * FROM " + checkTable(clazz) + " WHERE "
				+ ID + "=?", new String[] { String.valueOf(id) });
		return list.isEmpty() ? null : list.get(0);
	}

	/** where may end with its own "order by" and "limit". */
	public <T> List<T> findAllByWhere(Class<T> clazz, String where) {
		return query(clazz, "SELECT * FROM " + checkTable(clazz) + " WHERE " + where, null);
	}

	public <T> List<T> findAllByWhere(Class<T> clazz, String where, String orderBy) {
		return findAllByWhere(clazz, where + " ORDER BY " + orderBy);
	}

	/** The first row of the query, or null when it has none. */
	public DbModel findDbModelBySQL(String sql) {
		List<DbModel> list = findDbModelListBySQL(sql);
		return list.isEmpty() ? null : list.get(0);
	}

	public List<DbModel> findDbModelListBySQL(String sql) {
		debugSql(sql);
		List<DbModel> list = new ArrayList<DbModel>();
		Cursor cursor = db.rawQuery(sql, null);
		try {
			while (cursor.moveToNext()) {
				DbModel model = new DbModel();
				for (int i = 0; i < cursor.getColumnCount(); i++) {
					model.set(cursor.getColumnName(i), cursor.getString(i));
				}
				list.add(model);
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	/** bindArgs fill the statement's ? in turn. */
	public void exeSqlInfo(String sql, Object... bindArgs) {
		debugSql(sql);
		db.execSQL(sql, bindArgs);
	}

	private <T> List<T> query(Class<T> clazz, String sql, String[] args) {
		debugSql(sql);
		List<T> list = new ArrayList<T>();
		Cursor cursor = db.rawQuery(sql, args);
		try {
			while (cursor.moveToNext()) {
				T entity = clazz.getDeclaredConstructor().newInstance();
				for (Field f : fields(clazz)) {
					int i = cursor.getColumnIndex(f.getName());
					if (i >= 0) {
						f.set(entity, read(cursor, i, f.getType()));
					}
				}
				list.add(entity);
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		} finally {
			cursor.close();
		}
		return list;
	}

	private static Object read(Cursor cursor, int i, Class<?> type) {
		if (type == String.class) {
			return cursor.getString(i);
		} else if (type == int.class) {
			return cursor.getInt(i);
		} else if (type == long.class) {
			return cursor.getLong(i);
		}
		return cursor.getFloat(i);
	}

	private ContentValues values(Object entity) {
		ContentValues values = new ContentValues();
		for (Field f : fields(entity.getClass())) {
			if (f.getName().equals(ID)) {
				continue;
			}
			Object value = get(entity, f);
			if (value == null) {
				values.putNull(f.getName());
			} else {
				values.put(f.getName(), value.toString());
			}
		}
		return values;
	}

	private String checkTable(Class<?> clazz) {
		String table = clazz.getSimpleName().toLowerCase();
		if (tables.add(table)) {
			StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
					.append(table).append(" (").append(ID)
					.append(" INTEGER PRIMARY KEY AUTOINCREMENT");
			for (Field f : fields(clazz)) {
				if (!f.getName().equals(ID)) {
					sql.append(", ").append(f.getName()).append(' ').append(columnType(f.getType()));
				}
			}
			exeSqlInfo(sql.append(")").toString());
		}
		return table;
	}

	private static String columnType(Class<?> type) {
		if (type == String.class) {
			return "TEXT";
		} else if (type == float.class) {
			return "REAL";
		}
		return "INTEGER";
	}

	private static List<Field> fields(Class<?> clazz) {
		List<Field> list = new ArrayList<Field>();
		for (Field f : clazz.getDeclaredFields()) {
			if (!Modifier.isStatic(f.getModifiers()) && !f.isSynthetic()) {
				f.setAccessible(true);
				list.add(f);
			}
		}
		return list;
	}

	private static Field field(Class<?> clazz, String name) {
		try {
			Field f = clazz.getDeclaredField(name);
			f.setAccessible(true);
			return f;
		} catch (NoSuchFieldException e) {
			throw new IllegalArgumentException(clazz + " has no " + name, e);
		}
	}

	private static Object get(Object entity, Field f) {
		try {
			return f.get(entity);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	private void debugSql(String sql) {
		if (debug) {
			Log.d(TAG, sql);
		}
	}
}
