/*
 * Small working replacement of afinal's FinalDb (net.tsz.afinal), written from the app's calls; not the
 * original library. An ORM over Android SQLite: one table per entity class, named after the full class
 * name with '.' (and the '$' of nested classes) replaced by '_'; one column per non-static, non-transient
 * field of a simple type (String, int/Integer, long/Long, boolean/Boolean, float/Float, double/Double),
 * named after the field; fields of superclasses count too. A field
 * named "id" is the key: int/Integer/long/Long -> INTEGER PRIMARY KEY AUTOINCREMENT (set back on the
 * entity after save), String -> TEXT PRIMARY KEY. Tables are created on first use. Values go in as "?"
 * parameters; where-clauses given by the caller run as given, with the caller's values for their "?".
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
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** 数据库操作（SQLite 上的简单 ORM） */
public class FinalDb {
	private static final String TAG = "FinalDb";
	private static final String DB_NAME = "afinal.db";
	private static final String ID = "id";

	private static FinalDb sInstance;
	private static final Map<Class<?>, TableInfo> sTables = new HashMap<Class<?>, TableInfo>();

	private final Context mContext;
	private final SQLiteDatabase mDb;
	/** 本数据库中已确认存在的表 */
	private final Set<String> mCreatedTables = new HashSet<String>();

	private FinalDb(Context appContext) {
		mContext = appContext;
		mDb = new SQLiteOpenHelper(appContext, DB_NAME, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		}.getWritableDatabase();
	}

	/** 获取数据库实例（同一应用共用一个） */
	public static synchronized FinalDb create(Context context) {
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		if (sInstance == null || sInstance.mContext != app || !sInstance.mDb.isOpen()) {
			sInstance = new FinalDb(app);
		}
		return sInstance;
	}

	/** 保存实体；整型主键 id 自增，保存后写回实体 */
	public void save(Object entity) {
		TableInfo table = tableOf(entity.getClass());
		ContentValues values = new ContentValues();
		for (Field field : table.mColumns) {
			if (field == table.mId && table.mAutoId) {
				continue;
			}
			putValue(values, field, entity);
		}
		long rowId = mDb.insert(table.mName, table.mAutoId ? ID : null, values);
		// In afinal, plain save leaves the entity's id untouched and only saveBindId writes the
		// generated key back. This stub's save sets it whenever the insert succeeds and the id is
		// an integer.
		if (rowId != -1 && table.mAutoId) {
			setValue(table.mId, entity, rowId);
		}
	}

	/** 按主键 id 更新实体；没有 id 字段或 id 为空时不做任何事 */
	public void update(Object entity) {
		TableInfo table = tableOf(entity.getClass());
		// afinal throws when an entity class has no id field. Here such a class still gets a
		// table, without a key, and update only logs and returns.
		if (table.mId == null) {
			Log.w(TAG, "update: " + entity.getClass().getName() + " has no id field, nothing updated");
			return;
		}
		Object id = getValue(table.mId, entity);
		if (id == null) {
			Log.w(TAG, "update: id is null, nothing updated");
			return;
		}
		ContentValues values = new ContentValues();
		for (Field field : table.mColumns) {
			if (field != table.mId) {
				putValue(values, field, entity);
			}
		}
		mDb.update(table.mName, values, ID + " = ?", new String[] {String.valueOf(id)});
	}

	/** 按条件删除（条件原样执行，其中的 ? 取 bindArgs 的值；为空时删除全部） */
	public void deleteByWhere(Class<?> clazz, String strWhere, Object... bindArgs) {
		TableInfo table = tableOf(clazz);
		String sql = "DELETE FROM " + table.mName;
		if (strWhere != null && strWhere.length() > 0) {
			sql += " WHERE " + strWhere;
		}
		mDb.execSQL(sql, bindArgs);
	}

	/** 查询全部 */
	public <T> List<T> findAll(Class<T> clazz) {
		return findAllByWhere(clazz, null);
	}

	/** 按条件查询（条件原样执行） */
	public <T> List<T> findAllByWhere(Class<T> clazz, String strWhere) {
		TableInfo table = tableOf(clazz);
		String sql = "SELECT * FROM " + table.mName;
		if (strWhere != null && strWhere.length() > 0) {
			sql += " WHERE " + strWhere;
		}
		List<T> list = new ArrayList<T>();
		Cursor cursor = mDb.rawQuery(sql, null);
		try {
			while (cursor.moveToNext()) {
				T entity = clazz.getDeclaredConstructor().newInstance();
				for (Field field : table.mColumns) {
					int index = cursor.getColumnIndex(field.getName());
					if (index >= 0 && !cursor.isNull(index)) {
						setValue(field, entity, readValue(cursor, index, field.getType()));
					}
				}
				list.add(entity);
			}
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException("FinalDb: cannot create " + clazz.getName(), e);
		} finally {
			cursor.close();
		}
		return list;
	}

	/** 取得表信息，表不存在时创建 */
	private TableInfo tableOf(Class<?> clazz) {
		TableInfo table;
		synchronized (sTables) {
			table = sTables.get(clazz);
			if (table == null) {
				table = new TableInfo(clazz);
				sTables.put(clazz, table);
			}
		}
		synchronized (mCreatedTables) {
			if (!mCreatedTables.contains(table.mName)) {
				mDb.execSQL(table.createSql());
				mCreatedTables.add(table.mName);
			}
		}
		return table;
	}

	private static String sqlType(Class<?> type) {
		if (type == String.class) {
			return "TEXT";
		}
		if (type == int.class || type == Integer.class || type == long.class || type == Long.class
				|| type == boolean.class || type == Boolean.class) {
			return "INTEGER";
		}
		if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
			return "REAL";
		}
		return null;
	}

	private static Object getValue(Field field, Object entity) {
		try {
			return field.get(entity);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	private static void setValue(Field field, Object entity, Object value) {
		Class<?> type = field.getType();
		if (value instanceof Number) {
			Number n = (Number) value;
			if (type == int.class || type == Integer.class) {
				value = n.intValue();
			} else if (type == long.class || type == Long.class) {
				value = n.longValue();
			} else if (type == boolean.class || type == Boolean.class) {
				value = n.longValue() != 0;
			} else if (type == float.class || type == Float.class) {
				value = n.floatValue();
			} else if (type == double.class || type == Double.class) {
				value = n.doubleValue();
			}
		}
		try {
			field.set(entity, value);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	private static void putValue(ContentValues values, Field field, Object entity) {
		String name = field.getName();
		Object value = getValue(field, entity);
		if (value == null) {
			values.putNull(name);
		} else if (value instanceof String) {
			values.put(name, (String) value);
		} else if (value instanceof Boolean) {
			values.put(name, ((Boolean) value) ? 1 : 0);
		} else if (value instanceof Integer || value instanceof Long) {
			values.put(name, ((Number) value).longValue());
		} else {
			values.put(name, ((Number) value).doubleValue());
		}
	}

	private static Object readValue(Cursor cursor, int index, Class<?> type) {
		if (type == String.class) {
			return cursor.getString(index);
		}
		if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
			return cursor.getDouble(index);
		}
		return cursor.getLong(index);
	}

	/** 实体类对应的表：表名、列（字段）与主键 */
	private static class TableInfo {
		final String mName;
		final List<Field> mColumns = new ArrayList<Field>();
		Field mId;
		boolean mAutoId;

		TableInfo(Class<?> clazz) {
			mName = clazz.getName().replace('.', '_').replace('$', '_');
			Set<String> names = new HashSet<String>();
			for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
				for (Field field : c.getDeclaredFields()) {
					int mod = field.getModifiers();
					if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()
							|| sqlType(field.getType()) == null || !names.add(field.getName())) {
						continue;
					}
					field.setAccessible(true);
					mColumns.add(field);
					Class<?> type = field.getType();
					if (ID.equals(field.getName()) && type != boolean.class && type != Boolean.class
							&& !"REAL".equals(sqlType(type))) {
						mId = field;
						mAutoId = type != String.class;
					}
				}
			}
		}

		String createSql() {
			StringBuilder sb = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(mName).append(" (");
			for (int i = 0; i < mColumns.size(); i++) {
				Field field = mColumns.get(i);
				if (i > 0) {
					sb.append(", ");
				}
				sb.append(field.getName()).append(' ').append(sqlType(field.getType()));
				if (field == mId) {
					sb.append(mAutoId ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
				}
			}
			return sb.append(')').toString();
		}
	}
}
