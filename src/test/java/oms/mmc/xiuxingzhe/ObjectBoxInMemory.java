package oms.mmc.xiuxingzhe;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.Transaction;
import io.objectbox.converter.PropertyConverter;
import io.objectbox.internal.NativeLibraryLoader;
import io.objectbox.model.FlatStoreOptions;
import io.objectbox.query.Query;
import io.objectbox.query.QueryBuilder;

/**
 * Stands in for ObjectBox's native core (the objectbox-jni library, which is served for x86-64
 * Linux only): the store kept in memory, in Java, so that it runs the same on every machine.
 * Registered in robolectric.properties, which also has Robolectric instrument io.objectbox, so
 * that its native methods come here. Only the natives that the app's paths call are written;
 * the others answer 0, false or null. Records are kept per store directory for the whole run, so
 * a store opened again on a directory sees them. Writes apply at once: a transaction isolates
 * nothing, and its commit and abort do nothing.
 */
public final class ObjectBoxInMemory {
    /** Each store directory's records, by entity name. */
    private static final Map<String, Map<String, Table>> DIRECTORIES = new ConcurrentHashMap<>();
    /** What the native handles stand for: stores, transactions, cursors and queries. */
    private static final Map<Long, Object> HANDLES = new ConcurrentHashMap<>();
    private static final AtomicLong LAST_HANDLE = new AtomicLong();

    private ObjectBoxInMemory() {
    }

    private static long handle(Object value) {
        long handle = LAST_HANDLE.incrementAndGet();
        HANDLES.put(handle, value);
        return handle;
    }

    @SuppressWarnings("unchecked")
    private static <T> T get(long handle) {
        return (T) HANDLES.get(handle);
    }

    /** Orders stored values (strings, longs, doubles), a missing value first. */
    @SuppressWarnings("unchecked")
    private static int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        return ((Comparable<Object>) a).compareTo(b);
    }

    /** One entity's records by id; a record holds its values by property id. */
    private static final class Table {
        final TreeMap<Long, Map<Integer, Object>> records = new TreeMap<>();
        long lastId;
    }

    /** An open store: its directory's tables and the entity type ids given out. */
    private static final class Store {
        final Map<String, Table> tables;
        int entityTypes;

        Store(Map<String, Table> tables) {
            this.tables = tables;
        }
    }

    /** A transaction: only whether it reads only and whether it is recycled. */
    private static final class Tx {
        final Store store;
        final boolean readOnly;
        boolean recycled;

        Tx(Store store, boolean readOnly) {
            this.store = store;
            this.readOnly = readOnly;
        }
    }

    /** A cursor on one entity: the record being collected, and where first/next stand. */
    private static final class Records {
        final Table table;
        final EntityInfo<?> info;
        Map<Integer, Object> collecting;
        long position;

        Records(Table table, EntityInfo<?> info) {
            this.table = table;
            this.info = info;
        }

        /** The entity class made with its no-argument constructor, fields set by property name. */
        Object entity(long id, Map<Integer, Object> record) {
            try {
                Class<?> type = info.getEntityClass();
                Constructor<?> constructor = type.getDeclaredConstructor();
                constructor.setAccessible(true);
                Object entity = constructor.newInstance();
                for (Property<?> property : info.getAllProperties()) {
                    Object value = property.isId ? Long.valueOf(id) : record.get(property.id);
                    if (property.converterClass != null) {
                        @SuppressWarnings("unchecked")
                        PropertyConverter<Object, Object> converter =
                                (PropertyConverter<Object, Object>) property.converterClass.getDeclaredConstructor().newInstance();
                        value = converter.convertToEntityProperty(value);
                    }
                    if (value == null) {
                        continue;
                    }
                    Field field = type.getDeclaredField(property.name);
                    if (field.getType() == int.class || field.getType() == Integer.class) {
                        value = ((Number) value).intValue();
                    }
                    field.setAccessible(true);
                    field.set(entity, value);
                }
                return entity;
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Can't make " + info.getEntityName(), e);
            }
        }

        Object entity(Map.Entry<Long, Map<Integer, Object>> record) {
            if (record == null) {
                return null;
            }
            position = record.getKey();
            return entity(record.getKey(), record.getValue());
        }
    }

    /** A query and its builder: the conditions a record meets (all of them), and the order. */
    private static final class Spec {
        final List<Predicate<Map<Integer, Object>>> conditions = new ArrayList<>();
        Comparator<Map<Integer, Object>> order = (a, b) -> 0;

        long where(int property, Predicate<Object> test) {
            conditions.add(record -> test.test(record.get(property)));
            return conditions.size();
        }

        /** The ids of the cursor's records that meet every condition, in the query's order. */
        List<Long> ids(Records cursor) {
            return cursor.table.records.entrySet().stream()
                    .filter(record -> conditions.stream().allMatch(condition -> condition.test(record.getValue())))
                    .sorted((a, b) -> order.compare(a.getValue(), b.getValue()))
                    .map(Map.Entry::getKey)
                    .collect(Collectors.toList());
        }
    }

    /**
     * Loads no native library. Its ensureLoaded() is empty: the library is loaded by the class's
     * static initializer, which runs on that first call, and which does nothing here.
     */
    @Implements(NativeLibraryLoader.class)
    public static class Loader {
        @Implementation
        protected static void __staticInitializer__() {
        }
    }

    /** Opens a store on its directory's tables; begins transactions. */
    @Implements(BoxStore.class)
    public static class Stores {
        @Implementation
        protected static long nativeCreateWithFlatOptions(byte[] options, byte[] model) {
            String directory = FlatStoreOptions.getRootAsFlatStoreOptions(ByteBuffer.wrap(options)).directoryPath();
            return handle(new Store(DIRECTORIES.computeIfAbsent(directory, d -> new ConcurrentHashMap<>())));
        }

        @Implementation
        protected static int nativeRegisterEntityClass(long store, String entityName, Class<?> entityClass) {
            return ++ObjectBoxInMemory.<Store>get(store).entityTypes;
        }

        @Implementation
        protected static long nativeBeginTx(long store) {
            return handle(new Tx(get(store), false));
        }

        @Implementation
        protected static long nativeBeginReadTx(long store) {
            return handle(new Tx(get(store), true));
        }
    }

    /** Makes cursors; keeps the read-only and recycled states that Box checks on its readers. */
    @Implements(Transaction.class)
    public static class Transactions {
        @RealObject
        private Transaction real;

        @Implementation
        protected long nativeCreateCursor(long tx, String entityName, Class<?> entityClass) {
            Table table = ObjectBoxInMemory.<Tx>get(tx).store.tables.computeIfAbsent(entityName, n -> new Table());
            EntityInfo<?> info = ReflectionHelpers.callInstanceMethod(real.getStore(), "getEntityInfo",
                    ClassParameter.from(Class.class, entityClass));
            return handle(new Records(table, info));
        }

        @Implementation
        protected boolean nativeIsReadOnly(long tx) {
            return ObjectBoxInMemory.<Tx>get(tx).readOnly;
        }

        @Implementation
        protected boolean nativeIsRecycled(long tx) {
            return ObjectBoxInMemory.<Tx>get(tx).recycled;
        }

        @Implementation
        protected void nativeRecycle(long tx) {
            ObjectBoxInMemory.<Tx>get(tx).recycled = true;
        }

        @Implementation
        protected void nativeRenew(long tx) {
            ObjectBoxInMemory.<Tx>get(tx).recycled = false;
        }
    }

    /**
     * Writes, reads and removes records. The generated cursors write an object through one or more
     * collect calls: flag 1 opens the record, 2 completes it and stores it under the given id, or
     * under the next id when that is 0. Property id 0 marks an unused slot.
     */
    @Implements(Cursor.class)
    public static class Cursors {
        private static long collect(long cursor, long key, int flags, Object... idsAndValues) {
            Records records = get(cursor);
            if ((flags & 1) != 0) {
                records.collecting = new TreeMap<>();
            }
            for (int i = 0; i < idsAndValues.length; i += 2) {
                if ((Integer) idsAndValues[i] != 0) {
                    records.collecting.put((Integer) idsAndValues[i], idsAndValues[i + 1]);
                }
            }
            if ((flags & 2) == 0) {
                return 0;
            }
            synchronized (records.table) {
                long id = key != 0 ? key : records.table.lastId + 1;
                records.table.lastId = Math.max(records.table.lastId, id);
                records.table.records.put(id, records.collecting);
                records.collecting = null;
                return id;
            }
        }

        @Implementation
        protected static long collect400000(long cursor, long key, int flags, int id1, String value1, int id2, String value2,
                int id3, String value3, int id4, String value4) {
            return collect(cursor, key, flags, id1, value1, id2, value2, id3, value3, id4, value4);
        }

        /** Three strings, bytes, three longs, three ints, a float and a double; numbers kept as Long or Double. */
        @Implementation
        protected static long collect313311(long cursor, long key, int flags, int idStr1, String str1, int idStr2, String str2,
                int idStr3, String str3, int idBytes, byte[] bytes, int idLong1, long long1, int idLong2, long long2,
                int idLong3, long long3, int idInt1, int int1, int idInt2, int int2, int idInt3, int int3,
                int idFloat, float float1, int idDouble, double double1) {
            return collect(cursor, key, flags, idStr1, str1, idStr2, str2, idStr3, str3, idBytes, bytes,
                    idLong1, long1, idLong2, long2, idLong3, long3, idInt1, (long) int1, idInt2, (long) int2,
                    idInt3, (long) int3, idFloat, (double) float1, idDouble, double1);
        }

        /** The id that the entity's info gives the property: the cursor checks its ids against it. */
        @Implementation
        protected int nativePropertyId(long cursor, String propertyDbName) {
            for (Property<?> property : ObjectBoxInMemory.<Records>get(cursor).info.getAllProperties()) {
                if (property.dbName.equals(propertyDbName)) {
                    return property.id;
                }
            }
            return 0;
        }

        @Implementation
        protected static Object nativeFirstEntity(long cursor) {
            Records records = get(cursor);
            synchronized (records.table) {
                return records.entity(records.table.records.firstEntry());
            }
        }

        @Implementation
        protected static Object nativeNextEntity(long cursor) {
            Records records = get(cursor);
            synchronized (records.table) {
                return records.entity(records.table.records.higherEntry(records.position));
            }
        }

        @Implementation
        protected static boolean nativeDeleteEntity(long cursor, long key) {
            Table table = ObjectBoxInMemory.<Records>get(cursor).table;
            synchronized (table) {
                return table.records.remove(key) != null;
            }
        }

        @Implementation
        protected void nativeDeleteAll(long cursor) {
            Table table = ObjectBoxInMemory.<Records>get(cursor).table;
            synchronized (table) {
                table.records.clear();
            }
        }
    }

    /** Gathers a query's conditions and order; the built query keeps the builder's handle. */
    @Implements(QueryBuilder.class)
    public static class Builders {
        @Implementation
        protected long nativeCreate(long store, String entityName) {
            return handle(new Spec());
        }

        @Implementation
        protected long nativeBuild(long builder) {
            return builder;
        }

        /** Flag 1 sorts descending. */
        @Implementation
        protected void nativeOrder(long builder, int property, int flags) {
            Spec spec = get(builder);
            Comparator<Map<Integer, Object>> by = (a, b) -> compare(a.get(property), b.get(property));
            spec.order = spec.order.thenComparing((flags & 1) != 0 ? by.reversed() : by);
        }

        @Implementation
        protected long nativeEqual(long builder, int property, long value) {
            return ObjectBoxInMemory.<Spec>get(builder).where(property, v -> v instanceof Long && (Long) v == value);
        }

        @Implementation
        protected long nativeLess(long builder, int property, long value, boolean withEqual) {
            return ObjectBoxInMemory.<Spec>get(builder).where(property,
                    v -> v instanceof Long && ((Long) v < value || withEqual && (Long) v == value));
        }

        @Implementation
        protected long nativeEqual(long builder, int property, String value, boolean caseSensitive) {
            return ObjectBoxInMemory.<Spec>get(builder).where(property,
                    v -> v instanceof String && (caseSensitive ? value.equals(v) : value.equalsIgnoreCase((String) v)));
        }

        /** A record with the value missing meets neither equal nor notEqual. */
        @Implementation
        protected long nativeNotEqual(long builder, int property, String value, boolean caseSensitive) {
            return ObjectBoxInMemory.<Spec>get(builder).where(property,
                    v -> v instanceof String && !(caseSensitive ? value.equals(v) : value.equalsIgnoreCase((String) v)));
        }
    }

    /** Runs a query over the records of the cursor it is given. */
    @Implements(Query.class)
    public static class Queries {
        @Implementation
        protected Object nativeFindFirst(long query, long cursor) {
            Records records = get(cursor);
            synchronized (records.table) {
                List<Long> ids = ObjectBoxInMemory.<Spec>get(query).ids(records);
                return ids.isEmpty() ? null : records.entity(ids.get(0), records.table.records.get(ids.get(0)));
            }
        }

        @Implementation
        protected long nativeCount(long query, long cursor) {
            Records records = get(cursor);
            synchronized (records.table) {
                return ObjectBoxInMemory.<Spec>get(query).ids(records).size();
            }
        }

        @Implementation
        protected long nativeRemove(long query, long cursor) {
            Records records = get(cursor);
            synchronized (records.table) {
                List<Long> ids = ObjectBoxInMemory.<Spec>get(query).ids(records);
                records.table.records.keySet().removeAll(ids);
                return ids.size();
            }
        }
    }
}
