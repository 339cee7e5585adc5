/*
 * Stand-in for xUtils 2's DbUtils, written for this app: stores entity objects in the SQLite
 * database "xUtils.db". One table per entity class, named after the class's full name with '.'
 * replaced by '_'; one column per non-static, non-transient field of type int, long, double,
 * float, boolean or String (fields found by reflection, superclasses included). An int field
 * named "id" is the INTEGER PRIMARY KEY AUTOINCREMENT column. Values always go through
 * ContentValues or bind arguments. The database is opened for each call and closed afterwards.
 */
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Opens and closes the database on every call, whereas xUtils keeps a database open per name.
 * Fields of any type other than int, long, double, float, boolean or String are skipped without
 * notice; the library handles more types through its column converters.
 */
public class DbUtils {

	private static final String DB_NAME = "xUtils.db";
	private static final String ID = "id";

	private final Context context;

	private DbUtils(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	/**
	 * Returns a new object on each call, unlike xUtils, which caches one instance per database;
	 * here the only state held is the context.
	 */
	public static DbUtils create(Context context) {
		return new DbUtils(context);
	}

	public <T> List<T> findAll(Class<T> entityType) throws DbException {
		List<T> result = new ArrayList<T>();
		SQLiteDatabase db = open();
		try {
			String table = tableName(entityType);
			if (!tableExists(db, table)) {
				// A missing table gives an empty list here, whereas xUtils returns null in that
				// case.
				return result;
			}
			List<Field> fields = columns(entityType);
			Constructor<T> constructor = entityType.getDeclaredConstructor();
			constructor.setAccessible(true);
			Cursor cursor = db.query("\"" + table + "\"", null, null, null, null, null, null);
			try {
				while (cursor.moveToNext()) {
					T entity = constructor.newInstance();
					for (Field field : fields) {
						int index = cursor.getColumnIndex(field.getName());
						if (index >= 0) {
							readColumn(cursor, index, field, entity);
						}
					}
					result.add(entity);
				}
			} finally {
				cursor.close();
			}
			return result;
		} catch (SQLiteException e) {
			throw new DbException("findAll failed for " + entityType.getName(), e);
		} catch (ReflectiveOperationException e) {
			throw new DbException("cannot build " + entityType.getName(), e);
		} finally {
			db.close();
		}
	}

	public void deleteById(Class<?> entityType, Object idValue) throws DbException {
		SQLiteDatabase db = open();
		try {
			String table = tableName(entityType);
			if (!tableExists(db, table)) {
				return;
			}
			db.delete("\"" + table + "\"", ID + "=?", new String[] { String.valueOf(idValue) });
		} catch (SQLiteException e) {
			throw new DbException("deleteById failed for " + entityType.getName(), e);
		} finally {
			db.close();
		}
	}

	public void saveOrUpdate(Object entity) throws DbException {
		Class<?> entityType = entity.getClass();
		List<Field> fields = columns(entityType);
		Field idField = null;
		for (Field field : fields) {
			if (isIdField(field)) {
				idField = field;
			}
		}
		SQLiteDatabase db = open();
		try {
			String table = tableName(entityType);
			createTable(db, table, fields);
			int id = idField == null ? 0 : idField.getInt(entity);
			ContentValues values = new ContentValues();
			for (Field field : fields) {
				if (field == idField && id <= 0) {
					continue;
				}
				putColumn(values, field, entity);
			}
			if (id > 0) {
				long row = db.insertWithOnConflict("\"" + table + "\"", null, values, SQLiteDatabase.CONFLICT_REPLACE);
				if (row == -1) {
					throw new DbException("replace failed for " + entityType.getName(), null);
				}
			} else {
				long row = db.insertOrThrow("\"" + table + "\"", null, values);
				if (idField != null) {
					idField.setInt(entity, (int) row);
				}
			}
		} catch (SQLiteException e) {
			throw new DbException("saveOrUpdate failed for " + entityType.getName(), e);
		} catch (IllegalAccessException e) {
			throw new DbException("cannot read " + entityType.getName(), e);
		} finally {
			db.close();
		}
	}

	private SQLiteDatabase open() throws DbException {
		try {
			return context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
		} catch (SQLiteException e) {
			throw new DbException("cannot open " + DB_NAME, e);
		}
	}

	private static String tableName(Class<?> entityType) {
		return entityType.getName().replace('.', '_');
	}

	private static boolean tableExists(SQLiteDatabase db, String table) {
		Cursor cursor = db.rawQuery("SELECT 1 FROM sqlite_master WHERE type='table' AND name=?", new String[] { table });
		try {
			return cursor.moveToFirst();
		} finally {
			cursor.close();
		}
	}

	private static void createTable(SQLiteDatabase db, String table, List<Field> fields) {
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(table).append("\" (");
		for (int i = 0; i < fields.size(); i++) {
			Field field = fields.get(i);
			if (i > 0) {
				sql.append(", ");
			}
			sql.append('"').append(field.getName()).append("\" ");
			if (isIdField(field)) {
				sql.append("INTEGER PRIMARY KEY AUTOINCREMENT");
			} else {
				sql.append(sqlType(field.getType()));
			}
		}
		sql.append(')');
		db.execSQL(sql.toString());
	}

	private static List<Field> columns(Class<?> entityType) {
		List<Field> fields = new ArrayList<Field>();
		for (Class<?> c = entityType; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				int mod = field.getModifiers();
				if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()) {
					continue;
				}
				if (sqlType(field.getType()) == null) {
					continue;
				}
				field.setAccessible(true);
				fields.add(field);
			}
		}
		return fields;
	}

	/**
	 * Only an int field named id is treated as the key here; xUtils also accepts long or boxed
	 * ids, an _id field, or a field marked with its Id annotation.
	 */
	private static boolean isIdField(Field field) {
		return ID.equals(field.getName()) && field.getType() == int.class;
	}

	private static String sqlType(Class<?> type) {
		if (type == int.class || type == long.class || type == boolean.class) {
			return "INTEGER";
		}
		if (type == double.class || type == float.class) {
			return "REAL";
		}
		if (type == String.class) {
			return "TEXT";
		}
		return null;
	}

	private static void putColumn(ContentValues values, Field field, Object entity) throws IllegalAccessException {
		String name = field.getName();
		Class<?> type = field.getType();
		if (type == int.class) {
			values.put(name, field.getInt(entity));
		} else if (type == long.class) {
			values.put(name, field.getLong(entity));
		} else if (type == boolean.class) {
			values.put(name, field.getBoolean(entity) ? 1 : 0);
		} else if (type == double.class) {
			values.put(name, field.getDouble(entity));
		} else if (type == float.class) {
			values.put(name, field.getFloat(entity));
		} else {
			values.put(name, (String) field.get(entity));
		}
	}

	private static void readColumn(Cursor cursor, int index, Field field, Object entity) throws IllegalAccessException {
		Class<?> type = field.getType();
		if (type == int.class) {
			field.setInt(entity, cursor.getInt(index));
		} else if (type == long.class) {
			field.setLong(entity, cursor.getLong(index));
		} else if (type == boolean.class) {
			field.setBoolean(entity, cursor.getInt(index) != 0);
		} else if (type == double.class) {
			field.setDouble(entity, cursor.getDouble(index));
		} else if (type == float.class) {
			field.setFloat(entity, cursor.getFloat(index));
		} else {
			field.set(entity, cursor.isNull(index) ? null : cursor.getString(index));
		}
	}
}
